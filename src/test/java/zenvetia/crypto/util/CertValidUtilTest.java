/*
 * Checks CertValidUtil path building against the PkiFixture directory and cache folder, and
 * CertUtil.isValid on a good and a revoked certificate. makeCertPath walks from a certificate to
 * its root. It takes each issuer from the static certMap memory cache, from saved .der files, or
 * from the directory server. The issuers it fetches are saved as files, which the first test
 * counts. certMap is shared by every test in the JVM, so tests clear it or seed it directly to
 * control where issuers come from. On failure makeCertPath returns null and leaves a code in
 * getErrorCode.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.ClassRule;
import org.junit.Test;

/** path building (issuers from the directory, cached under <dir>/ZenveTia/) and CertUtil.isValid. */
public class CertValidUtilTest {
	@ClassRule
	public static PkiFixture pki = new PkiFixture();

	@Test
	public void makeCertPath() throws Exception {
		// The path lists the user certificate first, then the CA, then the root.
		ArrayList path = new CertValidUtil().makeCertPath(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir, null, -1);
		assertNotNull(path);
		assertEquals(3, path.size());
		assertEquals(pki.dir.dn("User"), ((CertUtil) path.get(0)).getSubjectDN());
		assertArrayEquals(pki.dir.getCaCert().getEncoded(), ((CertUtil) path.get(1)).getX509Certificate().getEncoded());
		assertArrayEquals(pki.dir.getRootCert().getEncoded(), ((CertUtil) path.get(2)).getX509Certificate().getEncoded());

		// the issuers were saved in the cache directory: with the memory cache cleared and no
		// directory server to ask (port 1), the path is built from the files
		assertEquals(2, new File(pki.cacheDir, "ZenveTia").list((d, name) -> name.endsWith(".der")).length);
		CertValidUtil.certMap.clear();
		assertNotNull(new CertValidUtil().makeCertPath(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir, "127.0.0.1", 1));

		// neither in the cache nor reachable
		CertValidUtil.certMap.clear();
		CertValidUtil cvu = new CertValidUtil();
		File empty = new File(pki.cacheDir, "empty");
		empty.mkdir();
		// With the memory cache cleared, an empty cache folder and port 1, no source has the
		// issuer, so the result is null and the code is Error_0006.
		assertNull(cvu.makeCertPath(PkiFixture.cu(pki.dir.getUserCert()), empty.getPath(), "127.0.0.1", 1));
		assertEquals("Error_0006", cvu.getErrorCode());
	}

	/** a certificate of dn under issuer, signed by key, with the CA's CRL DP and an AKI of akiKey (none if null) */
	private static CertUtil cert(String dn, String issuer, KeyPair key, PublicKey akiKey) throws Exception {
		// Validity runs from one minute ago to one hour ahead; the CRL distribution point comes
		// from the fixture's directory.
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Principal(issuer), BigInteger.valueOf(99),
				new Date(now - 60000L), new Date(now + 3600000L), new X500Principal(dn), key.getPublic());
		if (akiKey != null)
			b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(akiKey));
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
				new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier,
						pki.dir.dpUrl("CRL1", "certificateRevocationList")))), null, null) }));
		return new CertUtil(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded());
	}

	/** a self-signed root without AKI (cached as an issuer) makes a path */
	@Test
	public void rootWithoutAki() throws Exception {
		String dn = pki.dir.dn("No AKI Root");
		CertUtil root = cert(dn, dn, CertUtilTest.rsa(), null);
		MDUtil md = new MDUtil();
		md.update(dn.getBytes());
		// Seeds the memory cache with the root under the hex of the MDUtil digest of the DN
		// string's bytes, so the issuer lookup finds it without any directory.
		CertValidUtil.certMap.put(KicaUtil.toHexString(md.digest()), root.getX509Certificate().getEncoded());
		ArrayList path = new CertValidUtil().makeCertPath(root, pki.cacheDir, null, -1);
		assertNotNull(path);
		// Two entries: the root, and the issuer found under its own DN, which is the root again.
		assertEquals(2, path.size());
	}

	/** a chain fault gives its own error code */
	@Test
	public void chainErrorCode() throws Exception {
		// The certificate names Test CA as issuer but is signed with a fresh key and carries an
		// AKI for another fresh key, so no issuer checks out.
		CertUtil cu = cert(pki.dir.dn("Stray"), pki.dir.dn("Test CA"), CertUtilTest.rsa(), CertUtilTest.rsa().getPublic());
		CertValidUtil cvu = new CertValidUtil();
		assertNull(cvu.makeCertPath(cu, pki.cacheDir, null, -1));
		// A broken chain gives Error_00234, which differs from the Error_0006 returned when no
		// issuer can be found.
		assertEquals("Error_00234", cvu.getErrorCode());
	}

	@Test
	public void isValid() throws Exception {
		CertUtil good = PkiFixture.cu(pki.dir.getUserCert());
		// The error message is passed as the assertion message, so a failure shows why the
		// certificate was refused.
		assertTrue(good.getErrorMsg(), good.isValid(true, pki.cacheDir));
		CertUtil revoked = PkiFixture.cu(pki.dir.getRevokedCert());
		// The fixture's CA CRL lists this certificate, so isValid must return false.
		assertFalse(revoked.isValid(true, pki.cacheDir));
	}

	@Test
	public void certificateFromDirectory() throws Exception {
		// This constructor fetches the certificate for the DN from the directory server on the
		// fixture's port.
		CertUtil cu = new CertUtil(pki.dir.dn("User"), "127.0.0.1", pki.dir.getPort());
		assertArrayEquals(pki.dir.getUserCert().getEncoded(), cu.getX509Certificate().getEncoded());
	}
}
