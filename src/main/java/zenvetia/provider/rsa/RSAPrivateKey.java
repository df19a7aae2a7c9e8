/*
 * Holds an RSA private key as a PKCS#1 ASN.1 sequence, exposes n and d through the RSAPrivateKey
 * interface, and encodes itself as a PKCS#8 PrivateKeyInfo. Unlike the CRT variant, it stores p
 * and q in fields but keeps the CRT values only among the sequence components.
 */
package zenvetia.provider.rsa;

import java.math.BigInteger;
import java.security.PrivateKey;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs.PrivateKeyInfo;
import zenvetia.crypto.x509.AlgorithmId;

public class RSAPrivateKey extends Sequence implements PrivateKey, java.security.interfaces.RSAPrivateKey
{
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger p;
    private BigInteger q;

    private static BigInteger one = BigInteger.valueOf(1);
    /**
     * Adds no ASN.1 components, so getEncoded has no key fields to encode.
     */
    protected RSAPrivateKey(BigInteger modulus, BigInteger privateExponent)
    {
        this.modulus = modulus;
        this.privateExponent = privateExponent;
    }

    protected RSAPrivateKey(BigInteger modulus,
                            BigInteger publicExponent,
                            BigInteger privateExponent,
                            BigInteger p,
                            BigInteger q)
    {
        // Appends version 0, n, e, d, p, q and the three CRT values in PKCS#1 order, which the
        // byte constructor relies on by index.
        addComponent(new Integer(BigInteger.valueOf(0)));

        this.modulus = modulus;
        addComponent(new Integer(modulus));
        this.publicExponent = publicExponent;
        addComponent(new Integer(publicExponent));
        this.privateExponent = privateExponent;
        addComponent(new Integer(privateExponent));
        this.p = p;
        addComponent(new Integer(p));
        this.q = q;
        addComponent(new Integer(q));
        addComponent(new Integer(privateExponent.mod(p.subtract(one))));
        addComponent(new Integer(privateExponent.mod(q.subtract(one))));
        addComponent(new Integer(q.modInverse(p)));
    }

    /**
     * Accepts only the bare PKCS#1 sequence and reads indices 1 to 5; the CRT values stay in
     * components for re-encoding.
     */
    protected RSAPrivateKey(byte[] encoded) throws Asn1Exception
    {
        doDecode(encoded);

        modulus         = ((Integer)components.elementAt(1)).getBigInteger();
        publicExponent  = ((Integer)components.elementAt(2)).getBigInteger();
        privateExponent = ((Integer)components.elementAt(3)).getBigInteger();
        p               = ((Integer)components.elementAt(4)).getBigInteger();
        q               = ((Integer)components.elementAt(5)).getBigInteger();
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "PKCS#8";
    }


    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPrivateExponent()
    {
        return privateExponent;
    }
    
    public byte[] getEncoded()
    {
        try{
            AlgorithmId alg = new AlgorithmId("1.2.840.113549.1.1.1", null);
            // Wraps the component encoding with the rsaEncryption algorithm id; failures are
            // printed and null is returned.
            PrivateKeyInfo pki = new PrivateKeyInfo(alg, super.encode());
            byte []priv = pki.encode();
            return priv;
            
        }catch(Exception e){ e.printStackTrace(); return null; }
    }
}
