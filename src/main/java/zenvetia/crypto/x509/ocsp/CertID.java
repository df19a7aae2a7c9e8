/*
 * Builds or parses the identifier that names one certificate in an OCSP exchange: a hash
 * algorithm, hashes of the issuer's name and key, and the serial number. Both constructors store
 * the four values in fields and then add them as components in that same order, so a parsed CertID
 * re-encodes in the same layout as a built one.
 */
package zenvetia.crypto.x509.ocsp;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.MDUtil;
import zenvetia.crypto.x509.AlgorithmId;

public class CertID extends Sequence
{

    private AlgorithmId   	algoID;
    private byte[] 			issuerNameHash;
    private byte[] 			issuerKeyHash;
    private BigInteger 		certificateSerialNumber;


    /**
     * Throws on a null certificate before any work; the issuer key hash comes from the certificate
     * helper, while the name hash is computed here with a default MDUtil.
     */
    public CertID(CertUtil subjectCertUtil) throws Asn1Exception, Exception
    {
        MDUtil mu = null;
        if (subjectCertUtil == null)
            throw new Asn1Exception("SubjectCertUtil is NULL.  Init CertUtil...");

        algoID = new AlgorithmId("1.3.14.3.2.26");		// sha-1 just now..
        mu = new MDUtil();

    	certificateSerialNumber = subjectCertUtil.getSerialNumberBigInteger();
    	// The name hash covers the encoded issuer name, not its string form.
    	byte[] issuerNamebyte = subjectCertUtil.getIssuer().encode();
	 	mu.update(issuerNamebyte);
        issuerNameHash = mu.digest();
        
        issuerKeyHash = subjectCertUtil.getIssuerPublicKeySha1Hash();

        addComponent(algoID);
        addComponent(new OctetString(issuerNameHash));
        addComponent(new OctetString(issuerKeyHash));
        addComponent(new zenvetia.crypto.asn1.Integer(certificateSerialNumber));
    }


    /**
     * Expects a Sequence of at least four elements in the order built above; a wrong type at any
     * position throws ClassCastException.
     */
    public CertID(Asn1 asn) throws Asn1Exception
    {
        Sequence seq = (Sequence)asn;

        algoID = new AlgorithmId((Asn1)seq.getComponents().elementAt(0));
        issuerNameHash = ((OctetString)seq.getComponents().elementAt(1)).getBytes();
        issuerKeyHash = ((OctetString)seq.getComponents().elementAt(2)).getBytes();
        certificateSerialNumber = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(3)).getBigInteger();

        addComponent(algoID);
        addComponent(new OctetString(issuerNameHash));
        addComponent(new OctetString(issuerKeyHash));
        addComponent(new zenvetia.crypto.asn1.Integer(certificateSerialNumber));
    }


    public AlgorithmId getAlgorithmId()
    {
        return algoID;
    }


    public byte[] getIssuerNameHash()
    {
        return issuerNameHash;
    }


    public byte[] getIssuerKeyHash()
    {
        return issuerKeyHash;
    }


    public BigInteger getCertificateSerialNumber()
    {
        return certificateSerialNumber;
    }

}
