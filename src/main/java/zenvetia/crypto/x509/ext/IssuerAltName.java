package zenvetia.crypto.x509.ext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.GeneralName;
import zenvetia.crypto.x509.GeneralNames;

public class IssuerAltName extends Extension
{
	private String val;
	
	public IssuerAltName(String email) {
		this.extnID = "2.5.29.18";
		this.addComponent(new Oid(this.extnID));
		this.critical = true;
		// This constructor always marks the extension critical and writes the BOOLEAN after the
		// OID.
		this.addComponent(new zenvetia.crypto.asn1.Boolean(1));
		this.val = email;
		
		Set names = new HashSet();
		// Tag 1 in GeneralName is rfc822Name, so the string is encoded as an email address;
		// extnValue here holds the OCTET STRING's own encoding, header included.
		names.add(new GeneralName(1, email));
		OctetString oct = new OctetString(new GeneralNames(names).encode());
		this.extnValue = oct.encode();
		this.addComponent(oct);
	}
	
	/** <DT>Description.<DD> IssuerAlt name extension object(OID, Value) */
	public IssuerAltName(byte[] encoded) throws Asn1Exception {
		super(encoded);
		
		// Only the first name the iterator yields is kept; an empty set makes next() throw
		// NoSuchElementException.
		Iterator it = (new GeneralNames(this.value)).getNames().iterator();
		this.val = ((GeneralName)it.next()).getName();
	}
	
	public IssuerAltName(Object obj) throws Asn1Exception {
		super(obj);
		
		Iterator it = (new GeneralNames(this.value)).getNames().iterator();
		this.val = ((GeneralName)it.next()).getName();
	}
	
	public String getName() { return this.val; }
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("IssuerAltName extension:\n");
		sb.append("\t" + this.val);
		
		return sb.toString();
	}
}
