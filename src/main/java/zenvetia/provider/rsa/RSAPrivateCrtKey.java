/*
 * Holds an RSA private key with its CRT values and acts as its own ASN.1 sequence. Built from
 * numbers, it appends the PKCS#1 fields in order and derives the CRT values. Built from bytes, it
 * reads either the bare PKCS#1 sequence or a PKCS#8 wrapper whose octet string holds that
 * sequence. getEncoded returns a PKCS#8 PrivateKeyInfo tagged with the rsaEncryption OID.
 */
package zenvetia.provider.rsa;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs.PrivateKeyInfo;
import zenvetia.crypto.x509.AlgorithmId;

public class RSAPrivateCrtKey extends Sequence implements PrivateKey, java.security.interfaces.RSAPrivateCrtKey
{
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger p;
    private BigInteger q;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    private static BigInteger one = BigInteger.valueOf(1);
    /**
     * Sets only n and d and adds no ASN.1 components, so the CRT getters return null and
     * getEncoded has no key fields to encode.
     */
    protected RSAPrivateCrtKey(BigInteger modulus, BigInteger privateExponent)
    {
        this.modulus = modulus;
        this.privateExponent = privateExponent;
    }

    protected RSAPrivateCrtKey(BigInteger modulus,
                            BigInteger publicExponent,
                            BigInteger privateExponent,
                            BigInteger p,
                            BigInteger q)
    {
        // Component order fixes the index each decoder reads: version 0 at index 0, then n, e, d,
        // p, q, dP, dQ and qInv at indices 1 to 8.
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
        // CRT values are dP = d mod (p-1), dQ = d mod (q-1) and qInv = q^-1 mod p; for example
        // p=11, q=3, d=7 gives dP=7, dQ=1, qInv=4.
        primeExponentP = privateExponent.mod(p.subtract(one));
        addComponent(new Integer(primeExponentP));
        primeExponentQ = privateExponent.mod(q.subtract(one));
        addComponent(new Integer(primeExponentQ));
        crtCoefficient = q.modInverse(p);
        addComponent(new Integer(crtCoefficient));
    }

    /**
     * Inner PKCS#1 bytes taken from a PKCS#8 input; null for keys built from numbers or from a
     * bare sequence.
     */
    private byte []rawkeybyte = null;
    public RSAPrivateCrtKey(byte[] encoded) throws Asn1Exception
    {
        doDecode(encoded);

        // A bare PKCS#1 sequence has nine elements, while a PKCS#8 PrivateKeyInfo has version,
        // algorithm and, at index 2, an octet string holding that sequence.
        if(components.size() > 3)
        {
            modulus         = ((Integer)components.elementAt(1)).getBigInteger();
            publicExponent  = ((Integer)components.elementAt(2)).getBigInteger();
            privateExponent = ((Integer)components.elementAt(3)).getBigInteger();
            p               = ((Integer)components.elementAt(4)).getBigInteger();
            q               = ((Integer)components.elementAt(5)).getBigInteger();
            primeExponentP  = ((Integer)components.elementAt(6)).getBigInteger();
            primeExponentQ  = ((Integer)components.elementAt(7)).getBigInteger();
            crtCoefficient  = ((Integer)components.elementAt(8)).getBigInteger();
        }else{
            OctetString ots;
            ots = (OctetString)components.elementAt(2);
            byte []keyb = ots.getBytes();
            rawkeybyte = ots.getBytes();
            
            // The inner sequence is decoded on its own, so this object's components keep the
            // PKCS#8 shape.
            Sequence seq = (Sequence)Asn1.decode(keyb);
            Vector vec = seq.getComponents();

            modulus         = ((Integer)vec.elementAt(1)).getBigInteger();
            publicExponent  = ((Integer)vec.elementAt(2)).getBigInteger();
            privateExponent = ((Integer)vec.elementAt(3)).getBigInteger();
            p               = ((Integer)vec.elementAt(4)).getBigInteger();
            q               = ((Integer)vec.elementAt(5)).getBigInteger();
            primeExponentP  = ((Integer)vec.elementAt(6)).getBigInteger();
            primeExponentQ  = ((Integer)vec.elementAt(7)).getBigInteger();
            crtCoefficient  = ((Integer)vec.elementAt(8)).getBigInteger();
        }        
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

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    }

    public BigInteger getPrivateExponent()
    {
        return privateExponent;
    }
    
    public BigInteger getPrimeP() {
		return p;
	}
    
    public BigInteger getPrimeQ() {
		return q;
	}
    
    public BigInteger getPrimeExponentP() {
		return primeExponentP;
	}
    
    public BigInteger getPrimeExponentQ() {
		return primeExponentQ;
	}
    
    public BigInteger getCrtCoefficient() {
		return crtCoefficient;
	}

    /**
     * Returns the inner PKCS#1 bytes only when the key was decoded from PKCS#8; otherwise null.
     */
    public byte[] getRawKey()
	{
		return rawkeybyte;
	}
    
    public byte[] getEncoded()
    {
        try{
            AlgorithmId alg = new AlgorithmId("1.2.840.113549.1.1.1", null);
            // Reuses the original inner bytes when present, so the output matches the input;
            // otherwise this object's components are encoded. Any failure is printed and null is
            // returned.
            PrivateKeyInfo pki = new PrivateKeyInfo(alg, rawkeybyte != null ? rawkeybyte : super.encode());
            byte []priv = pki.encode();
            return priv;
            
        }catch(Exception e){ e.printStackTrace(); return null; }
    }
}
