/*
 * Runs TSPUtil and the low-level TSP classes against a TsaServer that a test creates, listening by
 * socket and by HTTP. One server is started for the whole class, with a self-signed RSA
 * certificate marked critical for time stamping, and every test shares it. Tokens are requested in
 * both modes, their imprints and times are compared with what the server recorded, and they are
 * verified again from the token alone. The class also covers altered tokens, wrong passwords,
 * absent or silent servers and HTTP rejection. assertTimes depends on the server's last genTime
 * and serial, so it must run right after the request it checks.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.crypto.x509.tsp.TSTInfo;
import zenvetia.crypto.x509.tsp.TimeStampReq;
import zenvetia.crypto.x509.tsp.TimeStampResp;
import zenvetia.crypto.x509.tsp.TimeStampToken;
import zenvetia.crypto.x509.tsp.net.TSAConnection;
import zenvetia.crypto.x509.tsp.net.TSAConnectionFactory;
import zenvetia.stub.tsa.TsaServer;

public class TSPUtilTest
{
	/**
	 * The imprints below are digests of this string's getBytes output.
	 */
	static final String DATA = "time-stamp me";
	static TsaServer tsa;

	@BeforeClass
	public static void startTsa() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name dn = new X500Name("CN=TSA,O=Test,C=KR");
		Date now = new Date();
		// Serial 7, valid from one minute before now for a day. The extended key usage is marked
		// critical and allows time stamping only.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
			BigInteger.valueOf(7), new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L), dn,
			kp.getPublic()).addExtension(Extension.extendedKeyUsage, true,
			new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		// The username and password given here are the ones the server accepts; "nope" is rejected
		// below.
		tsa = new TsaServer("tsauser", "tsapw", kp.getPrivate(), cert);
		// Port 0 lets the system choose a free port, which is read back with getPort and
		// getHttpPort.
		tsa.start(0);
		tsa.startHttp(0);
	}

	@AfterClass
	public static void stopTsa()
	{
		tsa.stop();
	}

	static byte[] hash(String alg, String s) throws Exception
	{
		return MessageDigest.getInstance(alg).digest(s.getBytes());
	}

	static byte[] imprint(String base64Token) throws Exception
	{
		TimeStampToken tst = new TimeStampToken(Base64Util.decode(base64Token));
		// The imprint is the hashedMessage stored in the TSTInfo inside the token's signed
		// content.
		return new TSTInfo(tst.getSignedData().getSignedMessage()).getHashedBytes();
	}

	/** the times TSPUtil reports, checked against the GeneralizedTime the server put in the token */
	static void assertTimes(TSPUtil tu) throws Exception
	{
		// getLastGenTime is the GeneralizedTime string the server put in the latest token.
		String g = tsa.getLastGenTime();
		// getGTimeWithz returns the whole string, and getGTime returns its first 14 characters,
		// yyyyMMddHHmmss without the Z.
		assertEquals(g, tu.getGTimeWithz());
		assertEquals(g.substring(0, 14), tu.getGTime());
		assertEquals(tsa.getLastSerial(), tu.getSerialNumber());
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The first 14 characters are read as UTC to get the instant.
		Date d = utc.parse(g.substring(0, 14));
		// getLTime is that instant in the JVM's default zone, as yyMMddHHmmss.
		assertEquals(new SimpleDateFormat("yyMMddHHmmss").format(d), tu.getLTime());
		// getTime is the instant moved nine hours ahead, in yyyyMMddHHmmss; 20240101000000 in UTC
		// gives 20240101090000.
		assertEquals(utc.format(new Date(d.getTime() + 9 * 3600000L)), tu.getTime());
	}

	@Test
	public void legacyRequestAndVerify() throws Exception
	{
		TSPUtil tu = new TSPUtil("127.0.0.1", tsa.getPort(), "tsauser", "tsapw");
		String token = tu.getTimeStamp(DATA);
		assertNotNull(tu.getErrorMsg(), token);
		// Without any setting, the imprint is the SHA-1 digest of the data.
		assertArrayEquals(hash("SHA-1", DATA), imprint(token));
		assertTimes(tu);
		assertTrue(new TSPUtil(token).verifyTimeStampToken());
	}

	@Test
	public void rfc3161RequestAndVerify() throws Exception
	{
		TSPUtil tu = new TSPUtil("127.0.0.1", tsa.getPort(), "tsauser", "tsapw");
		tu.setRFCType("RFC3161");
		String token = tu.getTimeStamp(DATA);
		assertNotNull(tu.getErrorMsg(), token);
		assertArrayEquals(hash("SHA-1", DATA), imprint(token));
		assertTimes(tu);
		// This constructor takes the decoded DER token instead of Base64.
		assertTrue(new TSPUtil(Base64Util.decode(token)).verifyTimeStampToken());

		// From here on the request and imprint use SHA-256.
		tu.setHashAlgorithms("SHA256");
		// getCallCertificate also returns a Base64 token, here with a SHA-256 imprint.
		token = tu.getCallCertificate(DATA);
		assertNotNull(tu.getErrorMsg(), token);
		assertArrayEquals(hash("SHA-256", DATA), imprint(token));
		// the signed messageDigest attribute: the server signs with SHA256withRSA over the TSTInfo
		byte[] tstInfo = new TimeStampToken(Base64Util.decode(token)).getSignedData().getSignedMessage();
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(tstInfo), tu.getMessageDigest());
		assertTrue(new TSPUtil(token).verifyTimeStampToken());
	}

	@Test
	public void alteredTokenAndWrongPassword() throws Exception
	{
		TSPUtil tu = new TSPUtil("127.0.0.1", tsa.getPort(), "tsauser", "tsapw");
		// The lower-case spelling is accepted as well.
		tu.setRFCType("rfc3161");
		byte[] token = Base64Util.decode(tu.getTimeStamp(DATA));
		// change one digit of the signed genTime inside the TSTInfo
		String latin = new String(token, "ISO-8859-1");
		int at = latin.indexOf(tsa.getLastGenTime());
		assertTrue(at > 0);
		// Offset 13 is the last seconds digit of genTime. It is swapped between '0' and '1' so
		// that it always changes.
		token[at + 13] = (byte) (token[at + 13] == '0' ? '1' : '0');
		TSPUtil altered = new TSPUtil(token);
		assertFalse(altered.verifyTimeStampToken());
		assertNotNull(altered.getErrorMsg());

		TSPUtil wrong = new TSPUtil("127.0.0.1", tsa.getPort(), "tsauser", "nope");
		assertNull(wrong.getTimeStamp(DATA));
		// The same "rejection" message is reported in legacy mode and in RFC 3161 mode.
		assertEquals("rejection", wrong.getErrorMsg());
		wrong.setRFCType("rfc3161");
		assertNull(wrong.getTimeStamp(DATA));
		assertEquals("rejection", wrong.getErrorMsg());
	}

	@Test
	public void noServerReportsError00200() throws Exception
	{
		// Binding to port 0 and closing right away yields a port with nothing listening.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = ss.getLocalPort();
		ss.close();
		TSPUtil tu = new TSPUtil("127.0.0.1", port, "tsauser", "tsapw");
		assertNull(tu.getCallCertificate(DATA));
		assertEquals("TSA 서버로 부터 응답을 받지 못했습니다.", tu.getErrorMsg());
		assertNull(tu.getTimeStamp(DATA));
		assertEquals("TSA 서버로 부터 응답을 받지 못했습니다.", tu.getErrorMsg());
		// The argument "2" selects the English text for the same error.
		assertEquals("Were not able to get an answer from TSA server.", tu.getErrorMsg("2"));
	}

	@Test
	public void socketAndHttpConnections() throws Exception
	{
		// Socket and HTTP URLs are tried with the same request and the same checks.
		String[] urls = { "socket://127.0.0.1:" + tsa.getPort(), "http://127.0.0.1:" + tsa.getHttpPort() + "/" };
		for (int i = 0; i < urls.length; i++)
		{
			// The credential string joins the username and password with a dollar sign.
			TimeStampReq req = new TimeStampReq("tsauser$tsapw", DATA, "SHA1");
			TSAConnection con = TSAConnectionFactory.create(urls[i], "tsauser", "tsapw");
			con.connect();
			con.send(req.encode());
			TimeStampResp resp = new TimeStampResp(con.receive());
			con.close();
			assertEquals(0, resp.getStatusCode());
			// verify compares the response with the request it answers.
			assertTrue(urls[i], resp.verify(req));
			assertEquals(tsa.getLastSerial(), resp.getTimeStampToken().getSerialNumber());
		}
		// With a wrong password over HTTP, receive must throw with 401 in its message.
		TSAConnection con = TSAConnectionFactory.create(urls[1], "tsauser", "nope");
		con.connect();
		con.send(new TimeStampReq("tsauser$nope", DATA, "SHA1").encode());
		try
		{
			con.receive();
			fail("401 expected");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().indexOf("401") >= 0);
		}
	}

	/** an HTTP TSA that takes the connection and never answers */
	@Test(timeout = 5000)
	public void httpTimeout() throws Exception
	{
		// The socket listens but nothing ever accepts or answers, so the request gets no reply.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try
		{
			TSAConnection con = TSAConnectionFactory.create("http://127.0.0.1:" + silent.getLocalPort() + "/", "tsauser", "tsapw");
			con.connect();
			// 500 ms is well below the test's 5000 ms limit, so the client's own timeout must end
			// receive.
			con.setTimeout(500);
			con.send(new TimeStampReq("tsauser$tsapw", DATA, "SHA1").encode());
			con.receive();
			fail("timeout expected");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().indexOf("timed out") >= 0);
		}
		finally
		{
			silent.close();
		}
	}
}
