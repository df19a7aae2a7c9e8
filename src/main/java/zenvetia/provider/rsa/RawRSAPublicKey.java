package zenvetia.provider.rsa;

import java.math.BigInteger;
import java.security.PublicKey;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Sequence;

/**
 * An RSA public key representation.
 */    
public class RawRSAPublicKey extends Sequence
            implements PublicKey, java.security.interfaces.RSAPublicKey {
    private BigInteger modulus;
    private BigInteger exponent;

    /**
     * Constructor to generate a public key
     * 
     * @param modulus  the modulus of RSA key
     * @param exponent the exponent of RSA key
     */    
    protected RawRSAPublicKey(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
        addComponent(new zenvetia.crypto.asn1.Integer(modulus));
        addComponent(new zenvetia.crypto.asn1.Integer(exponent));
    }
    
    /**
     * Constructor to generate a public key
     * 
     * @param encoded the encoded key in bytes
     * @throws Asn1Exception if decoding fail
     */
    public RawRSAPublicKey(byte[] encoded) throws Asn1Exception {
	try {
	    // may be PKCS#1 or X.509 public key format.
	    doDecode(encoded);
	    Object obj = components.elementAt(0);
	    if (obj instanceof zenvetia.crypto.asn1.Integer) {
		modulus = ((zenvetia.crypto.asn1.Integer)components
			   .elementAt(0)).getBigInteger();
		exponent = ((zenvetia.crypto.asn1.Integer)components
			    .elementAt(1)).getBigInteger();
	    }
	    else if (obj instanceof Sequence) {
		BitString bitString = (BitString)components.elementAt(1);
		byte[] en = bitString.getBytes();
		Sequence seq = (Sequence)Asn1.decode(en);
		modulus = ((zenvetia.crypto.asn1.Integer)seq
			   .getComponents().elementAt(0)).getBigInteger();
		exponent = ((zenvetia.crypto.asn1.Integer)seq
			    .getComponents().elementAt(1)).getBigInteger();
	    }
	}catch(Exception e){
	    throw new Asn1Exception("PublicKey decoding fail...");
	}
    }

    /**
     * Constructor to generate an RSA public key
     * 
     * @param encoded the encoded key in bytes
     * @param provider name of zenvetia crypto provider (not used).
     * @throws Asn1Exception if decoding fail
     */
    public RawRSAPublicKey(byte[] encoded, String provider)
                throws Asn1Exception {
	this(encoded);
    }

    /**
     * Returns the standard algorithm name for this key.
     */    
    public String getAlgorithm() { return "RSA"; }

    /**
     * Returns the name of the primary encoding format of this key.
     */

    public String getFormat() { return (components.elementAt(0) instanceof Sequence) ? "X.509" : "PKCS#1"; }

    /** 
     * returns modulus of this key 
     */    
    public BigInteger getModulus() { return modulus; }

    /** 
     * returns exponent of this key
     */ 
    public BigInteger getPublicExponent() { return exponent; }

    /** 
     * returns der encoded bytes of this key
     */     
    public byte[] getEncoded() {
	return super.encode();
    }
}
