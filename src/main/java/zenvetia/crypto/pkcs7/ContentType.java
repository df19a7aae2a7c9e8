/*
 * Attribute of type 1.2.840.113549.1.9.3 whose single value is the given string encoded as an OID.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.x509.Attribute;

public final class ContentType extends Attribute{
    public ContentType(String type){
        super("1.2.840.113549.1.9.3", new Oid(type));
    }
}
