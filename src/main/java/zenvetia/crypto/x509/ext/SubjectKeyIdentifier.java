/*
 * Builds or reads the subject key identifier extension, whose value is an OCTET STRING holding the
 * key identifier bytes.
 */
package zenvetia.crypto.x509.ext;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.x509.Extension;

public class SubjectKeyIdentifier extends Extension {
	private byte[] keyId;
	
	/**
	 * The boolean is ignored. It only keeps this constructor's signature apart from the byte[]
	 * decoding constructor. No critical flag is added here.
	 */
	public SubjectKeyIdentifier(boolean dummy, byte[] keyId) {
		extnID = "2.5.29.14";
		addComponent(new Oid(extnID));
		this.keyId = keyId;
		// extnValue holds the DER OCTET STRING of the key identifier, and the component below
		// wraps it in a second OCTET STRING.
		extnValue = (new OctetString(keyId)).encode();
		addComponent(new OctetString(extnValue));
	}

	public SubjectKeyIdentifier(byte[] encoded) throws Asn1Exception {
		super(encoded);
		keyId = ((OctetString) Asn1.decode(value)).getBytes();
	}
	
	public SubjectKeyIdentifier(Object obj) throws Asn1Exception{
		super(obj);
		keyId = ((OctetString)Asn1.decode(value)).getBytes();
	}
	
	public byte[] getKeyID() {
		return keyId;
	}
	
	/**
	 * No newline follows the hex output.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SubjectKeyIdentifier extension:\n");
		sb.append(new StringBuffer("\t").append(printHex(keyId)).toString());
		return sb.toString();
	}
}
