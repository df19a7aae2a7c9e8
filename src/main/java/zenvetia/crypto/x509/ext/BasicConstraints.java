package zenvetia.crypto.x509.ext;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;

public class BasicConstraints extends Extension 
{
	private IBasicConstraints constr;
	
	public BasicConstraints(boolean isCritical, boolean isCA, int len) {
		this.extnID = "2.5.29.19";
		this.addComponent(new Oid(this.extnID));
		// The critical BOOLEAN is written only when true, so a non-critical extension has just the
		// OID and the value.
		if (isCritical) { this.critical = isCritical; this.addComponent(new zenvetia.crypto.asn1.Boolean(1)); }
		
		this.constr = new IBasicConstraints(isCA, len);
		
		this.addComponent(new OctetString(this.constr.encode()));
	}
	
	/** <DT>Description.<DD> BasicConstraints extension object(OID, Value) */	
	public BasicConstraints(byte[] encoded) throws Asn1Exception {
		super(encoded);	
		this.constr = new IBasicConstraints(this.value);
	}
	
	/** <DT>Description.<DD> BasicConstraints extension object(OID, Value) */	
	public BasicConstraints(Object obj) throws Asn1Exception {
		super(obj);	
		this.constr = new IBasicConstraints(this.value);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("BasicConstraints extension:\n");
		
		if (this.constr.isCA) sb.append("\tCA, ");
		sb.append("Path Length Constraint = ");
		// A negative decoded length prints as unspecified.
		if (this.constr.len >= 0) {
			sb.append(this.constr.len + "\n");
		}
		else sb.append("unspecified\n");
		
		return sb.toString();
	}
	
	/**
	 * Maps the decoded pair to a label: cA false gives USER whatever the length, cA true with
	 * length 0 gives CA, and cA true with any other length, including -1 for unspecified, gives
	 * ROOTCA.
	 */
	public String getSubjectType() {
		String type = null;
		
		if (this.constr.isCA==false) 
			type = new String("USER");
		else if (constr.len == 0)
			type = new String("CA");
		else
			type = new String("ROOTCA");

		return type;
	}

	public boolean isCaCert() {
		boolean isCA = false;
		if( this.constr.isCA == true ) isCA = true;
	    	return isCA;
	}

	public int getPathLenConstraint() {
	    return this.constr.len;
	}

	
	/////////////////////////////////////////////////////////////////
	//
	//	Inside class
	//
	/////////////////////////////////////////////////////////////////
	protected class IBasicConstraints extends Sequence 
	{
		protected int len = -1;
		protected boolean isCA = false;
		
		protected IBasicConstraints(boolean isCA, int len) {
			// The cA BOOLEAN is written only when true, matching its DER default of FALSE.
			if (isCA) { this.isCA = isCA; this.addComponent(new zenvetia.crypto.asn1.Boolean(1)); }
			// Only a non-negative path length is encoded. A negative length leaves len at -1 and
			// writes no INTEGER, so it reads back as unspecified.
			if (len >= 0) { this.len = len; this.addComponent(new zenvetia.crypto.asn1.Integer(len)); }
		}
		
		protected IBasicConstraints(byte[] encoded) throws Asn1Exception {
			this.doDecode(encoded);
			
			// Only two shapes are read: two components, cast as BOOLEAN then INTEGER, or a lone
			// BOOLEAN. A lone INTEGER or an empty SEQUENCE matches neither branch and leaves isCA
			// false and len -1.
			for(int i = 0;; i++) {
				if( i >= this.components.size() ) break;
			
				if (this.components.size() == 2) {
					this.isCA = ((zenvetia.crypto.asn1.Boolean)this.components.elementAt(0)).getTruth();
					this.len = ((zenvetia.crypto.asn1.Integer)this.components.elementAt(1)).getInt();
				}
				// cA flag without a path length constraint
				else if (this.components.size() == 1 && this.components.elementAt(0) instanceof zenvetia.crypto.asn1.Boolean) {
					this.isCA = ((zenvetia.crypto.asn1.Boolean)this.components.elementAt(0)).getTruth();
				}
			}
		}
	}
}
