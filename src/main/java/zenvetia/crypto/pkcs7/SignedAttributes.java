/*
 * Builds or decodes a SET OF Attribute used as signed attributes. The building constructor puts
 * the 1.2.840.113549.1.9.3, 1.2.840.113549.1.9.5 and 1.2.840.113549.1.9.4 attributes first, in
 * that order, then adds the rest. The byte constructor parses each element into an Attribute held
 * in a HashSet. The getters search atts rather than the component list and read the first value of
 * the matching attribute.
 */
package zenvetia.crypto.pkcs7;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.x509.Attribute;

/**
 * SignerInfo ::= SEQUENCE {
 * version Version,
 * issuerAndSerialNumber IssuerAndSerialNumber,
 * digestAlgorithm DigestAlgorithmIdentifier,
 * authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
 * digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
 * encryptedDigest EncryptedDigest,
 * unAuthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL }
 * EncryptedDigest ::= OCTET STRING
 * Attributes ::= SET OF Attribute
 * Attribute ::= SEQUENCE {
 * type AttributeType,
 * values SET OF AttributeValue }
 *
 */
public final class SignedAttributes extends SetOf{
    /**
     * The set given or decoded, not the reordered component list that gets encoded.
     */
    private Set atts;
    
    public SignedAttributes(Set atts) {
        super();
        
        this.atts = atts;
        
        // signed Attribtes
        Iterator it;
        
        // content type, signing time and message digest come first, in this order
        
        Attribute att = null;
        Attribute att_ct = null;
        Attribute att_tm = null;
        Attribute att_md = null;
        
        // When several attributes share one of the three types, only the last one seen in
        // iteration order is placed in front; the others are dropped, because the second loop
        // skips all three types.
        for( it = atts.iterator(); it.hasNext(); ){
            att = (Attribute)it.next();
            if( att.getType().equals("1.2.840.113549.1.9.3") )
                att_ct = att;
            else if( att.getType().equals("1.2.840.113549.1.9.5") )
                att_tm = att;
            else if( att.getType().equals("1.2.840.113549.1.9.4") )
                att_md = att;
        }
        
        // Missing front attributes are simply left out. For example, a set holding a 9.4 digest,
        // an attribute X and a 9.3 type encodes as 9.3, 9.4, X.
        if( att_ct != null )
            addComponent( att_ct );
        if( att_tm != null )
            addComponent( att_tm );
        if( att_md != null )
            addComponent( att_md );
        
        // Remaining attributes follow the iteration order of atts, which for a HashSet is not
        // insertion order.
        for( it = atts.iterator(); it.hasNext(); ){
            att = (Attribute)it.next();
            if( att.getType().equals("1.2.840.113549.1.9.3") ||
            att.getType().equals("1.2.840.113549.1.9.5") ||
            att.getType().equals("1.2.840.113549.1.9.4") )
                continue;
            addComponent( att );
        }
        
        for( int i = 0; i < components.size(); i++ ){
            Attribute attribute = (Attribute)components.elementAt(i);
        }
    }
    
    /**
     * Encoded element order is not kept, since the attributes go into a HashSet.
     */
    public SignedAttributes(byte[] encoded) throws Asn1Exception {
        super();
        
        doDecode(encoded);
        
        atts = new HashSet();
        for( int i = 0; i < components.size(); i++ ){
            atts.add( new Attribute(((Asn1)components.elementAt(i)).encode()) );
        }
    }
    
    public Set getAttributes(){
        return atts;
    }
    
    /**
     * Returns null when no 9.5 attribute exists. If several exist, the last one visited wins; a
     * first value that is not a UTCTime throws ClassCastException.
     */
    public UTCTime getSignedTime() {
        UTCTime signedTime = null;
        
        for( Iterator signedAttributeIterator = atts.iterator(); signedAttributeIterator.hasNext(); ){
            Attribute att = (Attribute)signedAttributeIterator.next();
            
            if( att.getType().equals("1.2.840.113549.1.9.5") ){
                Vector values = att.getValues();
                signedTime = (UTCTime)values.get(0);
            }
        }
        
        return signedTime;
    }
    
    /**
     * Returns a new ContentType built from the OID string of the first value, or null when no 9.3
     * attribute exists.
     */
    public ContentType getContentType(){
        ContentType contentType = null;
        
        for( Iterator signedAttributeIterator = atts.iterator(); signedAttributeIterator.hasNext(); ){
            Attribute att = (Attribute)signedAttributeIterator.next();
            
            if( att.getType().equals("1.2.840.113549.1.9.3") ){
                Vector values = att.getValues();
                Oid oid = (Oid)values.get(0);
                contentType = new ContentType( oid.getOid() );
            }
        }
        return contentType;
    }
    
    /**
     * Returns the content bytes of the first OCTET STRING value of the 9.4 attribute, or null when
     * there is none.
     */
    public byte[] getMessageDigest(){
        byte[] messageDigest = null;
        
        for( Iterator signedAttributeIterator = atts.iterator(); signedAttributeIterator.hasNext(); ){
            Attribute att = (Attribute)signedAttributeIterator.next();
            
            if( att.getType().equals("1.2.840.113549.1.9.4") ){
                Vector values = att.getValues();
                OctetString octetStringValues = (OctetString)values.get(0);
                messageDigest = octetStringValues.getContents();
            }
        }
        
        return messageDigest;
    }
}
