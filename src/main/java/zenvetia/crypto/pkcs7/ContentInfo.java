package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * Optional field refers to Javadoc from RSA Data Security Standard,
 * defined by ASN.1/DER.
 * ContentInfo ::= SEQUENCE {
 * contentType ContentType,
 * content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * ContentType ::= OBJECT IDENTIFIER
 *
 */
public final class ContentInfo extends Sequence{
    private Oid contentType;
    private Asn1 content = null;
    
    public ContentInfo(String oid, Asn1 content){
        super();
        
        contentType = new Oid(oid);
        addComponent(contentType);
        
        if( content != null ){
            this.content = content;
            Explicit exp = new Explicit( (byte)0x80, 0 );
            exp.addComponent( content );
            addComponent(exp);
        }
    }
    
    public ContentInfo(byte[] encoded) throws Asn1Exception {
        super();
        
        doDecode(encoded);
        
        int i = 0;
        contentType = (Oid)components.elementAt(i++);
        
        if( i == components.size() )
            return;
        Explicit exp = (Explicit)components.elementAt( 1 );
        content = exp.getComponent();
    }
    
    public String getContentType(){
        return contentType.getOid();
    }
    
    public Asn1 getContent(){
        return content;
    }
}
