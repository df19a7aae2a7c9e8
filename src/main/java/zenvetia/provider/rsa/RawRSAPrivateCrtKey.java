/*
 * Holds an RSA private key with its CRT values and, as an ASN.1 sequence, the integer components
 * that are encoded. The five-value constructor adds version 0 followed by n, e, d, p, q, dP, dQ
 * and qInv, deriving the last three. The byte constructor decodes either that bare layout or a
 * wrapper whose element 2 is an octet string holding it. The same component-count test picks the
 * format name, and getEncoded writes out whichever components are held.
 */
package zenvetia.provider.rsa;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;

/**
 * A private key representation.
 */    
    
public class RawRSAPrivateCrtKey extends Sequence
    implements PrivateKey, java.security.interfaces.RSAPrivateCrtKey {
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger p;
    private BigInteger q;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;
    
    /**
     * Used to form p-1 and q-1 for the prime exponents.
     */
    private static BigInteger one = BigInteger.valueOf(1);
    /**
     * constructor with only modulus and exponent.
     */
    protected RawRSAPrivateCrtKey(BigInteger modulus, BigInteger privateExponent) {
        // Only n and d are set here, and no components are added, so the other getters return
        // null.
        this.modulus = modulus;
        this.privateExponent = privateExponent;
    }

    /**
     * constructor with keys.
     */
    protected RawRSAPrivateCrtKey(BigInteger modulus,
				  BigInteger publicExponent,
				  BigInteger privateExponent,
				  BigInteger p, BigInteger q) {
	// The leading version 0 places the key values at indices 1 to 8, the positions the byte
	// constructor reads back; the order of the addComponent calls below must not change.
	addComponent(new zenvetia.crypto.asn1.Integer(BigInteger.valueOf(0)));
	this.modulus = modulus;
	addComponent(new zenvetia.crypto.asn1.Integer(modulus));
	this.publicExponent = publicExponent;
	addComponent(new zenvetia.crypto.asn1.Integer(publicExponent));
	this.privateExponent = privateExponent;
	addComponent(new zenvetia.crypto.asn1.Integer(privateExponent));
	this.p = p;
	addComponent(new zenvetia.crypto.asn1.Integer(p));
	this.q = q;
	addComponent(new zenvetia.crypto.asn1.Integer(q));
	// dP is d mod (p-1) and dQ is d mod (q-1), for example p=5, q=11, d=27 gives dP=27 mod 4=3 and
	// dQ=27 mod 10=7. BigInteger.mod throws ArithmeticException when p or q is 1.
	primeExponentP = privateExponent.mod(p.subtract(one));
	addComponent(new zenvetia.crypto.asn1.Integer(primeExponentP));
	primeExponentQ = privateExponent.mod(q.subtract(one));
	addComponent(new zenvetia.crypto.asn1.Integer(primeExponentQ));
	// qInv is q^-1 mod p, for example 11 mod 5 is 1, so qInv is 1. modInverse throws
	// ArithmeticException when q and p share a factor.
	crtCoefficient = q.modInverse(p);
	addComponent(new zenvetia.crypto.asn1.Integer(crtCoefficient));
    }
 
    /**
     * constructor from der encoded bytes.
     */    
    public RawRSAPrivateCrtKey(byte[] encoded)
	throws Asn1Exception {
	doDecode(encoded);
	// More than three components means the bare layout with the values at indices 1 to 8.
	// Otherwise the key sits inside the octet string at element 2 of the wrapper, and getFormat
	// applies the same test.
	if (components.size() > 3) {
	    modulus = ((zenvetia.crypto.asn1.Integer)components.
		       elementAt(1)).getBigInteger();
	    publicExponent = ((zenvetia.crypto.asn1.Integer)components.
			      elementAt(2)).getBigInteger();
	    privateExponent = ((zenvetia.crypto.asn1.Integer)components.
			       elementAt(3)).getBigInteger();
	    p = ((zenvetia.crypto.asn1.Integer)components.
		 elementAt(4)).getBigInteger();
	    q = ((zenvetia.crypto.asn1.Integer)components.
		 elementAt(5)).getBigInteger();
	    primeExponentP = ((zenvetia.crypto.asn1.Integer)components.
			      elementAt(6)).getBigInteger();
	    primeExponentQ = ((zenvetia.crypto.asn1.Integer)components.
			      elementAt(7)).getBigInteger();
	    crtCoefficient = ((zenvetia.crypto.asn1.Integer)components.
			      elementAt(8)).getBigInteger();
	}
	else {
	    OctetString ots = (OctetString)components.elementAt(2);
	    byte[] keyb = ots.getBytes();
	    // The inner sequence uses the same index layout as the bare form, so the reads below
	    // mirror the branch above.
	    Sequence seq = (Sequence)Asn1.decode(keyb);
	    Vector vec = seq.getComponents();        
	    modulus = ((zenvetia.crypto.asn1.Integer)vec.elementAt(1)).getBigInteger();
            publicExponent = ((zenvetia.crypto.asn1.Integer)vec.elementAt(2)).getBigInteger();
            privateExponent = ((zenvetia.crypto.asn1.Integer)vec.elementAt(3)).getBigInteger();
            p = ((zenvetia.crypto.asn1.Integer)vec.elementAt(4)).getBigInteger();
            q = ((zenvetia.crypto.asn1.Integer)vec.elementAt(5)).getBigInteger();
            primeExponentP = ((zenvetia.crypto.asn1.Integer)vec.elementAt(6)).getBigInteger();
            primeExponentQ = ((zenvetia.crypto.asn1.Integer)vec.elementAt(7)).getBigInteger();
            crtCoefficient = ((zenvetia.crypto.asn1.Integer)vec.elementAt(8)).getBigInteger();
	}
    }

     /**
     * Returns the standard algorithm name for this key.
     */    
    public String getAlgorithm() { return "RSA"; }

    /**
     * Returns the name of the primary encoding format of this key.
     */
    public String getFormat() { return (components.size() > 3) ? "PKCS#1" : "PKCS#8"; }

    /**
     * returns the modulus of RSA key.
     */    
    public BigInteger getModulus() { return modulus; }

    /**
     * returns the public exponent of RSA Key
     */    
    public BigInteger getPublicExponent() { return publicExponent; }

    /**
     * returns the private exponent of RSA Key
     */    
    public BigInteger getPrivateExponent() { return privateExponent; }

    /**
     * returns the prime P of RSA Key
     */    
    public BigInteger getPrimeP() { return p; }

    /**
     * returns the prime Q of RSA Key
     */    
    public BigInteger getPrimeQ() { return q; }

    /**
     * returns the prime Exponent of prime p
     */    
    public BigInteger getPrimeExponentP() { return primeExponentP; }

    /**
     * returns the prime Exponent of prime q
     */    
    public BigInteger getPrimeExponentQ() { return primeExponentQ; }

    /**
     * returns the Coefficient of CRT
     */    
    public BigInteger getCrtCoefficient() { return crtCoefficient; }
    
    /**
     * returns the bytes of der encoded key
     */
    public byte[] getEncoded() {
	// Re-encodes the components held by this sequence, as added by the constructor or decoded from
	// bytes, so a decoded wrapper is written back in its wrapped form.
	return super.encode();
    }
}
