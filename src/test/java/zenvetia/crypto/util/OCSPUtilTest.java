package zenvetia.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.function.UnaryOperator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.ClassRule;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zenvetia.stub.ldap.PkiDirectory;

/**
 * OCSPUtil.isValid against the responder stand-in on 127.0.0.1.
 */
public class OCSPUtilTest {
	@ClassRule
	public static PkiFixture pki = new PkiFixture();

	private static OCSPUtil ocsp(String url) {
		OCSPUtil ou = new OCSPUtil();
		ou.setOcspServer(url);
		return ou;
	}

	@Test
	public void goodAndRevoked() throws Exception {
		OCSPUtil ou = ocsp(pki.ocsp.getUrl());
		assertTrue(ou.getErrorCode() + ou.getErrorMsg(), ou.isValid(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir));

		ou = ocsp(pki.ocsp.getUrl());
		assertFalse(ou.isValid(PkiFixture.cu(pki.dir.getRevokedCert()), pki.cacheDir));
		assertEquals("4007", ou.getErrorCode());
	}

	/** a serial above 2^31, as openssl's random serials are: good, then revoked */
	@Test
	public void largeSerial() throws Exception {
		BigInteger serial = BigInteger.ONE.shiftLeft(63).add(BigInteger.TEN);
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(pki.dir.getCaCert(), serial, new Date(now - 60000L),
				new Date(now + 3600000L), new javax.security.auth.x500.X500Principal(pki.dir.dn("Big")), pki.dir.getUserCert().getPublicKey());
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(pki.dir.getCaCert()));
		CertUtil cu = new CertUtil(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.dir.getCaKey())).getEncoded());
		OCSPUtil ou = ocsp(pki.ocsp.getUrl());
		boolean good = ou.isValid(cu, pki.cacheDir);
		assertTrue(ou.getErrorCode(), good);
		pki.ocsp.revoke(serial, CRLReason.superseded);
		ou = ocsp(pki.ocsp.getUrl());
		assertFalse(ou.isValid(cu, pki.cacheDir));
		assertEquals("4007", ou.getErrorCode());
	}

	/** an answer about another certificate (here the revoked one) is refused before its status counts */
	@Test
	public void responseForAnotherCertificate() throws Exception {
		HttpServer proxy = proxy(req -> respond(askFor(req, PkiDirectory.REVOKED_SERIAL)));
		try {
			OCSPUtil ou = ocsp(url(proxy));
			assertFalse(ou.isValid(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir));
			assertEquals("4003", ou.getErrorCode());
		} finally {
			proxy.stop(0);
		}
	}

	/** a replayed answer (the nonce of an earlier request) */
	@Test
	public void replayedResponse() throws Exception {
		byte[][] first = new byte[1][];
		HttpServer proxy = proxy(req -> first[0] != null ? first[0] : (first[0] = respond(req)));
		try {
			assertTrue(ocsp(url(proxy)).isValid(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir));
			OCSPUtil ou = ocsp(url(proxy));
			assertFalse(ou.isValid(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir));
			assertEquals("4001", ou.getErrorCode());
		} finally {
			proxy.stop(0);
		}
	}

	/** status information older than the 10 minutes allowed without nextUpdate */
	@Test
	public void staleResponse() throws Exception {
		pki.ocsp.setStatusTime(new Date(System.currentTimeMillis() - 3600000L));
		try {
			OCSPUtil ou = ocsp(pki.ocsp.getUrl());
			assertFalse(ou.isValid(PkiFixture.cu(pki.dir.getUserCert()), pki.cacheDir));
			assertEquals("4006", ou.getErrorCode());
		} finally {
			pki.ocsp.setStatusTime(null);
		}
	}

	/** the responder's own certificate revoked on the root's CRL (its CRL distribution point) */
	@Test
	public void responderCertificateRevoked() throws Exception {
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(pki.dir.getRootCert(), new Date(System.currentTimeMillis() - 60000L));
		b.setNextUpdate(new Date(System.currentTimeMillis() + 3600000L));
		b.addCRLEntry(pki.dir.getOcspCert().getSerialNumber(), new Date(), CRLReason.keyCompromise);
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(pki.dir.getRootCert()));
		pki.dir.publish("CRL0", "certificateRevocationList;binary",
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.dir.getRootKey())).getEncoded());
		try {
			File cache = new File(pki.cacheDir, "revokedResponder");
			cache.mkdir();
			OCSPUtil ou = ocsp(pki.ocsp.getUrl());
			assertFalse(ou.isValid(PkiFixture.cu(pki.dir.getUserCert()), cache.getPath()));
			assertEquals("4002", ou.getErrorCode());
		} finally {
			pki.dir.publish("CRL0", "certificateRevocationList;binary", pki.dir.getRootCrl());
		}
	}

	private static byte[] respond(byte[] request) {
		try {
			return pki.ocsp.respond(request);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the request with its CertID replaced by the CA's certificate of another serial */
	private static byte[] askFor(byte[] request, BigInteger serial) {
		try {
			ASN1Encodable id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new JcaX509CertificateHolder(pki.dir.getCaCert()), serial).toASN1Primitive();
			ASN1EncodableVector tbs = new ASN1EncodableVector();
			for (ASN1Encodable e : ASN1Sequence.getInstance(ASN1Sequence.getInstance(request).getObjectAt(0)))
				tbs.add(e instanceof ASN1Sequence ? new DERSequence(new DERSequence(id)) : e);
			return new DERSequence(new DERSequence(tbs)).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** an HTTP server on 127.0.0.1 answering each POST body with answer(body) */
	private static HttpServer proxy(UnaryOperator<byte[]> answer) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			byte[] out = answer.apply(ex.getRequestBody().readAllBytes());
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		s.start();
		return s;
	}

	private static String url(HttpServer s) {
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
	}
}
