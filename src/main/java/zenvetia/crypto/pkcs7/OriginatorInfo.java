/*
 * Decodes an OriginatorInfo sequence and keeps only its optional [0] certificate set.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

/**
 * OriginatorInfo ::= SEQUENCE {
 *  certs [0] IMPLICIT CertificateSet OPTIONAL,
 *  crls [1] IMPLICIT CertificateRevocationLists OPTIONAL }
 */
public final class OriginatorInfo extends Sequence{
    private CertificateSet certs;
    
    public OriginatorInfo(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        int i = 0;
        if (components.size() > i) {
            byte[] first = ((Asn1)components.elementAt(i)).encode();
            // Masking with 0xdf clears the constructed bit 0x20, so a first byte of 0xA0 or 0x80
            // (context tag 0) counts as certs; for example, 0xA0 & 0xdf = 0x80.
            if ((first[0] & 0xdf) == 0x80) {
                certs = new CertificateSet(first);
                i++;
            }
        }
    }
    
    /**
     * null when the first element is absent or not tagged [0].
     */
    public CertificateSet getCertificateSet() {
        return certs;
    }
}
