/*
 * Parses a DER certificate with the platform's X.509 CertificateFactory and keeps the result as a
 * delegate. Almost every method forwards to that delegate, including validity, signature, key,
 * extension and encoding queries. Issuer and subject are the exceptions: they are rebuilt once in
 * the constructor from the principals' DER encodings into SGX500Name. As a result,
 * getIssuerDN().getName() gives the "cn=...,c=KR" form, and equality is by DER bytes.
 */
package zenvetia.crypto.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1Exception;

/**
 * <p>Title: X509CertImpl</p>
 * <p>Description: X.509 certificate parsed by the JDK's CertificateFactory. Issuer and subject
 * are given as SGX500Name, so getName() keeps the form "cn=...,ou=...,o=...,c=KR".</p>
 */
public class X509CertImpl extends X509Certificate {
	/**
	 * Platform certificate that answers every query except the two DN getters.
	 */
	private X509Certificate cert;
	private SGX500Name issuer;
	private SGX500Name subject;

	/**
	 * @param encoded DER-encoded certificate
	 * @throws CertificateException the bytes are no certificate
	 */
	public X509CertImpl(byte[] encoded) throws CertificateException {
		// Bytes that are not a certificate make generateCertificate throw a CertificateException,
		// which passes straight to the caller.
		cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
		try {
			// getEncoded() of an X500Principal is the DER Name SEQUENCE. SGX500Name decodes it
			// into RDNs in encoding order, so c comes first and getName() reverses it.
			issuer = new SGX500Name(cert.getIssuerX500Principal().getEncoded());
			subject = new SGX500Name(cert.getSubjectX500Principal().getEncoded());
		} catch (Asn1Exception e) {
			// CertificateParsingException is a CertificateException, so the constructor fails with
			// one exception type whether the certificate or a name cannot be read.
			throw new CertificateParsingException(e.getMessage());
		}
	}

	public Principal getIssuerDN() {
		// Returning SGX500Name gives callers its getName() form and byte-wise equals, not the
		// platform Principal's string.
		return issuer;
	}

	public Principal getSubjectDN() {
		return subject;
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		// Checks against the current time; checkValidity(Date) checks a chosen instant.
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		// Forwarded as is, so the platform's value for certificates without a CA basicConstraints
		// applies.
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		// Returns the DER bytes the delegate was parsed from.
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public String toString() {
		return cert.toString();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}
}
