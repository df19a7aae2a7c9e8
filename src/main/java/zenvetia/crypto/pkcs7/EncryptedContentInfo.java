package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * EncryptedContentInfo ::= SEQUENCE {
 * contentType ContentType,
 * contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 * encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * EncryptedContent ::= OCTET STRING
 *
 */
public final class EncryptedContentInfo extends Sequence{
    private AlgorithmId contentEncryptionAlgorithm;
    private byte[] encryptedContent = null;
    
    public EncryptedContentInfo(String oid, AlgorithmId algo, byte[] encryptedContent){
        this(oid, algo);
        
        this.encryptedContent = encryptedContent;
        OctetString octet = new OctetString(encryptedContent);
        octet.setTagNumber(0);
        octet.setTagClass((byte)0x80);
        addComponent(octet);
    }
    
    /**
     * Detached form: the encrypted content is carried outside the message.
     */
    public EncryptedContentInfo(String oid, AlgorithmId algo){
        super();
        
        addComponent(new Oid(oid));
        contentEncryptionAlgorithm = algo;
        addComponent(algo);
    }
    
    public EncryptedContentInfo(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        contentEncryptionAlgorithm = new AlgorithmId(((Asn1)components.elementAt(1)).encode());
        // [0] IMPLICIT OCTET STRING decodes as a context-specific Primitive
        if( components.size() > 2 )
            encryptedContent = ((Primitive)components.elementAt(2)).getBytes();
    }
    
    /**
     * Returns the encrypted content, or null when it is detached.
     */
    public byte[] getEncryptedContent(){
        return encryptedContent;
    }
    
    /**
     * Returns the IV, the OCTET STRING parameter of the content encryption algorithm.
     */
    public byte[] getIV(){
        return contentEncryptionAlgorithm.getIV();
    }
    
    public AlgorithmId getContentEncryptionAlgorithm(){
        return contentEncryptionAlgorithm;
    }
}
