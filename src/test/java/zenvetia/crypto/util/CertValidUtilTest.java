package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;

/** J18: path building (issuers from the directory, cached under <dir>/ZenveTia/) and CertUtil.isValid. */
public class CertValidUtilTest {
	@ClassRule
	public static PkiFixture pki = new PkiFixture();

	@Test
	public void makeCertPath() throws Exception {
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
		assertNull(cvu.makeCertPath(PkiFixture.cu(pki.dir.getUserCert()), empty.getPath(), "127.0.0.1", 1));
		assertEquals("Error_0006", cvu.getErrorCode());
	}

	@Test
	public void isValid() throws Exception {
		CertUtil good = PkiFixture.cu(pki.dir.getUserCert());
		assertTrue(good.getErrorMsg(), good.isValid(true, pki.cacheDir));
		CertUtil revoked = PkiFixture.cu(pki.dir.getRevokedCert());
		assertFalse(revoked.isValid(true, pki.cacheDir));
	}

	@Test
	public void certificateFromDirectory() throws Exception {
		CertUtil cu = new CertUtil(pki.dir.dn("User"), "127.0.0.1", pki.dir.getPort());
		assertArrayEquals(pki.dir.getUserCert().getEncoded(), cu.getX509Certificate().getEncoded());
	}
}
