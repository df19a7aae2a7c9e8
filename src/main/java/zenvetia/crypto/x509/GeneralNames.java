/*
 * Keeps a set of GeneralName values both as a Java Set and as the components of an ASN.1 SEQUENCE,
 * built from the set or decoded from DER bytes.
 */
package zenvetia.crypto.x509;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

/**
 * <p>Title: GeneralNames</p>
 * <p>Description: Class for GeneralNames </p>
 */
public class GeneralNames extends Sequence {
	private Set names;

	public GeneralNames(Set names) {
		this.names = names;

		GeneralName generalName;
		Iterator it = names.iterator();

		// Components follow the set's iteration order, so a HashSet gives no fixed encoding order.
		while (it.hasNext()) {
			generalName = (GeneralName) it.next();
			addComponent(generalName);
		}
	}

	public GeneralNames(byte[] encoded) throws Asn1Exception {
		doDecode(encoded);

		// Each component is re-encoded and parsed as a GeneralName; the HashSet drops equal names
		// and loses their order.
		names = new HashSet();
		for (int i = 0; i < components.size(); i++) {
			names.add(new GeneralName(((Asn1) components.elementAt(i)).encode()));
		}
	}

	public Set getNames() {
		return names;
	}
}
