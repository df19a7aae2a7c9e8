package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.spec.DSAParameterSpec;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * KCDSA private value x with its domain parameters p, q, g. getEncoded gives a PKCS#8
 * PrivateKeyInfo with the KCDSA1 OID, the parameters as SEQUENCE { p, q, g } and x as an INTEGER in
 * the OCTET STRING. The public value y is not part of the key; the signature engine takes it from
 * setParameter.
 */
public class KCDSAPrivateKey implements PrivateKey
{
	private BigInteger x;
	private BigInteger p, q, g;

	public KCDSAPrivateKey(BigInteger x, BigInteger p, BigInteger q, BigInteger g)
	{
		this.x = x;
		this.p = p;
		this.q = q;
		this.g = g;
	}

	/**
	 * Reads a DER PrivateKeyInfo as getEncoded writes it. The OID is not checked.
	 */
	public KCDSAPrivateKey(byte[] encoded) throws Asn1Exception
	{
		try{
			Sequence pki = (Sequence)Asn1.decode(encoded);
			Sequence algId = (Sequence)pki.getComponents().elementAt(1);
			DSAParameterSpec spec = KCDSAAlgorithmParameters.toSpec((Sequence)algId.getComponents().elementAt(1));
			p = spec.getP();
			q = spec.getQ();
			g = spec.getG();

			byte[] key = ((OctetString)pki.getComponents().elementAt(2)).getContents();
			x = ((Integer)Asn1.decode(key)).getBigInteger();
		}catch(Exception e){
			throw new Asn1Exception("KCDSA PrivateKey decoding fail...");
		}
	}

	public BigInteger getX()
	{
		return x;
	}

	public BigInteger getP()
	{
		return p;
	}

	public BigInteger getQ()
	{
		return q;
	}

	public BigInteger getG()
	{
		return g;
	}

	public String getAlgorithm()
	{
		return "KCDSA";
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	public byte[] getEncoded()
	{
		Sequence algId = new Sequence();
		algId.addComponent(new Oid(KCDSAAlgorithmParameters.KCDSA1_OID));
		algId.addComponent(KCDSAAlgorithmParameters.toAsn1(new DSAParameterSpec(p, q, g)));

		Sequence pki = new Sequence();
		pki.addComponent(new Integer(0));
		pki.addComponent(algId);
		pki.addComponent(new OctetString(new Integer(x).encode()));
		return pki.encode();
	}
}
