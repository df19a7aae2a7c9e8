/*
 * Creates and checks the signer part of a PKCS #7 signature. One constructor sets up signing from
 * a certificate, its certificate collection and a private key. sign(byte[]) then adds a
 * message-digest attribute, signs the encoded signed attributes and wraps the result in a
 * SignerInfo. The other constructor takes a decoded SignerInfo and the certificates, and finds the
 * signer certificate through CertPath for verification. With signed attributes, the verify methods
 * compare the attribute digest with a fresh digest of the content and then check the signature
 * over the encoded attributes; without them they check the signature over the content itself. Each
 * path may also try a signature value decrypted with a caller key, alongside the raw value.
 */
package zenvetia.crypto.pkcs7;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import java.security.Signature;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.Attribute;
import zenvetia.provider.oid.OID;

/**
 * signer for cms
 */
public class Signer
{
    /**
     * certificate collection of signer.
     */
    private Set certs;

    /**
     * X509Certificate of signer.
     */
    private X509Certificate signerCert;

    /**
     * certpath collection of signer.
     */
    private CertPath cpc = null;

    /**
     * signer's private key.
     */
    private PrivateKey privKey;

    /**
     * message digest algorithm. SHA is default value.
     */
    private String digestAlg = "SHA";

    /**
     * signature algorithm. ex) SEED/RSA
     */
    private String sigAlg = null;

    /**
     * signature data.
     */
    private byte[] toBeSigned = null;
    /**
     * Raw signature bytes, either produced by sign() or taken from the decoded SignerInfo for
     * verification.
     */
    private byte[] signature = null;

    /**
     * provider name.
     */
    private String provider = null;

    /**
     * Set only by the SignerInfo constructor, which passes it to CertPath; it stays 0 for a Signer
     * built for signing.
     */
    private int version;

    /**
     * signedattribute collection.
     */
    private Set signedAttributes = null;

    private Set unsignedAttributes = null;

    /**
     * extra digest fed with the content while verify(InputStream) reads it.
     */
    private java.security.MessageDigest digestOutputFilter = null;

    /**
     * constructs Signer.
     *
     * @param cert      X509Certificate of signer.
     * @param certs     certificate collection of signer.
     * @param key       signer's private key.
     */
    public Signer(X509Certificate cert, Set certs, PrivateKey key)
    {
        signerCert = cert;
        // A null collection becomes a new set. A supplied set is used as it is, so the caller's
        // set also gains cert.
        if (certs == null)
        {
            this.certs = new HashSet();
        }
        else
        {
            this.certs = certs;
        }
        this.certs.add(cert);
        this.privKey = key;
        // Starts empty; sign(byte[]) adds the message digest attribute to it.
        signedAttributes = new HashSet();

        try
        {
            // If the path cannot be built, the error is printed and cpc stays null, so getCertPath
            // returns null.
            cpc = new CertPath(this.certs, new IssuerAndSerialNumber(cert));
        }
        catch (CMSException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * constructs Signer.
     *
     * @param signerInfo SignerInfo constructed.
     */
    public Signer(SignerInfo signerInfo, Set certs)
        throws CMSException
    {
        // Null when the SignerInfo had no signed attributes, which sends verify to the branch that
        // checks the signature over the content directly.
        this.signedAttributes = signerInfo.getSignedAttributes();
        this.signature = signerInfo.getSignature();

        this.sigAlg = signerInfo.getSignatureAlgorithm();
        String digestAlg = null;
        // A bare "RSA" name is joined with the digest name into "digest/RSA", the form that
        // sign(byte[]) reduces back to "RSA". Other names are kept as they are.
        if ( sigAlg.equals("RSA") )
        {
        	digestAlg = signerInfo.getDigestAlgorithm();
        	sigAlg = digestAlg + "/RSA";
        }
        
        this.certs = certs;
        
        this.version = signerInfo.getVersion();
        IssuerAndSerialNumber iss = signerInfo.getIssuerAndSerialNumber();

        // Finds the signer certificate among certs by issuer and serial number. Failures propagate
        // as CMSException.
        cpc = new CertPath(certs, iss, version);

        signerCert = cpc.getSignerCert();
        // The encoded signed attributes, or null when there are none. verifySignature checks the
        // signature over these bytes.
        this.toBeSigned = signerInfo.getToBeSigned();
        // Replaces the default, so digest(...) uses the algorithm named in the SignerInfo.
        this.digestAlg = signerInfo.getDigestAlgorithm();
    }
    
    /**
     * returns SignerCertificate.
     *
     * @return SignerCertificate, java.security.cert.X509Certificate
     */
    public X509Certificate getSignerCert()
    {
        return signerCert;

    }

    /**
     * returns Certificate Collection
     *
     * @return Certificate Collection java.util.Set
     */
	Set getCertificates()
    {
        return certs;
    }

    /**
     * sets message digest algorithm. Default value is "SHA".
     *
     * @param alg   message digest algorithm.
     */
    public void setDigestAlgorithm(String alg)
    {
        // The name must be accepted by the fixed provider that digest(...) uses. It must also
        // resolve through OID.getAlgOid when sign builds the SignerInfo.
        digestAlg = alg;

    }

    /**
     * returns message digest algorithm.
     *
     * @return message digest algorithm string.
     */
	public String getDigestAlgorithm()
    {
        return digestAlg;
    }

    /**
     * sets provider name for digital singature.
     *
     * @param name provider name.
     */
    public void setProvider(String name)
    {
        provider = name;
    }

    /**
     * sets digital signature algorithm.
     *
     * @param alg digital signature algorithm.
     */
    public void setSignatureAlgorithm(String alg)
    {
        // Required before sign(byte[]). The name goes to Signature.getInstance and, unless it ends
        // with RSA, to the OID lookup in SignerInfo.
        sigAlg = alg;
    }

    /**
     * returns digital signature algorithm.
     *
     * @return  digital signature algorithm.
     */
	public String getSignatureAlgorithm()
    {
        return sigAlg;
    }

    /**
     * sets signed attribute set.
     *
     * @param  atts new attribute set.
     */
    public void setSignedAttributes(Set atts)
    {
        // sign(byte[]) adds its digest attribute to whatever set is here, so a set passed in by
        // the caller is modified.
        signedAttributes = atts;
    }

    /**
     * sets unsigned attribute set.
     *
     * @param  atts new unsigned attribute set.
     */
    public void setUnsignedAttributes(Set atts)
    {
        unsignedAttributes = atts;
    }

    public Set getSignedAttributes()
    {
        return signedAttributes;
    }

    public byte[] getSignatureValue()
    {
        return signature;
    }

    public void setSignatureValue(byte[] sig)
    {
        signature = sig;
    }

    /**
     * Optional digest that verify(InputStream) wraps around the stream, so it sees every byte the
     * verifier reads.
     */
    public void setDigestOutputFilter(java.security.MessageDigest md)
    {
        digestOutputFilter = md;
    }

    public java.security.MessageDigest getDigestOutputFilter()
    {
        return digestOutputFilter;
    }

    /**
     * signs plaintext.
     *
     * @param  message message will be signed.
     * @return SignerInfo holding the digital signature.
     * @exception CMSException PKCS7 plaintext data signing is failed.
     */
     SignerInfo sign(byte[] message)
        throws CMSException
    {
        // Fails before any work if no signature algorithm has been set.
        if (sigAlg == null)
        {
            throw new CMSException("Signature algorithm not set");
        }
        // Covers a null set from setSignedAttributes(null).
        if (signedAttributes == null)
        {
            signedAttributes = new HashSet();
        }
        // The message digest becomes a signed attribute, so the signature covers the digest and
        // not the message bytes.
        signedAttributes.add(new MessageDigest(digest(message)));

  		// Encodes the signed attributes, stores them in toBeSigned and signs those bytes.
  		signature = this.sign();
    
  		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(signerCert);

  		// Any name ending in RSA is recorded as plain "RSA", and the digest travels in its own
  		// AlgorithmId. Example: "SHA1/RSA" becomes "RSA" here, and the SignerInfo constructor on
  		// the verify side rebuilds the combined name.
  		String funnyOID = sigAlg;
  		if ( sigAlg.endsWith("RSA") )
  		{
  		  funnyOID = "RSA";
  		}
  		return new SignerInfo(issuer,
  	      		new AlgorithmId(OID.getAlgOid(digestAlg)), 
  		      	signedAttributes,
  		        funnyOID, signature);
    }

    
    /**
     * verifies plaintext.
     *
     * @param  message message will be verified.
     * @exception CMSException Signature verification is failed.
     */
    public void verify(byte[] message)
        throws CMSException
    {
    	// No decryption key is given, so the cipher name is never used.
    	verify(message, null, null, "SEED/CBC/PKCS5");
    }
    
    /**
     * verifies plaintext.
     *
     * @param  message message will be verified.
     * @exception CMSException Signature verification is failed.
     */
    public void verify(byte[] message, byte[] decryptKey, byte[] iv, String cipherAlgo)
        throws CMSException
    {
		// Two checks. The message-digest attribute must equal a fresh digest of message, and then
		// the signature must verify over the encoded attributes. A missing digest attribute gives
		// null, which never equals the digest, so it fails as "Message digest incorrect".
		if (signedAttributes != null)
		{
  		    if ( ! Arrays.equals( this.getAttributeDigest(), this.digest(message) ) )
  			    throw new CMSException("Message digest incorrect.");
  			verifySignature(decryptKey, iv, cipherAlgo);
		} else
		{
			byte[] dec_signature = null;
			// With a key, the signature value is decrypted with the named cipher, using iv only
			// when one is given. Any failure ends verification.
			if ( decryptKey != null )
			{
			      CipherUtil cipher = new CipherUtil(cipherAlgo);
			      try
			      {
			      	if ( iv == null )
			      	{
				        cipher.decryptInit(decryptKey);
					}
					else 
					{
				      	cipher.decryptInit(decryptKey, iv);
					}
					dec_signature = cipher.decryptUpdate(signature);
					cipher.decryptFinal();
					
			      } catch (Exception e)
			      {
			      	throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
			      }
    		}
	                        
			// Without signed attributes the signature is checked over the message itself, using
			// the encoded signer certificate.
			SignUtil su = new SignUtil(sigAlg);
			
			try 
			{
		  		// X509Certificate.getPublicKey()
				su.verifyInit(signerCert.getEncoded());
				su.verifyUpdate(message);
				// 1. protected signature
				boolean valid = false;
				// The decrypted value is tried first when there is one; otherwise the raw value is
				// used.
				if ( dec_signature != null )
				{
					valid = su.verifyFinal(dec_signature);
				}
				else 
				{
			    	valid = su.verifyFinal(signature);
				}
				
				// 2. no protected signature
				if ( !valid )
				{
					// A new verifier is needed because the first one has been finalized. This
					// checks the raw value, so with no key it repeats the same check as above.
					su = new SignUtil(sigAlg);
					su.verifyInit(signerCert.getEncoded());
					su.verifyUpdate(message);
				    valid = su.verifyFinal(signature);
				}
				if ( !valid )
			    	throw new CMSException("Digital signature is wrong");
			} catch (Exception e)
			{
				// Every exception here, including the "signature is wrong" CMSException thrown
				// just above, is replaced by this general message.
				throw new CMSException("Digital signature verification failed. please check key pair correct.");
			}
		}
    }

    /**
     * verifies large data.
     *
     * @param  is inputstream.
     * @exception CMSException Signature verification is failed.
     */
    public void verify(InputStream is)
        throws CMSException
    {
    	verify(is, null, null, "SEED/CBC/PKCS5");
    }
    
    /**
     * verifies plaintext.
     *
     * @param  is inputstream.
     * @exception CMSException Signature verification is failed.
     */
    public void verify(InputStream is, byte[] decryptKey, byte[] iv, String cipherAlgo)
        throws CMSException
    {
    	// The stream is wrapped before either branch, so the extra digest sees every byte read
    	// below.
    	if ( digestOutputFilter != null ) is = new java.security.DigestInputStream(is, digestOutputFilter);
    	if ( signedAttributes != null )
    	{
	        // Reading the stream to compute the digest uses it up. The signature check that
	        // follows uses only the encoded attributes, so the stream is not read again.
	        if (!Arrays.equals(getAttributeDigest(), digest(is)))
    	        throw new CMSException("Message digest incorrect.");
    		else verifySignature(decryptKey, iv, cipherAlgo);
        } 
        else
		{
			byte[] dec_signature = null;
			if ( decryptKey != null )
			{
			      CipherUtil cipher = new CipherUtil(cipherAlgo);
			      try
			      {
			      	if ( iv == null )
			      	{
				        cipher.decryptInit(decryptKey);
					}
					else 
					{
				      	cipher.decryptInit(decryptKey, iv);
					}
					dec_signature = cipher.decryptUpdate(signature);
					cipher.decryptFinal();
					
			      } catch (Exception e)
			      {
			      	throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
			      }
    		}
	                        
			SignUtil su = new SignUtil(sigAlg);
			
			try 
			{
		  		// X509Certificate.getPublicKey()
				su.verifyInit(signerCert.getEncoded());
				// the plain signature is checked on a second pass only when the first one used the
				// decrypted value
				SignUtil su2 = null;
				// The stream can be read only once, so a second verifier is prepared in advance
				// and fed the same chunks. That lets the raw value be checked if the decrypted one
				// fails.
				if ( dec_signature != null )
				{
					su2 = new SignUtil(sigAlg);
					su2.verifyInit(signerCert.getEncoded());
				}
				// Reads up to 1024 bytes at a time and stops when read returns 0 or -1. Each chunk
				// is copied to its read length so no leftover buffer bytes reach the verifiers.
				// Example: 2500 bytes arrive as 1024, 1024 and 452.
				byte[] readBuffer = new byte[1024];
				int readLength = 0;
				while ( (readLength = is.read(readBuffer)) > 0 )
				{
					byte[] chunk = Arrays.copyOf(readBuffer, readLength);
					su.verifyUpdate(chunk);
					if ( su2 != null ) su2.verifyUpdate(chunk);
				}
				// 1. protected signature
				boolean valid = false;
				if ( dec_signature != null )
				{
					valid = su.verifyFinal(dec_signature);
				}
				else 
				{
			    	valid = su.verifyFinal(signature);
				}
				
				// 2. no protected signature
				if ( !valid && su2 != null )
				{
				    valid = su2.verifyFinal(signature);
				}

				if ( !valid )
					throw new CMSException("Digital signature is wrong");
			} catch (Exception e)
			{
				// As in verify(byte[]), the "signature is wrong" exception above is also replaced
				// by this message.
				throw new CMSException("Digital signature verification failed. please check key pair correct.");
			}
		}
    }
    
    /**
     * returns certificate chain in CertPath class format.
     *
     * @return  certificate chain in CertPath class format.
     */
    public CertPath getCertPath()
    {
        return cpc;
    }

    private byte[] digest(byte[] message)
        throws CMSException
    {
        try
        {
            // Uses a fixed provider name, not the provider field. Any failure, such as an unknown
            // digest name, becomes a CMSException carrying the original text.
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(digestAlg, "ZenveTia_advance");
            md.update(message);
            return md.digest();
        }
        catch (Exception e)
        {
            throw new CMSException(e.toString());
        }
    }

    private byte[] digest(InputStream is)
        throws CMSException
    {
        try
        {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(digestAlg, "ZenveTia_advance");
            int length = 1024;
            byte[] readBuffer = new byte[length];
            int readLength = 0;
            // Reads until read returns 0 or -1 and does not close the stream.
            while( (readLength=is.read(readBuffer)) > 0 )
            {
            	md.update(readBuffer, 0, readLength);
            }
            return md.digest();
        }
        catch (Exception e)
        {
            throw new CMSException(e.toString());
        }
    }

    private byte[] sign()
        throws CMSException
    {
        try
        {
            //1. Signature Algorithm, 2. Message Digest Algorithm
            Signature sig;
            // With no provider name set, the first installed provider's name is used, so sigAlg
            // must be available from that provider.
            if (provider == null)
            {
				Provider[] providers = Security.getProviders();
				// An empty provider list throws a bare Exception, which the catch below turns into
				// a CMSException.
				if (providers == null || providers.length == 0)
					throw new Exception();
				String providername = null;
				for (int i = 0; i < providers.length; i++)
				{
					providername = providers[i].getName();
					if (providername != null || !providername.equals(""))
						break;
				}
	
	            sig = Signature.getInstance(sigAlg, providername);
            } 
            else
            	sig = Signature.getInstance(sigAlg, provider);
	            
            //3. Private key
            sig.initSign(privKey);

            // The encoded attributes are kept in toBeSigned, so the signature covers exactly the
            // bytes that verifySignature later checks.
            toBeSigned = (new SignedAttributes(signedAttributes)).encode();
            //4.1. signedAttributes
            sig.update(toBeSigned);
            
            //4.2. sign
            return sig.sign();
        }
        catch (Exception e)
        {
            throw new CMSException(e.toString());
        }
    }

    /**
     * Checks the signature over toBeSigned with the signer certificate's public key. The raw value
     * is tried first; if it fails, a value decrypted with the given key is tried, or the raw value
     * again when no key is given.
     */
    public void verifySignature(byte[] decryptKey, byte[] iv, String cipherAlgo)
        throws CMSException
    {
        try
        {
            // The mapped name is stored back in sigAlg, so getSignatureAlgorithm returns
            // "SHA1/RSA" afterwards.
            if ( sigAlg.equals("RDN_RSA") )
            	sigAlg = "SHA1/RSA";
            Signature sig = Signature.getInstance(sigAlg, "ZenveTia_advance");

            sig.initVerify(signerCert.getPublicKey());
            sig.update(toBeSigned);
            boolean truth =  false;
            // An exception from the first check counts as a failure, so the second attempt still
            // runs.
            try
            {
            	truth = sig.verify(signature);
            }
            catch (Exception e)
            {
            }
			if ( !truth )
			{
				byte[] verifySig = signature;
				if ( decryptKey != null )
				{
			      CipherUtil cipher = new CipherUtil(cipherAlgo);
			      try
			      {
			      	if ( iv == null )
			      	{
				        cipher.decryptInit(decryptKey);
					}
					else 
					{
				      	cipher.decryptInit(decryptKey, iv);
					}
					verifySig = cipher.decryptUpdate(signature);
					cipher.decryptFinal();
			      } 
			      catch (Exception e)
			      {
			      	throw new CMSException("Digital signature value decryption failed. please check key pair correct.");
			      }
    			}
				sig = Signature.getInstance(sigAlg, "ZenveTia_advance");

	            sig.initVerify(signerCert.getPublicKey());
    	        sig.update(toBeSigned);
            		truth =  sig.verify(verifySig);
            		
		        if ( !truth )
		        	throw new CMSException("Digital signature verification failed.");
            }
            
        }
        catch (Exception e)
        {
            // Every failure here, including the explicit one just above, is reported with this
            // single message.
            throw new CMSException("Digital signature verification failed. please check key pair correct.");
        }
    }

    /**
     * Returns the first value's octet bytes from the first messageDigest attribute (PKCS #9 type)
     * found in iteration order, or null if there is none. signedAttributes must be non-null.
     */
    public byte[] getAttributeDigest()
    {
        for (Iterator it = signedAttributes.iterator(); it.hasNext(); )
        {
            Attribute att = (Attribute) it.next();
		            
            if (att.getType().equals("1.2.840.113549.1.9.4"))
            {
                return ((OctetString) att.getValues().elementAt(0)).getBytes();
            }
        }
        
        return null;
    }

}
