/*
 * Holds one recipient's entry of an EnvelopedData. Built from its parts, it encodes version 0, the
 * issuer and serial number, the key encryption algorithm and the encrypted key as an OCTET STRING;
 * decoded from DER, it keeps only the encrypted key.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * RecipientInfo ::= SEQUENCE {
 * version Version,
 * issuerAndSerialNumber IssuerAndSerialNumber,
 * keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 * encryptedKey EncryptedKey }
 * EncryptedKey ::= OCTET STRING
 *
 */
public final class RecipientInfo extends Sequence{
    private int version = 0;
    private byte[] encryptedKey;
    
    public RecipientInfo(IssuerAndSerialNumber issuerSerial, AlgorithmId keyEncryptionAlgo, byte[] encryptedKey){
        super();
        
        addComponent(new zenvetia.crypto.asn1.Integer(version));
        addComponent(issuerSerial);
        addComponent(keyEncryptionAlgo);
        this.encryptedKey = encryptedKey;
        addComponent(new OctetString(encryptedKey));
    }
    
    public RecipientInfo(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        // The fourth component must decode as an OctetString, otherwise the cast throws
        // ClassCastException.
        encryptedKey = ((OctetString)components.elementAt(3)).getBytes();
    }
    
    /**
     * Returns the session key wrapped with the recipient's public key.
     */
    public byte[] getEncryptedKey(){
        return encryptedKey;
    }
}
