/*
 * Attribute of type 1.2.840.113549.1.9.4 wrapping the given bytes in one OCTET STRING; it is
 * distinct from java.security.MessageDigest.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.x509.Attribute;

public final class MessageDigest extends Attribute {
    public MessageDigest(byte[] bytes) {
        super("1.2.840.113549.1.9.4", new OctetString(bytes));
    }
}
