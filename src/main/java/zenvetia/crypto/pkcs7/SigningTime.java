/*
 * Wraps a UTC time as an attribute with the PKCS #9 signing-time type identifier.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.x509.Attribute;

/**
 * signing time attribute class.
 */
public final class SigningTime
    extends Attribute
{
    public SigningTime(UTCTime time)
    {
        super("1.2.840.113549.1.9.5",
            time);
    }
}
