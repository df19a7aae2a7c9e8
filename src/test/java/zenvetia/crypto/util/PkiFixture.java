package zenvetia.crypto.util;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.rules.ExternalResource;

import zenvetia.stub.ldap.PkiDirectory;
import zenvetia.stub.ocsp.OcspResponder;

/**
 * One PKI per test class (use as a @ClassRule): the in-memory directory on 127.0.0.1 with the root, CA,
 * OCSP server and user certificates and their CRLs, the OCSP responder stand-in (the revoked user's serial
 * revoked for keyCompromise) and an empty cache directory. Each fixture has its own organization name,
 * since CertValidUtil caches issuer certificates by DN for the whole JVM.
 */
public class PkiFixture extends ExternalResource {
	private static final AtomicInteger COUNT = new AtomicInteger();

	public PkiDirectory dir;
	public OcspResponder ocsp;
	public String cacheDir;

	@Override
	protected void before() throws Throwable {
		dir = new PkiDirectory(0, "Test" + COUNT.incrementAndGet());
		dir.start();
		ocsp = new OcspResponder(0, dir.getCaCert(), dir.getOcspCert(), dir.getOcspKey(), dir.getRootCert());
		ocsp.revoke(PkiDirectory.REVOKED_SERIAL, CRLReason.keyCompromise);
		ocsp.start();
		cacheDir = Files.createTempDirectory("pki").toString();
	}

	@Override
	protected void after() {
		ocsp.stop();
		dir.stop();
		deleteAll(new File(cacheDir));
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}

	public static CertUtil cu(X509Certificate cert) throws Exception {
		return new CertUtil(cert.getEncoded());
	}
}
