package zenvetia.provider.kcdsa;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.Sequence;

/**
 * KCDSA signature value: SEQUENCE { r BIT STRING, s INTEGER }.
 */
public class KCDSASign extends Sequence
{
	private BitString r;
	private BigInteger s;

	/**
	 * Decodes the DER signature value. Bytes that do not decode as ASN.1 throw
	 * IllegalArgumentException (engineVerify declares only SignatureException).
	 */
	public KCDSASign(byte[] encoded)
	{
		try
		{
			doDecode(encoded);
			r = (BitString)components.elementAt(0);
			s = ((Integer)components.elementAt(1)).getBigInteger();
		}
		catch(Asn1Exception e)
		{
			throw new IllegalArgumentException("KCDSA signature decoding fail: " + e.getMessage());
		}
	}

	public KCDSASign(BitString r, BigInteger s)
	{
		this.r = r;
		this.s = s;

		addComponent(r);
		addComponent(new Integer(s));
	}

	public BitString getR()
	{
		return r;
	}

	public BigInteger getS()
	{
		return s;
	}

	/**
	 * DER encoding of the signature value.
	 */
	public byte[] getSignature()
	{
		return encode();
	}
}
