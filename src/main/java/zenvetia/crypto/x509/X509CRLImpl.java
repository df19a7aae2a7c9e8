/*
 * Models an X.509 certificate revocation list that is either built and signed from its parts or
 * decoded from encoded bytes, and answers the standard X509CRL queries. The inner CertificateList
 * holds the signed structure: a TbsCertList with the to-be-signed fields, the algorithm identifier
 * and the signature bytes. RevokedCertificates keeps the entries both as a set and as a map from
 * serial number to reason code. Verification re-encodes the TBS part and checks it against the
 * stored signature. isRevoked writes the matched reason into a field that getRevokedReasonCode
 * later returns, so the two must be called in that order on the same instance.
 */
package zenvetia.crypto.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import java.security.Signature;
import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.provider.oid.OID;

public class X509CRLImpl extends X509CRL 
{
	private CertificateList certList;
	/**
	 * Set only by a positive isRevoked call; a negative call leaves the reason from the previous
	 * hit in place, and it stays null until the first hit.
	 */
	private String reasonCode;

	static{
		//프로바이더 등록
		ZenveTia.addProvider();
	}

	/**
	 * Signing happens inside this constructor, so caKey must match sigAlgName; a signing failure
	 * surfaces as an IllegalStateException, not a checked exception.
	 */
	public X509CRLImpl (String sigAlgName, SGX500Name issuer, UTCTime thisUpdate, UTCTime nextUpdate, Set revCerts, Extensions extns, PrivateKey caKey) 
	{
		certList = new CertificateList(sigAlgName, issuer, thisUpdate, nextUpdate, revCerts, extns, caKey);
	}
	
	public X509CRLImpl(byte[] encoded) throws Asn1Exception 
	{
		certList = new CertificateList(encoded);
	}
	
	public byte[] getEncoded() throws CRLException 
	{
		return certList.encode();
	}
	
	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException 
	{
		// Delegates with the provider name fixed to the one used for signing in CertificateList.
		verify(key, "ZenveTia_advance");
	}
	
	public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException 
	{
		Signature sig = Signature.getInstance(getSigAlgName(), sigProvider);
		sig.initVerify(key);
		sig.update(getTBSCertList());
		// Any exception from the first attempt, including the mismatch thrown just below, leads to
		// a second attempt with a different algorithm: SHA256withRSA when the CRL names
		// SHA1withRSA, otherwise SHA1withRSA. Only the second attempt's result or exception
		// reaches the caller.
		try
		{
			if(!sig.verify(getSignature())) throw new SignatureException("CRL signature does not match");
		}
		catch(Exception e)
		{
			if(getSigAlgName().equals("SHA1withRSA"))
			{
				sig = Signature.getInstance("SHA256withRSA", sigProvider);
				sig.initVerify(key);
				sig.update(getTBSCertList());
				if(!sig.verify(getSignature())) throw new SignatureException("CRL signature does not match");
			}
			else
			{
				sig = Signature.getInstance("SHA1withRSA", sigProvider);
				sig.initVerify(key);
				sig.update(getTBSCertList());
				if(!sig.verify(getSignature())) throw new SignatureException("CRL signature does not match");
			}
		}
	}
	
	public int getVersion() 
	{
		// The stored value is the encoded version number, so a stored 1 is reported as 2, and a
		// CRL decoded without a version field (stored 0) is reported as 1.
		return certList.tbsCertList.version + 1;
	}
	
	public Principal getIssuerDN() 
	{
		return certList.tbsCertList.issuer;
	}

	/**
	 * getIssuerX500Name()
	 * 
	 * Retrieves the Issuer in this CRL as an
	 * instance of SGX500Name.
	 * 
	 * @return SGX500Name
	 */
	public SGX500Name getIssuerX500Name()
	{
		return certList.tbsCertList.issuer;
	}
	
	public Date getThisUpdate() 
	{
		return certList.tbsCertList.thisUpdate.getDate();
	}
	
	public Date getNextUpdate() 
	{
		if (certList.tbsCertList.nextUpdate != null) 
		{
			return certList.tbsCertList.nextUpdate.getDate();
		}
		else
		{
			return null;
		}
	}
	
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) 
	{
		// Linear scan that returns the first entry whose serial matches; no match and any decoding
		// failure both return null.
		try 
		{
			Iterator it = getRevokedCertificates().iterator();
			X509CRLEntry next;

			while (it.hasNext()) 
			{
				// Each entry is re-encoded and decoded again as an X509CRLEntryImpl, so the caller
				// gets a new object on every call.
				next = new X509CRLEntryImpl(((RevokedCertificate)it.next()).encode());
				if (next.getSerialNumber().equals(serialNumber)) 
				{
					return next;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public Set getRevokedCertificates() 
	{
		// Returns the internal set itself, so changes made by a caller affect this CRL.
		return certList.tbsCertList.revCerts.certs;
	}
	
	public HashMap getRevokedCertificatesMap() 
	{
		return certList.tbsCertList.revCerts.revCertMap;
	}

	public byte[] getTBSCertList() throws CRLException 
	{
		return certList.tbsCertList.encode();
	}
	
	public byte[] getSignature() 
	{
		return certList.signature;
	}
	
	public String getSigAlgName() 
	{
		return OID.getAlgName(certList.sigAlg.getOid());
	}

	public String getSigAlgOID() 
	{
		return certList.sigAlg.getOid();
	}
	
	public byte[] getSigAlgParams() 
	{
		try
		{
			// If there are no parameters or their encoding throws, the trace is printed and null
			// is returned.
			return certList.sigAlg.getParams().getEncoded();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getRevokedReasonCode()
	{
		return reasonCode;
	}
	
	public boolean isRevoked(Certificate cert) 
	{
		// Throws ClassCastException for any certificate that is not an X509Certificate.
		BigInteger serialNumber = ((X509Certificate)cert).getSerialNumber();
		boolean bIsRevoked =  getRevokedCertificatesMap().containsKey(serialNumber);
		if(bIsRevoked)
		{
			reasonCode = (String)getRevokedCertificatesMap().get(serialNumber);
		}
		return bIsRevoked;
	}
		
	/**
	 * Its components are added in encoding order, TBS list, algorithm, signature bit string, and
	 * that order is what the decoding constructor reads back by index.
	 */
	protected class CertificateList extends Sequence 
	{
		
		private TbsCertList tbsCertList;
		private AlgorithmId sigAlg;
		private byte[] signature;

		protected CertificateList(String sigAlgName, SGX500Name issuer, UTCTime thisUpdate, UTCTime nextUpdate, Set revCerts, Extensions extns, PrivateKey caKey) 
		{
			try
			{
				tbsCertList = new TbsCertList(sigAlgName, issuer, thisUpdate, nextUpdate, revCerts, extns);
				addComponent(tbsCertList);
				// The algorithm identifier carries null parameters, and the same identifier is
				// repeated inside the TBS list.
				sigAlg = new AlgorithmId(OID.getAlgOid(sigAlgName), null);
				addComponent(sigAlg);
				Signature sig = Signature.getInstance(sigAlgName, "ZenveTia_advance");
				sig.initSign(caKey);
				// The bytes signed here are the ones getTBSCertList later re-encodes for verify,
				// so the TBS list must not change between signing and verification.
				sig.update(tbsCertList.encode());
				signature = sig.sign();
				addComponent(new BitString(signature));
			}
			catch(Exception e)
			{
				throw new IllegalStateException("CRL signing failed", e);
			}
		}

		protected CertificateList(byte[] encoded) throws Asn1Exception
		{
			super.doDecode(encoded);
			// Decoding of the TBS part goes through the Sequence constructor, which also handles a
			// missing nextUpdate.
			tbsCertList = new TbsCertList((Sequence)(components.elementAt(0)));
			sigAlg = new AlgorithmId(((Asn1)components.elementAt(1)).encode());
			signature = ((BitString)components.elementAt(2)).getBytes();
		}
	
		protected class TbsCertList extends Sequence 
		{

			/**
			 * Defaults to 1 for newly built lists; decoding overwrites it, with 0 when no version
			 * field is present.
			 */
			private int version = 1;
			private AlgorithmId sigAlgo;
			private SGX500Name issuer;
			private UTCTime thisUpdate;
			private UTCTime nextUpdate;
			private RevokedCertificates revCerts;
			private Extensions extns;

			protected TbsCertList(String sigAlgName, SGX500Name issuer, UTCTime thisUpdate, UTCTime nextUpdate, Set revCerts, Extensions extns) 
			{	
				try
				{
					addComponent(new zenvetia.crypto.asn1.Integer(version));
					sigAlgo = new AlgorithmId(OID.getAlgOid(sigAlgName), null);
					addComponent(sigAlgo);
					this.issuer = issuer;
					addComponent(issuer);
					this.thisUpdate = thisUpdate;
					addComponent(thisUpdate);
					this.nextUpdate = nextUpdate;
					// nextUpdate is added as given, so the caller is expected to supply one.
					addComponent(nextUpdate);
					this.revCerts = new RevokedCertificates(revCerts);
					addComponent(this.revCerts);
					// Extensions are written only when present, wrapped in an explicit tag
					// numbered 0 as the last component.
					if(extns != null) 
					{
						this.extns = extns;
						Explicit exp = new Explicit((byte)0x80,0);
						exp.addComponent(extns);
						addComponent(exp);
					}
				}
				catch(Exception e)
				{
					// A failure here is only printed, leaving a partly built list that the outer
					// constructor still signs.
					e.printStackTrace();
				}
			}
			
			protected TbsCertList (byte[] encoded) throws Asn1Exception 
			{
				super.doDecode(encoded);
				int i = 0;
				try
				{
					version = ((zenvetia.crypto.asn1.Integer)components.elementAt(i)).getInt();
					++i;
				}
				catch(java.lang.ClassCastException e) { version = 0; }
				sigAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
				issuer = new SGX500Name(((Asn1)components.elementAt(i++)).encode());
				thisUpdate = (UTCTime)components.elementAt(i++);
				// This path reads nextUpdate at a fixed position and does not handle its absence.
				nextUpdate = (UTCTime)components.elementAt(i++);
				Object obj = components.elementAt(i++);
				if(obj instanceof Sequence)
				{
					revCerts = new RevokedCertificates(((Sequence)obj).encode());
				}
				else if(obj instanceof Explicit)
				{
					revCerts = new RevokedCertificates((Sequence)null);
					extns = new Extensions(((Explicit)obj).getComponent().encode());
					return;
				}
				// A list without extensions ends right after the revoked entries.
				if(i == components.size())
				{
					return;
				}
				extns = new Extensions(((Explicit)components.elementAt(i)).getComponent().encode());
			}
			
			protected TbsCertList (Sequence seq) throws Asn1Exception 
			{
				components = seq.getComponents();
				int i = 0;
				try
				{
					version = ((zenvetia.crypto.asn1.Integer)components.elementAt(i)).getInt();
					++i;
				}
				catch(java.lang.ClassCastException e) { version = 0; }
				sigAlgo = new AlgorithmId(((Asn1)components.elementAt(i++)).encode());
				issuer = new SGX500Name(((Asn1)components.elementAt(i++)).encode());
				thisUpdate = (UTCTime)components.elementAt(i++);
//				 if there is no nextUpdate, the cast fails and the index
//				 must be stepped back.
				try
				{
					nextUpdate = (UTCTime)components.elementAt(i++);
				}
				catch(java.lang.ClassCastException e)
				{
					--i;
				}
				// no revokedCertificates and no crlExtensions: an empty CRL
				if(i == components.size())
				{
					revCerts = new RevokedCertificates((Sequence)null);
					return;
				}
				Object obj = components.elementAt(i++);
				// Example: components [version, alg, issuer, thisUpdate, ext] leave i at 4 after
				// the nextUpdate step back, so index 4 is the explicit tag, which gives an empty
				// revoked set plus extensions.
				if(obj instanceof Sequence)
				{
					revCerts = new RevokedCertificates((Sequence)obj);
				}
				else if(obj instanceof Explicit)
				{
					revCerts = new RevokedCertificates((Sequence)null);
					extns = new Extensions(((Explicit)obj).getComponent().encode());
					return;
				}
				if(i == components.size())
				{
					return;
				}
				Explicit seq2 = (Explicit)components.elementAt(i);
				extns = new Extensions(seq2.getComponent());
			}
			
			protected Extensions getExtensions() 
			{
				return extns;
			}
			
			protected SGX500Name getIssuerX500Name()
			{
				return issuer;
			}
		}
	
		/**
		 * Keeps each entry in certs for iteration and in revCertMap for lookup by serial, which
		 * isRevoked uses.
		 */
		protected class RevokedCertificates extends Sequence 
		{
			private HashSet certs = new HashSet();
			private HashMap revCertMap = new HashMap();
			
			protected RevokedCertificates(byte[] encoded) throws Asn1Exception 
			{
				super.doDecode(encoded);
				RevokedCertificate rc = null;
				for(int i = 0; i < components.size(); ++i) 
				{
					rc = new RevokedCertificate((Sequence)components.elementAt(i));
					certs.add(rc);
					// When two entries share a serial, the later entry's reason code replaces the
					// earlier one in the map, while both stay in the set.
					revCertMap.put(rc.getSerialNumber(), rc.getRevocationReasonCode());
				}
			}
			
			protected RevokedCertificates(Sequence seq) throws Asn1Exception 
			{
				if (seq == null)
				{
					// With no entries, the set stays empty and the map gets a single entry keyed
					// by -2 with a null value.
					revCertMap.put(new BigInteger("-2"),null);
				}
				else
				{
					components = seq.getComponents();
					RevokedCertificate rc = null;
					for(int i = 0; i < components.size(); ++i) 
					{
						rc = new RevokedCertificate((Sequence)components.elementAt(i));
						certs.add(rc);
						revCertMap.put(rc.getSerialNumber(), rc.getRevocationReasonCode());
					}
				}
			}


			protected RevokedCertificates(Set certs) 
			{
				// The set is copied, but entries are encoded in the iteration order of the set
				// passed in, which is unspecified for a HashSet.
				this.certs = new HashSet(certs);
				Iterator it = certs.iterator();
				while (it.hasNext()) 
				{
					RevokedCertificate rc = (RevokedCertificate)it.next();
					addComponent(rc);
					revCertMap.put(rc.getSerialNumber(), rc.getRevocationReasonCode());
				}
			}	
		}
	}

    public String toString() 
	{
		return "Not yet implemented";
	}

    public Set getCriticalExtensionOIDs()
    {
    	// Returns null, not an empty set, when the CRL has no extensions; the two methods below
    	// follow the same rule.
    	if(certList.tbsCertList.extns == null)
    	{
    		return null;
    	}
    	return certList.tbsCertList.extns.getCriticalOIDs();
    }
    
    public Set getNonCriticalExtensionOIDs()
    {
    	if(certList.tbsCertList.extns == null)
    	{
    		return null;
    	}
    	return certList.tbsCertList.extns.getNonCriticalOIDs();
    }
    
    public byte[] getExtensionValue(String oid)
    {
    	if(certList.tbsCertList.extns == null)
    	{
    		return null;
    	}
    	return certList.tbsCertList.extns.getValue(oid);
    }
    
    public Extension getExtension(String oid)
    {
    	if(certList.tbsCertList.getExtensions() == null)
    	{
    		return null;
    	}
    	else
    	{
    		return certList.tbsCertList.getExtensions().getExtension(oid);
    	}
    }
    
    public boolean hasUnsupportedCriticalExtension()
    {
    	// Always reports no unsupported critical extensions, whatever extensions were decoded.
    	return false;
    }
}
