package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * KCDSA public value y with its domain parameters p, q, g. getEncoded gives a SubjectPublicKeyInfo
 * with the KCDSA1 OID, the parameters as SEQUENCE { p, q, g } and y as an INTEGER in the BIT STRING.
 */
public class KCDSAPublicKey implements PublicKey
{
	private BigInteger y;
	private DSAParameterSpec params;

	public KCDSAPublicKey(BigInteger y, BigInteger p, BigInteger q, BigInteger g)
	{
		this.y = y;
		this.params = new DSAParameterSpec(p, q, g);
	}

	/**
	 * Reads a DER SubjectPublicKeyInfo as getEncoded writes it. The OID is not checked.
	 */
	public KCDSAPublicKey(byte[] encoded) throws Asn1Exception
	{
		try{
			Sequence spki = (Sequence)Asn1.decode(encoded);
			Sequence algId = (Sequence)spki.getComponents().elementAt(0);
			params = KCDSAAlgorithmParameters.toSpec((Sequence)algId.getComponents().elementAt(1));

			byte[] key = ((BitString)spki.getComponents().elementAt(1)).getBytes();
			y = ((Integer)Asn1.decode(key)).getBigInteger();
		}catch(Exception e){
			throw new Asn1Exception("KCDSA PublicKey decoding fail...");
		}
	}

	public BigInteger getY()
	{
		return y;
	}

	public DSAParams getParams()
	{
		return params;
	}

	public String getAlgorithm()
	{
		return "KCDSA";
	}

	public String getFormat()
	{
		return "X.509";
	}

	public byte[] getEncoded()
	{
		Sequence algId = new Sequence();
		algId.addComponent(new Oid(KCDSAAlgorithmParameters.KCDSA1_OID));
		algId.addComponent(KCDSAAlgorithmParameters.toAsn1(params));

		Sequence spki = new Sequence();
		spki.addComponent(algId);
		spki.addComponent(new BitString(new Integer(y).encode()));
		return spki.encode();
	}
}
