/*
 * Builds or decodes a SignedAndEnvelopedData sequence. The building constructor turns the given
 * sets into components in field order: version, recipients, digest algorithms, encrypted content,
 * optional [0] certificates, optional [1] CRLs, then signers. The byte constructor walks the
 * decoded components with a running index. It treats certificates and CRLs as present only when
 * their tag number matches. It rebuilds each set member as its own object by re-encoding it. The
 * getters return whichever sets either constructor stored.
 */
package zenvetia.crypto.pkcs7;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.provider.oid.OID;

/**
 * SignedAndEnvelopedData ::= SEQUENCE {
 * version Version,
 * recipientInfos RecipientInfos,
 * digestAlgorithms DigestAlgorithmIdentifiers,
 * encryptedContentInfo EncryptedContentInfo,
 * certificates [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
 * crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 * signerInfos SignerInfos }
 * DigestAlgorithmIdentifiers ::= SET OF DigestAlgorithmIdentifier
 * SignerInfos ::= SET OF SignerInfo
 *
 */
public final class SignedAndEnvelopedData extends Sequence{
    /**
     * Encoded first as the version INTEGER; the byte constructor replaces it with the decoded
     * value.
     */
    private int version = 1;
    
    private Set recipientInfos; // of RecipientInfo
    private Set digestAlgos; // of AlgorithmId
    private EncryptedContentInfo encryptedContentInfo;
    private Set certificates;
    private Set crls;
    private Set signerInfos; // of SignerInfo
    
    /**
     * recpts, algos and signers must be non-null and hold RecipientInfo, AlgorithmId and
     * SignerInfo objects, or a cast or null error occurs; null certs or crls omit that field. All
     * sets are stored as given.
     */
    public SignedAndEnvelopedData(Set recpts, Set algos, EncryptedContentInfo eci, Set certs, Set crls, Set signers) {
        super();
        
        addComponent(new zenvetia.crypto.asn1.Integer(version));
        
        // RecipientInfos is SET OF.
        this.recipientInfos = recpts;
        // Elements are added in the set's iteration order.
        SetOf setOf = new SetOf();
        for (Iterator it = recpts.iterator(); it.hasNext();) {
                setOf.addComponent((RecipientInfo)it.next());
        }
        addComponent(setOf);

        // Digest Algos is SET OF
        this.digestAlgos = algos;
        setOf = new SetOf();
        String algName;
        for (Iterator it = algos.iterator(); it.hasNext();) {
            // re-encode each digest algorithm with the oid mapped from its name
            algName = OID.getAlgName(((AlgorithmId)it.next()).getOid());
            setOf.addComponent(new AlgorithmId(OID.getAlgOid(algName)));
        }
        addComponent(setOf);
        
        // encryptedContentInfo
        this.encryptedContentInfo = eci;
        addComponent(eci);
        
        // certificates [0] IMPLICIT, OPTIONAL
        try{
            if( certs != null ){
                this.certificates = certs;
                CertificateSet certSet = new CertificateSet(certs);
                // Retagging as context-specific 0 makes the set take the place of the IMPLICIT
                // certificates field; CRLs below get tag 1 the same way.
                certSet.setTagNumber(0);
                certSet.setTagClass((byte)0x80);
                addComponent(certSet);
            }
            
            // crls [1] IMPLICIT, CertificateRevocationLists, OPTIONAL
            if( crls != null ){
                this.crls = crls;
                CRLSet crlSet = new CRLSet(crls);
                crlSet.setTagNumber(1);
                crlSet.setTagClass((byte)0x80);
                addComponent( crlSet );
            }
        }catch (Exception e){
        	// A failure building either set surfaces as an unchecked exception carrying the cause.
        	throw new IllegalArgumentException(e);
        }
    
        
        // SignerInfos is SET OF
        this.signerInfos = signers;
        setOf = new SetOf();
        
        for( Iterator it = signers.iterator(); it.hasNext(); )
            setOf.addComponent( (SignerInfo)it.next() );
        
        addComponent(setOf);
    }
    
    public SignedAndEnvelopedData(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        // i always points at the next unread component, so the optional fields shift later
        // positions.
        int i = 0;
        
        version = ((zenvetia.crypto.asn1.Integer)components.elementAt(i++)).getInt();
        
        recipientInfos = new HashSet();
        SetOf setOf = (SetOf)components.elementAt(i++);
        
        Vector comps = setOf.getComponents();
        // Each element is re-encoded and parsed into its own RecipientInfo; in a HashSet, encoded
        // order is lost and members equal under equals are kept once.
        for( int j=0; j < comps.size(); j++ )
            recipientInfos.add(new RecipientInfo(((Asn1)comps.elementAt(j)).encode()));
        
        digestAlgos = new HashSet();
        setOf = (SetOf)components.elementAt(i++);
        
        comps = setOf.getComponents();
        for( int j = 0; j < comps.size(); j++ )
            digestAlgos.add(new AlgorithmId(((Asn1)comps.elementAt(j)).encode()));
        
        encryptedContentInfo = new EncryptedContentInfo(((Asn1)components.elementAt(i++)).encode());

        // optional certificates
        try{
            // A component that is not Constructed throws ClassCastException, which is caught, so i
            // is not advanced and certificates stays null; a Constructed component with another
            // tag number is also left for the next step.
            if (((Constructed)components.elementAt(i)).getTagNumber()== 0){
                certificates = (new CertificateSet(((Asn1)components.elementAt(i)).encode())).getCerts();
                i++;
            }
        }catch (ClassCastException cce){
        	cce.printStackTrace();
        }
        
        // optional crls
        try{
            // Same test for tag number 1; crls stays null when it fails.
            if (((Constructed)components.elementAt(i)).getTagNumber()== 1){
                crls = (new CRLSet(((Asn1)components.elementAt(i)).encode())).getCRLs();
                i++;
            }
        }catch (ClassCastException cce){}
        
        signerInfos = new HashSet();
        // The signer SET OF is whatever component i reaches after the optional fields.
        setOf = (SetOf)components.elementAt(i++);
        
        comps = setOf.getComponents();
        for(int j=0; j < comps.size(); j++)
            signerInfos.add(new SignerInfo(((Asn1)comps.elementAt(j)).encode()));
    }
    
    public int getVersion() {
        return version;
    }
    
    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public Set getSignerInfos() {
        return signerInfos;
    }
    
    /**
     * null when the certificates field was absent or not given.
     */
    public Set getCertificates() {
        return certificates;
    }
    
    public Set getCRLs() {
        return crls;
    }
    
    public Set getRecipientInfos() {
        return recipientInfos;
    }
}
