/*
 * Builds and parses a PKCS #7 SignedData structure held as an ASN.1 sequence. The set-based
 * constructor appends components in encoding order: version, a SET OF digest algorithm
 * identifiers, the content info, optional certificate and CRL sets tagged context-specific [0] and
 * [1], then the signer infos. The two decoding constructors walk the components with a running
 * index, taking certificates and CRLs only when the tag number matches. They also keep the
 * message-digest attribute value from the last signer info that has one. The getters return the
 * supplied or decoded values, and getSignedMessage expects the content to be an octet string.
 */
package zenvetia.crypto.pkcs7;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.provider.oid.OID;

/**
 * <pre>
 * This is used by PKCS7. RFC2315
 * </pre>
 */
public final class SignedData
    extends Sequence
{
    /**
     * Written as the first component by the set-based constructor; the decoding constructors
     * overwrite it with the encoded value.
     */
    private int version = 1;
    /**
     * Holds the caller's set as given; the encoded SET OF is rebuilt separately from it.
     */
    private Set digestAlgos;
    private ContentInfo contentInfo;
    /**
     * Null when the caller passed null or the decoded input had no [0] set.
     */
    private Set certificates;
    /**
     * Null when the caller passed null or the decoded input had no [1] set.
     */
    private Set crls;

    private Set signerInfos;
    
    /**
     * Filled only by the decoding constructors, from the signer infos. It stays null if no signer
     * info has a message-digest signed attribute.
     */
    private byte[] signedAttrsMessageDigestValue;
    
    public byte[] getSignedAttrsMessageDigestValue() {
		return signedAttrsMessageDigestValue;
	}

    
    /**
     * Constructor.
     *
     * @param algos     hash algorithm set
     * @param contentInfo content info
     * @param certs     signer's certificate set
     * @param crls      CRL set
     * @param signers       signer info set
     */
    public SignedData(Set algos, ContentInfo contentInfo, Set certs, Set crls, Set signers)
    {
        // addComponent order is encoding order, so version must go first and the calls below must
        // keep their sequence.
        addComponent(new zenvetia.crypto.asn1.Integer(version));
        digestAlgos = algos;
        SetOf setOf = new SetOf();
        // algos must be non-null, because iterator() on null throws NullPointerException.
        for (Iterator it = algos.iterator(); it.hasNext(); )
        {
            // Each identifier goes through its algorithm name and back to an OID, so the encoded
            // entry is a new AlgorithmId built from that lookup.
            String algName = OID.getAlgName(((AlgorithmId) it.next()).getOid());
            setOf.addComponent(new AlgorithmId(OID.getAlgOid(algName)));
        }
        addComponent(setOf);
        this.contentInfo = contentInfo;
        addComponent(this.contentInfo);
        
        try
        {
            if (certs != null)
            {
                certificates = certs;
                CertificateSet certSet = new CertificateSet(certs);
                // Tag number 0 with class bits 0x80 marks the set as context-specific [0].
                // Decoders tell it apart from the CRL set, which gets [1].
                certSet.setTagNumber(0);
                certSet.setTagClass((byte) 0x80);
                addComponent(certSet);
            }
    
            if (crls != null)
            {
                this.crls = crls;
                CRLSet crlSet = new CRLSet(crls);
                crlSet.setTagNumber(1);
                crlSet.setTagClass((byte) 0x80);
                addComponent(crlSet);
            }

        }
        catch (Exception e)
        {
            // Failures while building either set become unchecked exceptions, so this constructor
            // declares no checked exception.
            throw new IllegalArgumentException(e);
        }

        signerInfos = signers;
        setOf = new SetOf();
        // signers must be non-null. Each element is cast to SignerInfo, so any other type throws
        // ClassCastException.
        for (Iterator it = signers.iterator(); it.hasNext(); )
        {
            setOf.addComponent((SignerInfo) it.next());
        }
        addComponent(setOf);
    }
    
    /**
     * Constructor.
     *
     * @param encoded SignData type encoded message.
     *
     * @exception Asn1Exception
     */
    public SignedData(byte[] encoded)
        throws Asn1Exception
    {
        // Parses the bytes into this sequence's components, which the steps below read by
        // position.
        doDecode(encoded);

        // i is the position of the next unread component. Optional parts move it forward only when
        // they are present.
        int i = 0;
        
        // version
        version = ((zenvetia.crypto.asn1.Integer) components.elementAt(i++)).getInt();
    
        // digestAlgorithms
        digestAlgos = new HashSet();
        SetOf set = (SetOf) components.elementAt(i++);
        Vector comps = set.getComponents();
        for (int j = 0; j < comps.size(); j++)
        {
            // Each element is re-encoded and parsed into its own AlgorithmId. The result is a
            // HashSet, so the encoded order is not kept.
            digestAlgos.add(new AlgorithmId(((Asn1) comps.elementAt(j)).encode()));
        }

        // contentInfo
        contentInfo = new ContentInfo(((Asn1) components.elementAt(i++)).encode());

        // certificates
        try
        {
            // The certificate set is optional. It is taken only if the component at i is a
            // Constructed element with tag number 0. Any other element type throws
            // ClassCastException, caught below, which leaves certificates null and i unchanged.
            if (((Constructed) components.elementAt(i)).getTagNumber() == 0) // Certificate Set
            {
                certificates = new CertificateSet(
                    ((Asn1) components.elementAt(i)).encode()).getCerts();
                i++;
            }
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
        
        // Three or fewer components means version, algorithms and content info only, so the else
        // branch sets an empty signer set. Example: version, algorithms, content info, [0]
        // certificates and signer infos make five components. After the certificates i is 4, the
        // [1] check does not match, and the signer set is read at index 4.
        if (components.size() > 3)
        {
            // crls
            try
            {
                // Same optional test as for certificates, with tag number 1. Here the
                // ClassCastException is ignored without a trace.
                if (((Constructed) components.elementAt(i)).getTagNumber() == 1) // CRL set
                {
                    crls = new CRLSet(
                        ((Asn1) components.elementAt(i)).encode()).getCRLs();
                    i++;
                }
            }
            catch (ClassCastException e) 
            { // no crl set
            }

            // signerInfos
            signerInfos = new HashSet();
            set = (SetOf) components.elementAt(i++);
            comps = set.getComponents();
            for (int j = 0; j < comps.size(); j++)
            {
                // Each signer element is re-encoded and decoded separately.
                SignerInfo si = new SignerInfo(((Asn1) comps.elementAt(j)).encode());
                signerInfos.add(si);
                // A later signer info with a digest value replaces an earlier one, so with several
                // signers only the last such value is kept.
                if ( si.getSignedAttrsMessageDigestValue() != null )
                {
	                this.signedAttrsMessageDigestValue = si.getSignedAttrsMessageDigestValue();
	            }
            }
        }
        else
        {
            // An empty set rather than null, so callers can iterate without a null check.
            signerInfos = new HashSet();
        }
    }

    /**
     * Constructor.
     *
     * @param seq SignData type encoded message.
     *
     * @exception Asn1Exception
     */
    public SignedData(Sequence seq)
        throws Asn1Exception
    {
        // Walks seq's components the same way as the byte-array constructor and adds none of them
        // to this object.
        Vector vec = seq.getComponents();

    	int i = 0;

        // version
        version = ((zenvetia.crypto.asn1.Integer) vec.elementAt(i++)).getInt();
    
        // digestAlgorithms
        digestAlgos = new HashSet();
        SetOf set = (SetOf) vec.elementAt(i++);
        Vector comps = set.getComponents();
        for (int j = 0; j < comps.size(); j++)
        {
            digestAlgos.add(new AlgorithmId(((Asn1) comps.elementAt(j)).encode()));
        }

        // contentInfo
        contentInfo = new ContentInfo(((Asn1) vec.elementAt(i++)).encode());

        // certificates
        try
        {
            // Unlike the byte-array constructor, a non-Constructed element here is skipped
            // silently.
            if (((Constructed) vec.elementAt(i)).getTagNumber() == 0) // Certificate Set
            {
                certificates = new CertificateSet(
                    ((Asn1) vec.elementAt(i)).encode()).getCerts();
                i++;
            }
        }
        catch (ClassCastException e) { }
        
        // Same three-component rule as in the byte-array constructor.
        if (vec.size() > 3)
        {
	        // crls
	        try
	        {
	            if (((Constructed) vec.elementAt(i)).getTagNumber() == 1) // CRL set
	            {
	                crls = new CRLSet(
	                    ((Asn1) vec.elementAt(i)).encode()).getCRLs();
	                i++;
	            }
	        }
	        catch (ClassCastException e) { } // no crl set
	
	        // signerInfos
	        signerInfos = new HashSet();
	        set = (SetOf) vec.elementAt(i++);
	        comps = set.getComponents();
	        for (int j = 0; j < comps.size(); j++)
	        {
	            SignerInfo si = new SignerInfo(((Asn1) comps.elementAt(j)).encode());
	            signerInfos.add(si);
	            if ( si.getSignedAttrsMessageDigestValue() != null )
	            {
	                this.signedAttrsMessageDigestValue = si.getSignedAttrsMessageDigestValue();
	            }
	        }
        }
        else
        {
            signerInfos = new HashSet();
        }
    }

    /**
     * Returns SignedData version.
     * @return int
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Returns SignedData's ContentInfo component.
     * @return ContentInfo
     */
    public ContentInfo getContentInfo()
    {
        return contentInfo;
    }

    /**
     * Returns SignerInfos
     * @return Set
     */
    public Set getSignerInfos()
    {
        return signerInfos;
    }

    /**
     * Returns certificates.
     * @return Set
     */
    public Set getCertificates()
    {
        return certificates;
    }
    
    /**
     * Returns Certificate Revocation Lists.
     * @return Set
     */
    public Set getCRLs()
    {
        return crls;
    }
    

    /**
     * Returns digest algorithm.
     * @return Set
     */
    public Set getDigestAlgorithm()
    {
        return digestAlgos;
    }
    
    /**
     * Returns the signed message.
     * @return byte[]
     */
    public byte[] getSignedMessage()
    {
        // Casts the content to an octet string. Any other content type throws ClassCastException.
        return ((OctetString) contentInfo.getContent()).getContents();
    }

}
