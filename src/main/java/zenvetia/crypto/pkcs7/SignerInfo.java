package zenvetia.crypto.pkcs7;

import java.util.Set;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.provider.oid.OID;

/**
 * <pre>
 * This is used by PKCS7. RFC2315
 * </pre>
 */
public final class SignerInfo
    extends Sequence
{
    private int version = 1;
    private IssuerAndSerialNumber issuer;
    private AlgorithmId digestAlgo;
    private AlgorithmId signatureAlgo;

    private SignedAttributes signedAtts;
    private byte[] signature;
    
    private byte[] signedAttrsMessageDigestValue;
    
	public byte[] getSignedAttrsMessageDigestValue() {
		return signedAttrsMessageDigestValue;
	}

    
    /**
     * Constructor.
     *
     * @param issuerSerial  IssuerAndSerialNumber
     * @param digestAlgo    AlgorithmId
     * @param signedAtts    signed attrbutes
     * @param sigAlgName    signature algorithm name
     * @param signature     digital signature
     */
    public SignerInfo(IssuerAndSerialNumber issuerSerial,
                      AlgorithmId digestAlgo,
                      Set signedAtts,
                      String sigAlgName,
                      byte[] signature)
    {
		try 
		{
			addComponent( new zenvetia.crypto.asn1.Integer(this.version) );
	
			//1. IssuerAndSerialNumber
			this.issuer = issuerSerial;
			addComponent( issuerSerial);
	
			//2. Digest AlgorithmID
			this.digestAlgo = digestAlgo;
			addComponent( digestAlgo );
	
			//3. SignedAttributes
			if ( signedAtts == null )
				this.signedAtts = null;
			else
			{
				this.signedAtts = new SignedAttributes(signedAtts);
				this.signedAtts.setTagNumber(0);
				this.signedAtts.setTagClass((byte)0x80);
				addComponent( this.signedAtts );
			}
			//4. SignatureAlgorithmID
			if ( sigAlgName.equals("SHA-1/DSA") )
			{
				this.signatureAlgo = new AlgorithmId(OID.getAlgOid(sigAlgName), false);
			}
			else
			{
					this.signatureAlgo = new AlgorithmId(OID.getAlgOid(sigAlgName), false);
			} //if end
			addComponent( this.signatureAlgo);
	
			//5. Signature
			this.signature = signature;
			addComponent( new OctetString(signature) );
		} 
		catch (Exception e) 
		{
			throw new IllegalArgumentException(e);
		}
    }

    /**
     * Constructor.
     *
     * @param encoded SignerInfo type encoded message.
     *
     * @exception Asn1Exception
     */
    public SignerInfo(byte[] encoded)
        throws Asn1Exception
    {
        doDecode(encoded);

        int i = 0;
        
        // version
        version = ((zenvetia.crypto.asn1.Integer) components.elementAt(i++)).getInt();

		if ( version == 3 && components.size() == 6 ) 
		{
			try
			{
		
			//1. IssuerAndSerialNumber
			issuer = new IssuerAndSerialNumber(((Asn1) components.elementAt(i++)).encode());
			
			//2. Digest AlgorithmID
			digestAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
			
			//3. SignedAttributes
			signedAtts = new SignedAttributes(((Asn1) components.elementAt(i++)).encode());
			this.signedAttrsMessageDigestValue = signedAtts.getMessageDigest();
			
			//4. SignatureAlgorithmID
			signatureAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
			
			//5. Signature
			signature = ((OctetString)components.elementAt(i)).getBytes();
		} catch ( Asn1Exception asn1e)
			{
		i = 1;
		i++;
		
		//2. Digest AlgorithmID
		digestAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
		
		//3. SignedAttributes
		signedAtts = new SignedAttributes(((Asn1) components.elementAt(i++)).encode());
		this.signedAttrsMessageDigestValue = signedAtts.getMessageDigest();
		
		//4. SignatureAlgorithmID
		signatureAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
		
		//5. Signature
		signature = ((OctetString)components.elementAt(i)).getBytes();
				
		}//Catch End
		
	} else if ( components.size() == 6 )
		{
		//1. IssuerAndSerialNumber
		issuer = new IssuerAndSerialNumber(((Asn1) components.elementAt(i++)).encode());
		
		//2. Digest AlgorithmID
		digestAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
		
		//3. SignedAttributes
		signedAtts = new SignedAttributes(((Asn1) components.elementAt(i++)).encode());
		this.signedAttrsMessageDigestValue = signedAtts.getMessageDigest();
		
		//4. SignatureAlgorithmID
		signatureAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
		
		//5. Signature
		signature = ((OctetString)components.elementAt(i)).getBytes();
						
		} else if ( components.size() == 5 )
		{
			i = 1;
			//1. IssuerAndSerialNumber
			issuer = new IssuerAndSerialNumber(((Asn1) components.elementAt(i++)).encode());
			
			//2. Digest AlgorithmID
			digestAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
			
			//3. SignatureAlgorithmID
			signatureAlgo = new AlgorithmId(((Asn1) components.elementAt(i++)).encode());
			
			//4. Signature
			signature = ((OctetString)components.elementAt(i)).getBytes();
		}
		else
		{
			throw new Asn1Exception("SignerInfo decode fail...");
		}
    }

    /**
     * Returns signed attributes.
     * @return Set
     */
    public Set getSignedAttributes()
    {
        if (signedAtts != null)
        {
            return signedAtts.getAttributes();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns signature.
     *
     * @return byte[]
     */
    public byte[] getSignature()
    {
        return signature;
    }

    /**
     * Returns digest algorithm.
     *
     * @return String
     */
    public String getDigestAlgorithm()
    {
        String algName = OID.getAlgName(
            digestAlgo.getOid());
        return algName;
    }
    
    /**
     * Returns signature algorithm.
     *
     * @return String
     */
    public String getSignatureAlgorithm()
    {    	
        return OID.getAlgName(signatureAlgo.getOid());
    }

    /**
     * Returns IssuerAndSerialNumber.
     *
     * @return IssuerAndSerialNumber
     */
    public IssuerAndSerialNumber getIssuerAndSerialNumber()
    {
        return issuer;
    }

    /**
     * Returns the signed attributes as an array of bytes. 
     * If the signed attributes is null, this method return null.
     *
     * @return byte[]
     */
	public byte[] getToBeSigned()
	{
		if ( signedAtts != null )
			return signedAtts.encode();
		else 
			return null;
	}

    /**
     * Returns version of Signerinfo.
     * @return int
     */
    public int getVersion()
    {
        return version;
    }

}
