/*
 * The tests read CRLs built with Bouncy Castle's X509v2CRLBuilder, or built by X509CRLImpl itself,
 * through X509CRLImpl and compare its answers with the JDK's X509CRL parse of the same bytes.
 * crl(ca) is the shared fixture, and its issuer name and keys come from X509CertImplTest, so user
 * certificates from that class match its issuer. The tests that sign or verify through X509CRLImpl
 * first register the ZenveTia provider.
 */
package zenvetia.crypto.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;

/** reading, checking and verifying a CRL through X509CRLImpl. */
public class X509CRLImplTest {

	/**
	 * Cut to whole seconds because the CRL's time fields carry no milliseconds; otherwise the Date
	 * equality checks on thisUpdate and nextUpdate would fail. For example, 12345 ms becomes 12000
	 * ms.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	/**
	 * One hour before NOW; NEXT_UPDATE below is seven days after it.
	 */
	private static final Date THIS_UPDATE = new Date(NOW - 3600000L);
	private static final Date NEXT_UPDATE = new Date(NOW + 7 * 86400000L);

	/** a CRL of ca revoking serials 1001 and 1003, with CRL number 5 and the authority key identifier */
	private static byte[] crl(KeyPair ca) throws Exception {
		X509v2CRLBuilder b = new X509v2CRLBuilder(X509CertImplTest.caName(), THIS_UPDATE);
		b.setNextUpdate(NEXT_UPDATE);
		b.addCRLEntry(BigInteger.valueOf(1001), THIS_UPDATE, CRLReason.keyCompromise);
		b.addCRLEntry(BigInteger.valueOf(1003), THIS_UPDATE, CRLReason.superseded);
		// The CRL number 5 is what readCrl later expects in the extension's toString output.
		b.addExtension(org.bouncycastle.asn1.x509.Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(5)));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.getPublic()));
		// The CRL is signed with the ca key, so the issuer's public key verifies it in verifyCrl.
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
	}

	@Test
	public void readCrl() throws Exception {
		KeyPair ca = X509CertImplTest.rsa();
		byte[] der = crl(ca);
		X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
		X509CRLImpl crl = new X509CRLImpl(der);

		assertEquals(X509CertImplTest.CA_DN, crl.getIssuerDN().getName());
		assertEquals(THIS_UPDATE, crl.getThisUpdate());
		assertEquals(NEXT_UPDATE, crl.getNextUpdate());
		// getEncoded must give back exactly the parsed bytes and not a re-encoding.
		assertArrayEquals(der, crl.getEncoded());

		KeyPair user = X509CertImplTest.rsa();
		// Both user certificates share the same issuer and differ only in serial, so the isRevoked
		// result depends only on whether that serial is listed.
		assertTrue(crl.isRevoked(X509CertImplTest.userCert(ca, user, BigInteger.valueOf(1001))));
		assertFalse(crl.isRevoked(X509CertImplTest.userCert(ca, user, BigInteger.valueOf(1002))));

		Extension number = crl.getExtension("2.5.29.20");
		assertTrue(number instanceof zenvetia.crypto.x509.ext.CRLNumber);
		assertEquals("CRLNumber extension:\n\t5\n", number.toString());
		// The raw extension value, an OCTET STRING around the extnValue, must be byte-identical to
		// what the JDK returns.
		assertArrayEquals(jdk.getExtensionValue("2.5.29.20"), crl.getExtensionValue("2.5.29.20"));
		assertArrayEquals(new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.getPublic()).getKeyIdentifier(),
				((AuthorityKeyIdentifier) crl.getExtension("2.5.29.35")).getKeyID());
		// The fixture adds both extensions as non-critical, so the CRL number must appear in this
		// set.
		assertTrue(crl.getNonCriticalExtensionOIDs().contains("2.5.29.20"));
	}

	/** the revoked entries of a parsed CRL, as the JDK reads them */
	@Test
	public void revokedEntries() throws Exception {
		byte[] der = crl(X509CertImplTest.rsa());
		X509CRLImpl crl = new X509CRLImpl(der);
		// The fixture lists two entries, so both readers should report the same count.
		assertEquals(jdk(der).getRevokedCertificates().size(), crl.getRevokedCertificates().size());
		assertEquals(BigInteger.valueOf(1003), crl.getRevokedCertificate(BigInteger.valueOf(1003)).getSerialNumber());
		// A serial that is not listed gives null rather than an exception.
		assertNull(crl.getRevokedCertificate(BigInteger.valueOf(1002)));
	}

	/** a CRL built and signed here knows the revocations it lists */
	@Test
	public void builtCrl() throws Exception {
		// The provider is registered before X509CRLImpl signs with the private key.
		ZenveTia.addProvider();
		KeyPair ca = X509CertImplTest.rsa();
		Set revoked = new HashSet();
		revoked.add(new RevokedCertificate(BigInteger.valueOf(1001), new UTCTime(-1), null));
		// The built CRL lists one entry, serial 1001, which matches the serial of the user
		// certificate below.
		X509CRLImpl crl = new X509CRLImpl("SHA256withRSA", new SGX500Name(X509CertImplTest.CA_DN), new UTCTime(-1),
				new UTCTime(24), revoked, null, ca.getPrivate());
		X509Certificate cert = X509CertImplTest.userCert(ca, X509CertImplTest.rsa(), BigInteger.valueOf(1001));
		// The JDK reads the bytes that X509CRLImpl built, which checks the encoding on its own
		// terms; isRevoked on X509CRLImpl checks its in-memory state.
		assertTrue(jdk(crl.getEncoded()).isRevoked(cert));
		assertTrue(crl.isRevoked(cert));
	}

	/** a CRL without entries and extensions, as openssl ca -gencrl writes it */
	@Test
	public void emptyCrl() throws Exception {
		KeyPair ca = X509CertImplTest.rsa();
		X509v2CRLBuilder b = new X509v2CRLBuilder(X509CertImplTest.caName(), THIS_UPDATE);
		b.setNextUpdate(NEXT_UPDATE);
		X509CRLImpl crl = new X509CRLImpl(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded());
		// A CRL with no revokedCertificates field still yields an empty collection and not null,
		// and nextUpdate is still read.
		assertTrue(crl.getRevokedCertificates().isEmpty());
		assertEquals(NEXT_UPDATE, crl.getNextUpdate());
	}

	private static X509CRL jdk(byte[] der) throws Exception {
		return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
	}

	/** the issuer's key verifies the CRL; another key is refused */
	@Test
	public void verifyCrl() throws Exception {
		ZenveTia.addProvider();
		KeyPair ca = X509CertImplTest.rsa();
		X509CRLImpl crl = new X509CRLImpl(crl(ca));

		// Returning normally means the signature checked out; the next call with an unrelated key
		// must throw SignatureException, and any other exception type fails the test.
		crl.verify(ca.getPublic());
		try {
			crl.verify(X509CertImplTest.rsa().getPublic());
			fail("CRL verified with another key");
		} catch (SignatureException expected) {
		}
	}
}
