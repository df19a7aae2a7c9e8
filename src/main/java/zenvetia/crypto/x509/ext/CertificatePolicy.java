/*
 * Extracts a policy OID, and the CPS URI and user notice qualifiers of that policy, from a
 * certificate policies extension. The chosen OID's dotted string is stored as bytes in value,
 * replacing the raw extension bytes, and getCertificatePolicyOid turns it back into a String.
 * decodeCPSAndUserNotice fills cpsUri and userNotice from the matching policy's qualifiers. The
 * byte-array constructor selects a policy by content and recovers from parse errors, while the
 * Object constructor selects by the number of policies.
 */
package zenvetia.crypto.x509.ext;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BMPString;
import zenvetia.crypto.asn1.IA5String;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;

public class CertificatePolicy extends Extension
{
	private String cpsUri;
	private String userNotice;
	
	public CertificatePolicy() {}
	
	public CertificatePolicy(byte[] encoded) throws Asn1Exception {
		super(encoded);
		Sequence seq = (Sequence)Asn1.decode(this.value);
		Vector comps = seq.getComponents();
		
		// The first policy must have an OID followed by a qualifier SEQUENCE whose first qualifier
		// holds an OID and an IA5String; a missing or differently typed element throws into the
		// fallback below.
		try{
			Sequence imp = (Sequence)comps.elementAt(0);
			Vector comp2 = imp.getComponents();
			
			Oid policyOid = (Oid)comp2.elementAt(0);
			// value is set before the qualifier checks, so if the first policy has no qualifiers
			// and the second policy cannot be read, the first OID is still kept.
			this.value = policyOid.getOid().getBytes();
			String oid = new String(this.value);
			
			Sequence cps = (Sequence)comp2.elementAt(1);
			Vector comp3 = cps.getComponents();
			
			Sequence cps1 = (Sequence)comp3.elementAt(0);
			Vector comp4 = cps1.getComponents();
			
			Oid comOid = (Oid)comp4.elementAt(0);
			IA5String cpsName = (IA5String)comp4.elementAt(1);
			
			// When the first policy carries this OID, the second policy replaces it; if the second
			// one is missing or malformed the error is swallowed, and value may already hold the
			// second policy's OID.
			if (oid.equals("1.2.410.200004.2.1")){
				try{
					imp = (Sequence)comps.elementAt(1);
					comp2 = imp.getComponents();
					
					policyOid = (Oid)comp2.elementAt(0);
					this.value = policyOid.getOid().getBytes();
					
					cps = (Sequence)comp2.elementAt(1);
					comp3 = cps.getComponents();
					
					cps1 = (Sequence)comp3.elementAt(0);
					comp4 = cps1.getComponents();
					
					comOid = (Oid)comp4.elementAt(0);
					cpsName = (IA5String)comp4.elementAt(1);
				}
				catch(Exception ee) {}
			}		
		}
		catch(Exception e) {
			// The same layout is tried on the second policy; if that also fails, value keeps what
			// the first attempt stored.
			try{
				Sequence imp = (Sequence)comps.elementAt(1);
				Vector comp2 = imp.getComponents();
			
				Oid policyOid = (Oid)comp2.elementAt(0);
				this.value = policyOid.getOid().getBytes();
			
				Sequence cps = (Sequence)comp2.elementAt(1);
				Vector comp3 = cps.getComponents();
				
				Sequence cps1 = (Sequence)comp3.elementAt(0);
				Vector comp4 = cps1.getComponents();
				
				Oid comOid = (Oid)comp4.elementAt(0);
				IA5String cpsName = (IA5String)comp4.elementAt(1);
			}
			catch(Exception ex) {
			}
		}
		
		// The qualifiers of the policy kept above are decoded as the Object constructor does;
		// decoding failures are ignored, as above.
		for(int i = 0; i < comps.size(); i++) {
			try{
				Sequence policy = (Sequence)comps.elementAt(i);
				// OIDs are compared as dotted strings, so every policy with the kept OID,
				// duplicates included, has its qualifiers decoded; a later match overwrites the
				// fields it finds, and a policy without qualifiers throws and is skipped.
				if (getCertificatePolicyOid().equals(((Oid)policy.getComponents().elementAt(0)).getOid()))
					decodeCPSAndUserNotice(policy);
			}
			catch(Exception e) {}
		}
	}
	
	/** <DT>Description.<DD> CertificatePolicy extension object(OID, Value) */
	public CertificatePolicy(Object obj) throws Asn1Exception 
	{
		super(obj);
		
		Sequence seqCertificatePolicy = (Sequence)Asn1.decode(this.value);
		Vector vecCertificatePolicyValue = seqCertificatePolicy.getComponents();
		
		Sequence seqOid = null;
		
		// One policy gives that policy, two give the second and other counts throw; qualifiers are
		// decoded only when the policy SEQUENCE has more than its OID.
		if(vecCertificatePolicyValue.size() == 1){
			seqOid = (Sequence) vecCertificatePolicyValue.elementAt(0);
			this.value = ((Oid)seqOid.getComponents().elementAt(0)).getOid().getBytes();
			
			if(seqOid.getComponents().size() > 1){
				decodeCPSAndUserNotice(seqOid);
			}
		}
		else if(vecCertificatePolicyValue.size() == 2){
			seqOid = (Sequence) vecCertificatePolicyValue.elementAt(1);
			this.value = ((Oid)seqOid.getComponents().elementAt(0)).getOid().getBytes();
			
			if(seqOid.getComponents().size() > 1){
				decodeCPSAndUserNotice(seqOid);
			}
		}
		else throw new Asn1Exception("Bad CertificatePolicy info... Bad OctetString...");
	}
	
	/**
	 * This expects one or two qualifiers at positions 0 and 1; a qualifier that is absent leaves
	 * its field null. If the first qualifier carries the user notice OID it is taken as the notice, and
	 * otherwise the other order is assumed.
	 */
	public void decodeCPSAndUserNotice(Sequence seqOid) throws Asn1Exception
	{
		Sequence seq = (Sequence)seqOid.getComponents().elementAt(1);
		
		Sequence tempseq1 = (Sequence)seq.getComponents().elementAt(0);
		Sequence tempseq2 = seq.getComponents().size() > 1 ? (Sequence)seq.getComponents().elementAt(1) : null;
		
		Oid tempoid1 = (Oid)tempseq1.getComponents().elementAt(0);
		Oid tempoid2 = tempseq2 == null ? null : (Oid)tempseq2.getComponents().elementAt(0);
		
		Sequence seqUserNotice = null;
		Sequence seqCpsUri = null;
		
		if("1.3.6.1.5.5.7.2.2".equals(tempoid1.getOid())){
			seqUserNotice = tempseq1;
			seqCpsUri = tempseq2;
		}
		else{
			seqUserNotice = tempseq2;
			seqCpsUri = tempseq1;
		}
		
		if(seqUserNotice != null){
			Oid unotice = (Oid)seqUserNotice.getComponents().elementAt(0);
			Sequence seqInnerNotice = (Sequence)seqUserNotice.getComponents().elementAt(1);
			
			// The explicit text is the last element, after an optional notice reference.
			Object notice = seqInnerNotice.getComponents().lastElement();
			try{
				// Java's "UTF-16" decoder assumes big-endian when no byte-order mark is present; the
				// other text types are read as UTF-8. Without an explicit text userNotice stays null.
				userNotice = notice instanceof BMPString ? new String(((BMPString)notice).getBytes(), "UTF-16")
						: new String(((Primitive)notice).getBytes(), "UTF-8");
			}catch(Exception e){}
		}
		
		if(seqCpsUri != null){
			Oid cps = (Oid)seqCpsUri.getComponents().elementAt(0);
			// The CPS qualifier must hold an IA5String at position 1; any other type fails the
			// cast, and the exception propagates out of this method.
			IA5String cpsString = (IA5String)seqCpsUri.getComponents().elementAt(1);
			cpsUri = cpsString.getName();
		}
	}
	
	/**
	 * Returns the kept OID as a dotted String, decoded with the platform default charset as
	 * toString also does.
	 */
	public String getCertificatePolicyOid() {
	   	return new String(this.value);
	}
	
	public String getCPSUri(){
		return cpsUri;
	}
	
	public String getUserNotice(){
		return userNotice;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nCertificate Policy extension:\n");
		sb.append("\t" + new String(this.value) + "\n");
		
		return sb.toString();
	}
}
