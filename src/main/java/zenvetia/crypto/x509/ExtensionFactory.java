package zenvetia.crypto.x509;

import java.security.cert.X509Certificate;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.crypto.x509.ext.BasicConstraints;
import zenvetia.crypto.x509.ext.CRLDistributionPoint;
import zenvetia.crypto.x509.ext.CRLNumber;
import zenvetia.crypto.x509.ext.CertificatePolicy;
import zenvetia.crypto.x509.ext.InhibitAnyPolicy;
import zenvetia.crypto.x509.ext.IssuerAltName;
import zenvetia.crypto.x509.ext.IssuingDistributionPoint;
import zenvetia.crypto.x509.ext.KeyUsage;
import zenvetia.crypto.x509.ext.NetscapeCertType;
import zenvetia.crypto.x509.ext.PolicyConstraints;
import zenvetia.crypto.x509.ext.SubjectAltName;
import zenvetia.crypto.x509.ext.SubjectKeyIdentifier;

/**
 * <p>Title: Extension Factory</p>
 * <p>Description: Class for Extension Factory.</p>
 */
public class ExtensionFactory {
	/**
	 * Extension decoding.
	 * @param encoded DER-coded Extension.
	 * @return Extension Object.
	 * @throws Asn1Exception Decoding Exception.
	 */
	public static Extension getExtension(byte[] encoded) throws Asn1Exception {
		// Decodes once as a plain Extension to read extnID; the matching subclass then decodes the
		// same bytes again. An unrecognised OID returns the plain Extension rather than failing.
		try {
			Extension parsedExtension = new Extension(encoded);

			// OIDs are compared as exact dotted strings. This overload maps CRLNumber,
			// IssuingDistributionPoint and PolicyConstraints but not InhibitAnyPolicy, and the
			// Object overload maps PolicyConstraints and InhibitAnyPolicy but not the first pair. The
			// same extension can therefore come back as different classes depending on the entry point.
			if (parsedExtension.getExtnID().equals("2.16.840.1.113730.1.1"))
				return new NetscapeCertType(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.19"))
				return new BasicConstraints(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.35"))
				return new AuthorityKeyIdentifier(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.14"))
				return new SubjectKeyIdentifier(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.15"))
				return new KeyUsage(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.18"))
				return new IssuerAltName(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.17"))
				return new SubjectAltName(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.32"))
				return new CertificatePolicy(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.31"))
				return new CRLDistributionPoint(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.20"))
				return new CRLNumber(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.28"))
				return new IssuingDistributionPoint(encoded);
			else if (parsedExtension.getExtnID().equals("2.5.29.36"))
				return new PolicyConstraints(Asn1.decode(encoded));
			return parsedExtension;
		} catch (Asn1Exception ae) {
			throw ae;
		}
	}

	/**
	 * Extension decoding.
	 * @param obj Parsed ASN.1 Extension object.
	 * @return Extension Object.
	 * @throws Asn1Exception Decoding Exception.
	 */
	public static Extension getExtension(Object obj) throws Asn1Exception {
		try {
			Extension parsedExtension = new Extension(obj);

			if (parsedExtension.getExtnID().equals("2.16.840.1.113730.1.1"))
				return new NetscapeCertType(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.19"))
				return new BasicConstraints(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.35"))
				return new AuthorityKeyIdentifier(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.14"))
				return new SubjectKeyIdentifier(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.15"))
				return new KeyUsage(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.18"))
				return new IssuerAltName(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.17"))
				return new SubjectAltName(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.32"))
				return new CertificatePolicy(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.31"))
				return new CRLDistributionPoint(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.36"))
				return new PolicyConstraints(obj);
			else if (parsedExtension.getExtnID().equals("2.5.29.54"))
				return new InhibitAnyPolicy(obj);
			return parsedExtension;
		} catch (Asn1Exception ae) {
			throw ae;
		}
	}

	/**
	 * Extension parsing by OID.
	 * @param oid The OID of Extension.
	 * @param cert X509Certificate Object.
	 * @return Extension Object.
	 * @throws Asn1Exception Decoding Exception.
	 */
	public static Extension getExtension(String oid, X509Certificate cert) throws Asn1Exception {
		// getExtensionValue returns the DER OCTET STRING holding extnValue, or null when the
		// certificate lacks the extension. That null is passed on to the caller.
		byte[] encoded = cert.getExtensionValue(oid);
		if (encoded == null)
			return null;

		// Rebuilds the extension as SEQUENCE { extnID, critical, extnValue } so the byte[] overload can
		// dispatch it. The critical BOOLEAN is included only where the certificate marks it critical.
		Sequence seq = new Sequence();
		try {
			seq.addComponent(new Oid(oid));
			if (cert.getCriticalExtensionOIDs() != null && cert.getCriticalExtensionOIDs().contains(oid))
				seq.addComponent(new zenvetia.crypto.asn1.Boolean(1));
			seq.addComponent(Asn1.decode(encoded));
		} catch (Asn1Exception e) {
			// A decoding failure here also returns null, so it cannot be told apart from an absent
			// extension. Failures in the final dispatch still throw.
			e.printStackTrace();
			return null;
		}
		return getExtension(seq.encode());
	}
}
