package zenvetia.core.provider.pbe;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.encoders.Hex;

/**
 * AlgorithmParameters "AES/CBC" (registered by CipherUtil's static block): an IV, encoded as a DER
 * OCTET STRING.
 */
public class PBEParameters extends AlgorithmParametersSpi
{
	private byte[] iv;

	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		if(!(paramSpec instanceof IvParameterSpec))
			throw new InvalidParameterSpecException("IvParameterSpec expected");
		iv = ((IvParameterSpec)paramSpec).getIV();
	}

	protected void engineInit(byte[] params) throws IOException
	{
		try {
			iv = ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(params)).getOctets();
		} catch(IllegalArgumentException e) {
			throw new IOException("not an OCTET STRING: " + e.getMessage());
		}
	}

	protected void engineInit(byte[] params, String format) throws IOException
	{
		engineInit(params);
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
	{
		if(iv == null || !paramSpec.isAssignableFrom(IvParameterSpec.class))
			throw new InvalidParameterSpecException("IvParameterSpec only");
		return new IvParameterSpec(iv);
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		return new DEROctetString(iv).getEncoded();
	}

	protected byte[] engineGetEncoded(String format) throws IOException
	{
		return engineGetEncoded();
	}

	protected String engineToString()
	{
		return "IV: " + (iv == null ? null : Hex.toHexString(iv));
	}
}
