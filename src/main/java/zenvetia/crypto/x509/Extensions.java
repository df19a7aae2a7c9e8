package zenvetia.crypto.x509;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

/**
 * <p>Title: Extensions</p>
 * <p>Description: Extensions ::= SEQUENCE OF Extension. Decoded entries are typed through
 * ExtensionFactory.</p>
 */
public class Extensions extends Sequence {
	private HashMap extensions = new HashMap();

	/**
	 * The decoded components are kept as they are, so the SEQUENCE re-encodes byte for byte.
	 */
	public Extensions(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);

		for (int i = 0; i < components.size(); i++) {
			Extension ext = ExtensionFactory.getExtension(((Asn1) components.elementAt(i)).encode());
			extensions.put(ext.getExtnID(), ext);
		}
	}

	public Extensions(Asn1 asn1) throws Asn1Exception {
		this(asn1.encode());
	}

	/**
	 * @param exts Extension objects, encoded in the order of the vector
	 */
	public Extensions(Vector exts) {
		for (int i = 0; i < exts.size(); i++) {
			Extension ext = (Extension) exts.elementAt(i);
			addComponent(ext);
			extensions.put(ext.getExtnID(), ext);
		}
	}

	public Set getCriticalOIDs() {
		return getOIDs(true);
	}

	public Set getNonCriticalOIDs() {
		return getOIDs(false);
	}

	private Set getOIDs(boolean critical) {
		Set oids = new HashSet();
		Extension[] exts = (Extension[]) extensions.values().toArray(new Extension[0]);
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].isCritical() == critical)
				oids.add(exts[i].getExtnID());
		}
		return oids;
	}

	/**
	 * @return the DER OCTET STRING holding extnValue, or null when the extension is absent
	 */
	public byte[] getValue(String oid) {
		Extension ext = getExtension(oid);
		if (ext == null)
			return null;
		return ext.getExtnValue();
	}

	public Extension getExtension(String oid) {
		return (Extension) extensions.get(oid);
	}
}
