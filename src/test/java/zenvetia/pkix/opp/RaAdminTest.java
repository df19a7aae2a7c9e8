/*
 * Starts one RaServer on a free loopback port for the whole class, with one operator whose
 * self-signed certificate and key are written to a temporary folder as DER, raw PKCS#8 and
 * password-encrypted PKCS#8. Each test logs in its own RaAdmin and drives register, status, key
 * recovery, reissue, revoke and restore requests, checking result arrays and error messages.
 * Server state is shared across tests, so each test uses its own DNs and user ids to avoid
 * "already registered" clashes.
 */
package zenvetia.pkix.opp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.FileUtil;
import zenvetia.provider.rsa.RSAPrivateCrtKey;
import zenvetia.stub.ra.RaServer;

/** RaAdmin against the CA/RA stand-in on loopback (login, register, key recovery, reissue, status, revoke, restore). */
public class RaAdminTest {

	static final String HOST = "127.0.0.1";
	/**
	 * The operator is registered under this suffix, and every user DN in the tests ends with it.
	 */
	static final String SUFFIX = "ou=RA,o=Example,c=KR";
	static final String POLICY = "grade1";
	static final String PASSWORD = "operator-pw1";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static RaServer server;
	static KeyPair opKeys;
	static String certFile, keyFile, encKeyFile;
	/**
	 * Incremented on every cert call, so each certificate in the run has its own serial, starting
	 * at 100.
	 */
	static int serial = 100;

	/**
	 * The issuer name is always "cn=Test CA" under SUFFIX, whatever key signs, and the certificate
	 * is valid from one minute ago for a year.
	 */
	static X509Certificate cert(String dn, PublicKey pub, PrivateKey signer) throws Exception {
		X500Principal name = new X500Principal(dn);
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				new X500Principal("cn=Test CA," + SUFFIX), BigInteger.valueOf(serial++), new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L * 365), name, pub)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * Files go into the class-wide temporary folder, and the same name overwrites; the path is
	 * returned for RaAdmin's file-based login.
	 */
	static String write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		opKeys = rsa();
		// The operator certificate is signed with its own key.
		X509Certificate opCert = cert("cn=operator01," + SUFFIX, opKeys.getPublic(), opKeys.getPrivate());
		certFile = write("op.der", opCert.getEncoded());
		// getEncoded gives the unencrypted PKCS#8 form, used by the plain login.
		keyFile = write("op.key", opKeys.getPrivate().getEncoded());
		// PKCS#8 EncryptedPrivateKeyInfo, pbeWithMD5AndDES-CBC
		Cipher pbe = Cipher.getInstance("PBEWithMD5AndDES");
		// The PBE key comes from PASSWORD, with an 8-byte salt and 1024 iterations.
		pbe.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(PASSWORD.toCharArray())),
				new PBEParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 1024));
		byte[] enc = pbe.doFinal(opKeys.getPrivate().getEncoded());
		// The cipher's parameters carry the salt and iteration count, so EncryptedPrivateKeyInfo
		// records what decryption needs.
		AlgorithmParameters params = pbe.getParameters();
		encKeyFile = write("op.p8e", new EncryptedPrivateKeyInfo(params, enc).getEncoded());

		// Port 0 lets the server choose a free port, which the tests read back through getPort.
		server = new RaServer(0);
		server.setCharset("UTF-8");
		// The operator is known to the server only by this certificate, so a login with any other
		// certificate is rejected.
		server.addOperator(opCert, "op01", "100 Category", "200 Corporation", "300 Branch", SUFFIX, "f");
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Fails the calling test at once if the raw-key login does not succeed.
	 */
	static RaAdmin login() {
		RaAdmin admin = new RaAdmin();
		assertTrue(admin.login(HOST, server.getPort(), keyFile, certFile));
		return admin;
	}

	/**
	 * All contact fields are fixed; only the name, id and SSN vary, and the alternative id is
	 * derived from the user id.
	 */
	static boolean register(RaAdmin admin, String name, String id, String ssn) {
		return admin.regNewUser(POLICY, name, id, ssn, "user@mail.example", "0200000000", "0100000000", "0200000001",
				"12345", "Example street 1", "Example Co", "alt-" + id, "1.2.410.200004.5.2.1.1", "issue-pw");
	}

	@Test
	public void loginWithRawOrEncryptedKey() throws Exception {
		RaAdmin admin = login();
		admin.logout();

		RaAdmin enc = new RaAdmin();
		// The encrypted-key login runs with setIslittle2Big(true).
		enc.setIslittle2Big(true);
		// The password travels through CipherUtil.envEncrypt rather than in plain text, and the
		// key file is the encrypted PKCS#8.
		assertTrue(enc.login(HOST, server.getPort(), encKeyFile, CipherUtil.envEncrypt(PASSWORD), certFile));
		// A lookup for an unknown DN shows that the session works: it returns false with a server
		// error starting "no such user".
		assertFalse(enc.getUserStatus("x", "cn=nobody," + SUFFIX, "1"));
		assertTrue(enc.getErrMsg().startsWith("no such user"));
		enc.logout();
	}

	@Test
	public void loginWithUnknownCertificateFails() throws Exception {
		KeyPair other = rsa();
		String otherCert = write("other.der", cert("cn=stranger," + SUFFIX, other.getPublic(), other.getPrivate()).getEncoded());
		String otherKey = write("other.key", other.getPrivate().getEncoded());
		RaAdmin admin = new RaAdmin();
		// An unregistered certificate returns false with RaAdmin's fixed login-failure message.
		assertFalse(admin.login(HOST, server.getPort(), otherKey, otherCert));
		assertEquals("CA서버로 로그인을 할 수 없습니다.", admin.getErrMsg());

		// a wrong password for the encrypted key stops before the server is asked
		RaAdmin wrong = new RaAdmin();
		assertFalse(wrong.login(HOST, server.getPort(), encKeyFile, CipherUtil.envEncrypt("not-the-password"), certFile));
		// Only a non-null message is checked, not its text.
		assertNotNull(wrong.getErrMsg());
	}

	@Test
	public void failedSecondLoginLogsOut() throws Exception {
		KeyPair other = rsa();
		String otherCert = write("other2.der", cert("cn=stranger2," + SUFFIX, other.getPublic(), other.getPrivate()).getEncoded());
		String otherKey = write("other2.key", other.getPrivate().getEncoded());
		RaAdmin admin = login();
		// A failed second login on an admin that is already logged in leaves it logged out, as the
		// not-logged-in error on the next request shows.
		assertFalse(admin.login(HOST, server.getPort(), otherKey, otherCert));
		assertFalse(register(admin, "Kang", "user31", "8001011234560"));
		assertEquals("CA서버에 로그인이 되어 있지 않습니다.", admin.getErrMsg());
	}

	@Test
	public void registerAndLookUp() throws Exception {
		RaAdmin admin = new RaAdmin();
		// The data encoding is set to UTF-8 before login, matching the server's charset, so the
		// non-ASCII name survives the round trip.
		admin.setDataEncoding("UTF-8");
		assertTrue(admin.login(HOST, server.getPort(), keyFile, certFile));
		String dn = "cn=홍길동," + SUFFIX;
		assertTrue(admin.getErrMsg(), register(admin, "홍길동", "user01", "8001011234560"));
		// In the result, index 3 holds the DN and index 4 the SSN; indexes 0 and 1 are matched
		// against the status fields below.
		String[] reg = admin.getNewUserResult();
		assertEquals(dn, reg[3]);
		assertEquals("8001011234560", reg[4]);

		assertTrue(admin.getErrMsg(), admin.getUserStatus("user01", dn, "8001011234560"));
		// The status check passes only when id, DN and SSN all match; a different SSN gives false.
		assertFalse(admin.getUserStatus("user01", dn, "9002022345679"));

		assertTrue(admin.userCertStatus(dn));
		// The status puts reg[1] at index 1 and reg[0] at index 2, the reverse of the registration
		// order.
		String[] st = admin.getCertStatusResult();
		assertEquals("registered", st[0]);
		assertEquals(reg[1], st[1]);
		assertEquals(reg[0], st[2]);
		// The EX form adds the name at index 4 and the policy at index 5, and index 7 must sort
		// after index 6 as a string.
		assertTrue(admin.userCertStatusEX(dn));
		st = admin.getCertStatusResult();
		assertEquals("홍길동", st[4]);
		assertEquals(POLICY, st[5]);
		assertTrue(st[7].compareTo(st[6]) > 0);

		// the same DN again is refused by the server; a bad SSN by the client
		assertFalse(register(admin, "홍길동", "user01", "8001011234560"));
		assertTrue(admin.getErrMsg().startsWith("user already registered"));
		assertFalse(register(admin, "Kim", "user02", "8001011234561"));
		assertTrue(admin.getErrMsg().startsWith("잘못된 주민등록번호"));

		// foreign and business numbers; the 12-argument form, and the one with a challenge
		assertTrue(admin.getErrMsg(), admin.regNewUser(POLICY, "Lee", "user03", "8001015123469", "e", "p", "c", "f", "z", "a", "co", "alt"));
		assertTrue(admin.getErrMsg(), admin.regNewUser(POLICY, "Biz", "user04", "1234567891", "e", "p", "c", "f", "z", "a", "co", "alt",
				"1.2.410.200004.5.2.1.1", "pw", "secret"));
		assertTrue(admin.getUserStatus("user04", "cn=Biz," + SUFFIX, "1234567891"));
		admin.logout();
	}

	@Test
	public void registerSendsPolicyOid() throws Exception {
		RaAdmin admin = login();
		assertTrue(admin.getErrMsg(), register(admin, "Yoon", "user05", "8505051234562"));
		// The 13-argument form carries a different policy OID from the one register sends.
		assertTrue(admin.getErrMsg(), admin.regNewUser(POLICY, "Jang", "user06", "1234567891", "e", "p", "c", "f", "z", "a", "co", "alt", "1.2.410.200004.5.2.1.2"));
		admin.logout();
		// A raw SessionInfo logs in with the same key and certificate to read the stored records
		// directly.
		SessionInfo s = new SessionInfo(HOST, server.getPort());
		assertTrue(s.login(new RSAPrivateCrtKey(FileUtil.readBytesFromFileName(keyFile)), new CertUtil(certFile).getX509Certificate()));
		String[] names = { "Yoon", "Jang" }, oids = { "1.2.410.200004.5.2.1.1", "1.2.410.200004.5.2.1.2" };
		for (int i = 0; i < 2; i++) {
			// Operation 39 takes a DN ending in "$"; the reply is "$"-separated, and field 22 must
			// hold the policy OID sent at registration.
			assertTrue(s.getErrMsg(), s.doOperation((byte) 39, "cn=" + names[i] + "," + SUFFIX + "$"));
			assertEquals(oids[i], s.getData().split("\\$")[22]);
		}
		s.logout();
	}

	@Test
	public void keyRecoveryAndReissue() throws Exception {
		RaAdmin admin = login();
		String dn = "cn=Park," + SUFFIX;
		assertTrue(admin.getErrMsg(), register(admin, "Park", "user11", "9002022345679"));
		String[] reg = admin.getNewUserResult();

		// Key recovery issues values at indexes 0 and 1 that differ from the registration's, and
		// sets the status to keyrecovery with the new index-1 value.
		assertTrue(admin.getErrMsg(), admin.regUserKeyRec("user11", dn, "9002022345679"));
		String[] rec = admin.getUserKeyRecResult();
		assertNotEquals(reg[0], rec[0]);
		assertNotEquals(reg[1], rec[1]);
		assertEquals(dn, rec[3]);
		assertTrue(admin.userCertStatus(dn));
		assertEquals("keyrecovery", admin.getCertStatusResult()[0]);
		assertEquals(rec[1], admin.getCertStatusResult()[1]);

		assertTrue(admin.getErrMsg(), admin.regUserReIssue("user11", dn, "9002022345679"));
		// The reissue result is read through getUserKeyRecResult, and its index 0 must differ from
		// the recovery's.
		String[] re = admin.getUserKeyRecResult();
		assertNotEquals(rec[0], re[0]);
		assertTrue(admin.userCertStatus(dn));
		assertEquals("reissue", admin.getCertStatusResult()[0]);

		// A reissue with an SSN that differs from the registered one is refused with the mismatch
		// message.
		assertFalse(admin.regUserReIssue("user11", dn, "8001011234560"));
		assertTrue(admin.getErrMsg().startsWith("주민(사업자)등록번호가 동일하지 않습니다."));
		admin.logout();
	}

	@Test
	public void revokeAndRestore() throws Exception {
		RaAdmin admin = login();
		String dn = "cn=Choi," + SUFFIX;
		assertTrue(admin.getErrMsg(), register(admin, "Choi", "user21", "7503151456786"));
		KeyPair userKeys = rsa();
		// The user certificate is signed with the operator's key under the Test CA name and handed
		// to the server, so the server can find it by serial for revoke and restore.
		X509Certificate userCert = cert(dn, userKeys.getPublic(), opKeys.getPrivate());
		server.addCertificate(userCert);
		String sn = userCert.getSerialNumber().toString();

		// An in-memory LDAP directory with schema checks off holds the user entry and its
		// userCertificate;binary, and userRev is pointed at its host and port.
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=Example,c=KR");
		cfg.setSchema(null);
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
		ldap.add(new Entry("o=Example,c=KR", new Attribute("objectClass", "organization"), new Attribute("o", "Example")));
		ldap.add(new Entry(SUFFIX, new Attribute("objectClass", "organizationalUnit"), new Attribute("ou", "RA")));
		ldap.add(new Entry(dn, new Attribute("objectClass", "inetOrgPerson"), new Attribute("cn", "Choi"), new Attribute("sn", "Choi"),
				new Attribute("userCertificate;binary", userCert.getEncoded())));
		ldap.startListening();
		try {
			int port = ldap.getListenPort();
			// Reason 8 is refused; reason 7 succeeds and leaves the certificate on hold.
			assertFalse(admin.userRev(dn, 8, HOST, port));
			assertTrue(admin.getErrMsg(), admin.userRev(dn, 7, HOST, port));
			assertTrue(admin.userCertStatus(dn));
			assertEquals("hold", admin.getCertStatusResult()[0]);

			// userRecov restores by serial number, and userRecovery below restores by DN; both
			// return the status to issued.
			assertTrue(admin.getErrMsg(), admin.userRecov(sn));
			assertTrue(admin.userCertStatus(dn));
			assertEquals("issued", admin.getCertStatusResult()[0]);

			assertTrue(admin.getErrMsg(), admin.userRev(dn, 7, HOST, port));
			assertTrue(admin.getErrMsg(), admin.userRecovery(dn));
			assertTrue(admin.userCertStatusEX(dn));
			assertEquals("issued", admin.getCertStatusResult()[0]);

			// A restore of a certificate that is not on hold fails, with the DN in the message.
			assertFalse(admin.userRecovery(dn));
			assertEquals("user is not on hold " + dn, admin.getErrMsg());
		} finally {
			// Runs even when an assertion fails, so the LDAP listener is shut down and the session
			// closed.
			ldap.shutDown(true);
			admin.logout();
		}
	}
}
