package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.ClassRule;
import org.junit.Test;

import netscape.ldap.LDAPException;

/** certificates and CRLs fetched from the directory (the in-memory server on 127.0.0.1). */
public class LDAPUtilTest {
	@ClassRule
	public static PkiFixture pki = new PkiFixture();

	@Test
	public void fetchCertificatesAndCrls() throws Exception {
		LDAPUtil ldap = new LDAPUtil("127.0.0.1", pki.dir.getPort());
		try {
			assertArrayEquals(pki.dir.getUserCert().getEncoded(), ldap.getCertFromDS(pki.dir.dn("User")));
			assertArrayEquals(pki.dir.getCaCert().getEncoded(), ldap.getCaCertFromDS(pki.dir.dn("Test CA")));
			assertArrayEquals(pki.dir.getCaCrl(), ldap.getCRLFromDS(pki.dir.dn("CRL1")));
			assertArrayEquals(pki.dir.getArl(), ldap.getARLFromDS(pki.dir.dn("ARL1")));
			assertArrayEquals(pki.dir.getRootCert().getEncoded(), ldap.getLDAPAttributeValue(pki.dir.dn("Root CA"),
					"(objectclass=*)", new String[] { "usercertificate;binary", "cacertificate;binary" }));
			// key usage selects the certificate: the user's is a signing one, not a key-management one
			assertArrayEquals(pki.dir.getUserCert().getEncoded(), ldap.getCertFromDS(pki.dir.dn("User"), LDAPUtil.SIGNCERT));
			try {
				ldap.getCertFromDS(pki.dir.dn("User"), LDAPUtil.KMCERT);
				fail("a signing certificate returned as a key-management one");
			} catch (IllegalStateException expected) {
			}
		} finally {
			ldap.disconnect();
		}
	}

	/** the URI constructor takes host, port and the entry from a CRL distribution point */
	@Test
	public void fetchFromDistributionPoint() throws Exception {
		LDAPUtil ldap = new LDAPUtil(pki.dir.dpUrl("CRL1", "certificateRevocationList"));
		try {
			assertEquals(pki.dir.dn("CRL1"), ldap.getCrlDP());
			assertEquals(pki.dir.getPort(), ldap.getPort());
			assertArrayEquals(pki.dir.getCaCrl(), ldap.getCRLFromDS(null));
		} finally {
			ldap.disconnect();
		}
	}

	@Test
	public void missingEntryOrValue() throws Exception {
		LDAPUtil ldap = new LDAPUtil("127.0.0.1", pki.dir.getPort());
		try {
			try {
				ldap.getCRLFromDS(pki.dir.dn("No Such Entry"));
				fail("an unknown DN gave a CRL");
			} catch (LDAPException expected) {
				assertEquals(LDAPException.NO_SUCH_OBJECT, expected.getLDAPResultCode());
			}
			// the entry exists but holds no such value
			assertNull(ldap.getARLFromDS(pki.dir.dn("CRL1")));
			try {
				ldap.getCertFromDS(pki.dir.dn("Test CA"));
				fail("a CA entry gave a user certificate");
			} catch (IllegalStateException expected) {
			}
		} finally {
			ldap.disconnect();
		}
	}
}
