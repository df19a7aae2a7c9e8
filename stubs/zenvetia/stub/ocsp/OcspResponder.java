/*
 * Stand-in for a certification authority's OCSP responder (RFC 2560 over HTTP POST), the server that
 * zenvetia.crypto.util.OCSPUtil asks. It listens on 127.0.0.1, reads the request as the tree's
 * zenvetia.crypto.x509.ocsp.OCSPRequest writes it (TBSRequest's version is a plain INTEGER, not [0]; an
 * optional [1] requestor name and [0] signature are accepted and not checked), and answers each CertID from
 * its own state: "unknown" unless the issuer name and key hashes are the CA's, "revoked" (time and reason)
 * for a serial in its revoked set, else "good". The CertID is echoed, the request's nonce extension is
 * echoed as the first response extension, the certificates are [responder, CA, root], the responder is
 * named by its subject, and the response is signed with SHA1withRSA by the responder's key (a certificate
 * with the OCSP-signing EKU). thisUpdate is the time of its status information (now, unless set), with no
 * nextUpdate. A request that does not parse gets status malformedRequest.
 *
 * Start for a run (files as zenvetia.stub.ldap.PkiDirectory writes them; certificates PEM or DER, the key
 * unencrypted PKCS#8 PEM; the last argument lists revoked serials, each with an optional CRL reason code):
 *   java -cp <classpath> zenvetia.stub.ocsp.OcspResponder <port> <ca.crt> <ocsp.crt> <ocsp.key> <root.crt> [serial[:reason],...]
 * In a test: new OcspResponder(0, ca, ocsp, ocspKey, root); revoke(serial, reason); start(); getUrl(); stop().
 */
package zenvetia.stub.ocsp;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.Request;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OcspResponder {
	private final X509CertificateHolder ca;
	private final X509CertificateHolder[] chain;
	private final PrivateKey responderKey;
	private final int listenPort;
	/** serial -> { Date revocationTime, Integer reason } */
	private final Map revoked = new ConcurrentHashMap();
	private volatile Date statusTime;
	private HttpServer server;

	public OcspResponder(int port, X509Certificate caCert, X509Certificate responderCert, PrivateKey responderKey,
			X509Certificate rootCert) throws Exception {
		this.listenPort = port;
		this.ca = new JcaX509CertificateHolder(caCert);
		this.chain = new X509CertificateHolder[] { new JcaX509CertificateHolder(responderCert), ca,
				new JcaX509CertificateHolder(rootCert) };
		this.responderKey = responderKey;
	}

	/** Marks a serial of the CA revoked now, with an RFC 5280 CRLReason code. */
	public void revoke(BigInteger serial, int reason) {
		revoked.put(serial, new Object[] { seconds(new Date()), Integer.valueOf(reason) });
	}

	/** Dates the responder's status information (its thisUpdate); null = the time of each request. */
	public void setStatusTime(Date time) {
		statusTime = time;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			byte[] out = respond(ex.getRequestBody().readAllBytes());
			ex.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	/** Computes the DER OCSPResponse for a DER OCSPRequest. */
	public byte[] respond(byte[] der) throws IOException {
		ASN1Sequence list = null;
		Extension nonce = null;
		try {
			ASN1Sequence tbs = ASN1Sequence.getInstance(ASN1Sequence.getInstance(der).getObjectAt(0));
			for (ASN1Encodable e : tbs) {
				if (e instanceof ASN1Sequence)
					list = (ASN1Sequence) e;
				else if (e instanceof ASN1TaggedObject && ((ASN1TaggedObject) e).getTagNo() == 2)
					nonce = Extensions.getInstance((ASN1TaggedObject) e, true)
							.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			}
			if (list == null || list.size() == 0)
				throw new IllegalArgumentException("no requestList");
		} catch (RuntimeException e) {
			return status(OCSPRespBuilder.MALFORMED_REQUEST);
		}
		try {
			DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
			BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(X500Name.getInstance(chain[0].getSubject())));
			Date thisUpdate = seconds(statusTime != null ? statusTime : new Date());
			for (ASN1Encodable e : list) {
				CertificateID id = new CertificateID(Request.getInstance(e).getReqCert());
				CertificateStatus st = CertificateStatus.GOOD;
				Object[] r = (Object[]) revoked.get(id.getSerialNumber());
				if (!id.matchesIssuer(ca, digests))
					st = new UnknownStatus();
				else if (r != null)
					st = new RevokedStatus((Date) r[0], ((Integer) r[1]).intValue());
				b.addResponse(id, st, thisUpdate, null, null);
			}
			if (nonce != null)
				b.setResponseExtensions(new Extensions(new Extension(nonce.getExtnId(), false, nonce.getExtnValue())));
			return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
					b.build(new JcaContentSignerBuilder("SHA1withRSA").build(responderKey), chain,
							seconds(new Date()))).getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
			return status(OCSPRespBuilder.INTERNAL_ERROR);
		}
	}

	private static byte[] status(int status) throws IOException {
		try {
			return new OCSPRespBuilder().build(status, null).getEncoded();
		} catch (org.bouncycastle.cert.ocsp.OCSPException e) {
			throw new IOException(e);
		}
	}

	private static Date seconds(Date d) {
		return new Date(d.getTime() / 1000 * 1000);
	}

	private static X509Certificate readCert(String path) throws Exception {
		try (InputStream in = new FileInputStream(path)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: OcspResponder <port> <ca.crt> <ocsp.crt> <ocsp.key> <root.crt> [serial[:reason],...]");
			System.exit(2);
		}
		PrivateKey key;
		try (PEMParser p = new PEMParser(new FileReader(args[3]))) {
			key = new JcaPEMKeyConverter().getPrivateKey(PrivateKeyInfo.getInstance(p.readObject()));
		}
		OcspResponder r = new OcspResponder(Integer.parseInt(args[0]), readCert(args[1]), readCert(args[2]), key,
				readCert(args[4]));
		if (args.length > 5) {
			for (String s : args[5].split(",")) {
				String[] sr = s.trim().split(":");
				r.revoke(new BigInteger(sr[0]), sr.length > 1 ? Integer.parseInt(sr[1]) : 0);
			}
		}
		r.start();
		System.out.println("OCSP responder on " + r.getUrl() + ", revoked " + r.revoked.keySet());
	}
}
