/*
 * Reads CRLs through CRLUtil. The fixture's CA CRL is used for the signature, issuer, key id,
 * revocation and date checks; CRLs signed here with the CA key are used for the reason code and
 * expiry cases. The class rule starts one PkiFixture for the whole class, and pki.dir supplies the
 * certificates, keys and CRL bytes. CRLUtil's dates are compared with the JDK's own X509CRL parse
 * of the same bytes.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.ClassRule;
import org.junit.Test;

import zenvetia.stub.ldap.PkiDirectory;

/** a CA's CRL read, verified and checked through CRLUtil. */
public class CRLUtilTest {
	@ClassRule
	public static PkiFixture pki = new PkiFixture();

	@Test
	public void verifyAndRevocation() throws Exception {
		CRLUtil crl = new CRLUtil(pki.dir.getCaCrl());
		assertTrue(crl.verify(pki.dir.getCaCert().getPublicKey()));
		// The root key did not sign the CA's CRL, so verify must return false rather than throw.
		assertFalse(crl.verify(pki.dir.getRootCert().getPublicKey()));
		assertTrue(crl.checkValidity());
		assertTrue(crl.isRevoked(pki.dir.getRevokedCert()));
		assertFalse(crl.isRevoked(pki.dir.getUserCert()));
		assertEquals(pki.dir.dn("Test CA"), crl.getIssuerX500Name().getName());
		// The CRL's authority key identifier must equal the subject key identifier that
		// BouncyCastle derives from the CA public key.
		assertArrayEquals(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pki.dir.getCaCert().getPublicKey())
				.getKeyIdentifier(), crl.getAuthorityKeyIdentifierObject().getKeyID());
	}

	/** the reason code is the value of the entry's reasonCode extension */
	@Test
	public void reasonCode() throws Exception {
		CRLUtil crl = new CRLUtil(pki.dir.getCaCrl());
		assertTrue(crl.isRevoked(pki.dir.getRevokedCert()));
		// The reason code is read after isRevoked has matched the entry; the fixture's revoked
		// certificate carries code 1.
		assertEquals("1", crl.getRevokedReasonCode());
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(pki.dir.getCaCert(), new Date());
		b.setNextUpdate(new Date(System.currentTimeMillis() + 3600000L));
		// In the CRLReason enumeration superseded has value 4, which getRevokedReasonCode must
		// return as the string "4".
		b.addCRLEntry(PkiDirectory.USER_SERIAL, new Date(), CRLReason.superseded);
		crl = new CRLUtil(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.dir.getCaKey())).getEncoded());
		assertTrue(crl.isRevoked(pki.dir.getUserCert()));
		assertEquals("4", crl.getRevokedReasonCode());
	}

	/** thisUpdate and nextUpdate as local time, yyyyMMddHHmmss */
	@Test
	public void dates() throws Exception {
		CRLUtil crl = new CRLUtil(pki.dir.getCaCrl());
		X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(pki.dir.getCaCrl()));
		SimpleDateFormat local = new SimpleDateFormat("yyyyMMddHHmmss");
		// The expected strings use the zone that TimeZoneResource gives for the default locale's
		// name.
		local.setTimeZone(TimeZone.getTimeZone(TimeZoneResource.getString(Locale.getDefault().toString())));
		assertEquals(local.format(jdk.getThisUpdate()), crl.getNotBefore());
		assertEquals(local.format(jdk.getNextUpdate()), crl.getNotAfter());
	}

	/** past nextUpdate, or (without nextUpdate) past thisUpdate, a CRL is no longer valid */
	@Test
	public void expired() throws Exception {
		long now = System.currentTimeMillis();
		// In milliseconds, 3600000 is one hour and 7200000 is two. The third case puts thisUpdate
		// an hour ahead, so a CRL that is not yet current is refused too.
		assertFalse(new CRLUtil(crl(now - 7200000L, now - 3600000L)).checkValidity());
		assertFalse(new CRLUtil(crl(now - 7200000L, 0)).checkValidity());
		assertFalse(new CRLUtil(crl(now + 3600000L, now + 7200000L)).checkValidity());
	}

	/**
	 * Builds a CRL with no entries, signed by the CA key, with an authority key identifier taken
	 * from the CA certificate; a nextUpdate of 0 leaves that field out.
	 */
	private static byte[] crl(long thisUpdate, long nextUpdate) throws Exception {
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(pki.dir.getCaCert(), new Date(thisUpdate));
		if (nextUpdate != 0)
			b.setNextUpdate(new Date(nextUpdate));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(pki.dir.getCaCert()));
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.dir.getCaKey())).getEncoded();
	}
}
