/*
 * Builds or parses a PKCS#7 EnvelopedData SEQUENCE. The building constructor appends version, an
 * optional originatorInfo retagged as context-specific [0], a SET OF the given RecipientInfo
 * objects and the EncryptedContentInfo, in that order. The parsing constructor walks the decoded
 * components with a running index and rebuilds each part from its re-encoded bytes.
 */
package zenvetia.crypto.pkcs7;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * EnvelopedData ::= SEQUENCE {
 * version Version,
 * recipientInfos RecipientInfos,
 * encryptedContentInfo EncryptedContentInfo }
 * RecipientInfos ::= SET OF RecipientInfo
 *
 * (CMS adds originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL after the version.)
 */
public final class EnvelopedData extends Sequence{
    private Set recipientInfos; // of RecipientInfo
    private EncryptedContentInfo encryptedContentInfo;
    
    public EnvelopedData(int version, OriginatorInfo originatorInfo, Set recpts, EncryptedContentInfo eci){
        super();
        
        addComponent(new zenvetia.crypto.asn1.Integer(version));
        
        if( originatorInfo != null ){
            originatorInfo.setTagNumber(0);
            originatorInfo.setTagClass((byte)0x80);
            addComponent(originatorInfo);
        }
        
        // RecipientInfos is SET OF.
        this.recipientInfos = recpts;
        SetOf setOf = new SetOf();
        // Recipients are encoded in the set's iteration order, and any element that is not a
        // RecipientInfo makes the cast throw ClassCastException.
        for (Iterator it = recpts.iterator(); it.hasNext();)
            setOf.addComponent((RecipientInfo)it.next());
        addComponent(setOf);
        
        this.encryptedContentInfo = eci;
        addComponent(eci);
    }
    
    public EnvelopedData(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        int i = 0;
        i++; // version
        
        // skip an originatorInfo [0]
        if( !(components.elementAt(i) instanceof SetOf) )
            i++;
        
        // Index i now points at the recipientInfos SET: with originatorInfo present, components 0
        // to 3 are version, originatorInfo, recipients and content info, so i is 2 here.
        recipientInfos = new HashSet();
        Vector comps = ((SetOf)components.elementAt(i++)).getComponents();
        for( int j = 0; j < comps.size(); j++ )
            recipientInfos.add(new RecipientInfo(((Asn1)comps.elementAt(j)).encode()));
        
        encryptedContentInfo = new EncryptedContentInfo(((Asn1)components.elementAt(i++)).encode());
    }
    
    public Set getRecipientInfos() {
        return recipientInfos;
    }
    
    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }
}
