/*
 * Holds an RSA public key (n, e) as an ASN.1 sequence and encodes it as an X.509
 * SubjectPublicKeyInfo. It decodes either a bare PKCS#1 RSAPublicKey or a SubjectPublicKeyInfo
 * whose bit string carries one.
 */
package zenvetia.provider.rsa;

import java.math.BigInteger;
import java.security.PublicKey;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Integer;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.SubjectPublicKeyInfo;

public class RSAPublicKey extends Sequence implements PublicKey, java.security.interfaces.RSAPublicKey
{
    private BigInteger modulus;
    private BigInteger exponent;
    
    /**
     * Components are n then e, the PKCS#1 RSAPublicKey order.
     */
    protected RSAPublicKey(BigInteger modulus, BigInteger exponent)
    {
        this.modulus = modulus;
        this.exponent = exponent;

        addComponent(new Integer(modulus));
        addComponent(new Integer(exponent));
    }

    public RSAPublicKey(byte[] encoded) throws Asn1Exception
    {
        try{
            doDecode(encoded);
            Object obj = components.elementAt(0);
            // An Integer first means a bare n, e sequence; a Sequence first is the algorithm
            // identifier of a SubjectPublicKeyInfo, with the key in the bit string at index 1.
            if(obj instanceof Integer)
            {
                modulus  = ((Integer)components.elementAt(0)).getBigInteger();
                exponent = ((Integer)components.elementAt(1)).getBigInteger();
            }else if(obj instanceof Sequence){
                BitString bitString = (BitString)components.elementAt(1);
                byte []en = bitString.getBytes();

                Sequence seq = (Sequence)Asn1.decode(en);
            	
                modulus  = ((Integer)seq.getComponents().elementAt(0)).getBigInteger();
            	exponent = ((Integer)seq.getComponents().elementAt(1)).getBigInteger();
            }
        }catch(Exception e){
            // Any decode or cast failure becomes this one Asn1Exception, and the cause is dropped.
            throw new Asn1Exception("PublicKey decoding fail...");
        }
    }

    /**
     * The provider argument is not used.
     */
    public RSAPublicKey(byte[] encoded, String provider) throws Asn1Exception
    {
        this(encoded);
    }



    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "X.509";
    }
    
    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPublicExponent()
    {
        return exponent;
    }
    
    public byte[] getEncoded()
    {
        try{
            // For SubjectPublicKeyInfo input the inner key bytes are reused, so the key is not
            // wrapped twice; otherwise this n, e sequence is encoded.
            byte []key = (components.elementAt(0) instanceof Sequence) ? ((BitString)components.elementAt(1)).getBytes() : super.encode();
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(new AlgorithmId("1.2.840.113549.1.1.1", null), key);
            return spki.encode();
        }catch(Exception e) {e.printStackTrace(); return null;}
    }
}
