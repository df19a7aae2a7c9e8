/*
 * Wraps one DER revokedCertificates entry in the platform's X509CRLEntry interface. The
 * constructor builds a RevokedCertificate once, and every getter reads from it. When the entry has
 * no crlEntryExtensions, the extension getters return null rather than an empty set.
 */
package zenvetia.crypto.x509;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * <p>Title: X509CRLEntryImpl</p>
 * <p>Description: One revokedCertificates entry of a CRL, read through RevokedCertificate.</p>
 */
public class X509CRLEntryImpl extends X509CRLEntry {
	private RevokedCertificate revCert;

	/**
	 * @param encoded DER-encoded revoked certificate entry
	 */
	public X509CRLEntryImpl(byte[] encoded) {
		revCert = new RevokedCertificate(encoded);
	}

	public BigInteger getSerialNumber() {
		return revCert.getSerialNumber();
	}

	public Date getRevocationDate() {
		// The entry keeps its revocation time as an ASN.1 time object, and getDate() turns it into
		// a java.util.Date.
		return revCert.getRevocationDate().getDate();
	}

	public byte[] getEncoded() throws CRLException {
		return revCert.encode();
	}

	public boolean hasExtensions() {
		// An entry counts as having extensions exactly when RevokedCertificate holds a non-null
		// extension list.
		return revCert.getCrlExtns() != null;
	}

	public String toString() {
		return "Serial Number: " + getSerialNumber() + "\nRevocation Date: " + getRevocationDate();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}

	public Set getCriticalExtensionOIDs() {
		if (revCert.getCrlExtns() == null)
			return null;
		return revCert.getCrlExtns().getCriticalOIDs();
	}

	public Set getNonCriticalExtensionOIDs() {
		if (revCert.getCrlExtns() == null)
			return null;
		return revCert.getCrlExtns().getNonCriticalOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		if (revCert.getCrlExtns() == null)
			return null;
		return revCert.getCrlExtns().getValue(oid);
	}
}
