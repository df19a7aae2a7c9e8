/*
 * Stand-in for the time-stamp server (TSA) that zenvetia.crypto.util.TSPUtil and
 * zenvetia.crypto.x509.tsp.net.{SocketTSAConnection,HttpTSAConnection} talk to. The real server is not available.
 * It listens on loopback only:
 *   - TCP: frames both ways = int32 big-endian length (payload + 1), one type byte (0), payload; a connection
 *     that closes without a frame (TSPUtil's probe) is dropped and the server keeps accepting;
 *   - HTTP: POST application/timestamp-query with Basic auth, answer application/timestamp-reply.
 * It answers the legacy request form (SEQ { 0, [1] nonce, [2] imprint, [3] { { Extension 2.5.4.4 "id$pw" } } })
 * with a legacy TSTInfo (the layout TSTInfo's first parser reads) and the RFC 3161 form with an RFC 3161
 * TSTInfo; both carry the request's nonce and imprint, a serial the server counts itself and the current time,
 * in a SignedData signed with the server's own key and certificate. A wrong id/password gives status 2
 * (rejection) without a token on TCP and HTTP 401 on HTTP.
 *
 * Start from the command line:
 *   java -cp <classpath> zenvetia.stub.tsa.TsaServer <tcpPort> <httpPort> <id> <password> [<tsa.p12> <p12password>]
 * (port 0 = any free port; without a PKCS#12 file it makes a self-signed RSA TSA certificate at start and
 * writes it to tsa-cert.der in the working directory).
 * In-process: new TsaServer(id, password, key, cert), start(tcpPort), startHttp(httpPort), getPort(),
 * getHttpPort(), getLastSerial(), getLastGenTime(), stop().
 */
package zenvetia.stub.tsa;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TsaServer
{
	/** the policy this TSA stamps under (an OID of the private-use example arc) */
	static final String POLICY = "1.3.6.1.4.1.99999.1.1";
	/** id-ct-TSTInfo */
	static final String TST_INFO = "1.2.840.113549.1.9.16.1.4";
	/** the extension that carries "id$passwd" in both request forms */
	static final String ID_EXT = "2.5.4.4";

	private final String id;
	private final String password;
	private final PrivateKey key;
	private final X509Certificate cert;
	private int serial = 0;
	private int lastSerial;
	private String lastGenTime;
	private ServerSocket serverSocket;
	private HttpServer httpServer;

	public TsaServer(String id, String password, PrivateKey key, X509Certificate cert)
	{
		this.id = id;
		this.password = password;
		this.key = key;
		this.cert = cert;
	}

	// ------------------------------------------------------------------ TCP

	public void start(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread(new Runnable() {
			public void run()
			{
				while (!serverSocket.isClosed())
				{
					try
					{
						final Socket s = serverSocket.accept();
						Thread t = new Thread(new Runnable() {
							public void run() { serve(s); }
						});
						t.setDaemon(true);
						t.start();
					}
					catch (IOException e)
					{
						// closed by stop()
					}
				}
			}
		});
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** one connection: one framed request, one framed answer; a connection without a frame is dropped */
	void serve(Socket s)
	{
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			int len;
			try
			{
				len = in.readInt();
			}
			catch (EOFException probe)
			{
				return;
			}
			in.readByte();
			byte[] req = new byte[len - 1];
			in.readFully(req);
			byte[] resp = answer(req, null);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(resp.length + 1);
			out.write(0);
			out.write(resp);
			out.flush();
		}
		catch (Exception e)
		{
			System.err.println("TSA stand-in: " + e);
		}
		finally
		{
			try { s.close(); } catch (IOException ignored) {}
		}
	}

	// ------------------------------------------------------------------ HTTP

	public void startHttp(int port) throws IOException
	{
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		httpServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException
			{
				try
				{
					String auth = ex.getRequestHeaders().getFirst("Authorization");
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					if (!"POST".equals(ex.getRequestMethod()) || !"application/timestamp-query".equals(type))
					{
						ex.sendResponseHeaders(400, -1);
						return;
					}
					String cred = null;
					if (auth != null && auth.startsWith("Basic "))
						cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
					if (!(id + ":" + password).equals(cred))
					{
						ex.sendResponseHeaders(401, -1);
						return;
					}
					byte[] resp = answer(readAll(ex.getRequestBody()), cred);
					ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
					ex.sendResponseHeaders(200, resp.length);
					OutputStream os = ex.getResponseBody();
					os.write(resp);
					os.close();
				}
				catch (Exception e)
				{
					System.err.println("TSA stand-in: " + e);
					ex.sendResponseHeaders(500, -1);
				}
				finally
				{
					ex.close();
				}
			}
		});
		httpServer.start();
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) >= 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public int getHttpPort()
	{
		return httpServer.getAddress().getPort();
	}

	public synchronized int getLastSerial()
	{
		return lastSerial;
	}

	/** GeneralizedTime text of the last token, e.g. "20240101120000Z" */
	public synchronized String getLastGenTime()
	{
		return lastGenTime;
	}

	public void stop()
	{
		try { if (serverSocket != null) serverSocket.close(); } catch (IOException ignored) {}
		if (httpServer != null)
			httpServer.stop(0);
	}

	// ------------------------------------------------------------------ answers

	/**
	 * answers one DER request; httpCred is the already checked "id:pw" of an HTTP request, null on TCP
	 * (then the request's 2.5.4.4 extension must carry "id$pw")
	 */
	byte[] answer(byte[] der, String httpCred) throws Exception
	{
		ASN1Sequence req = ASN1Sequence.getInstance(der);
		int version = ASN1Integer.getInstance(req.getObjectAt(0)).intValueExact();
		boolean legacy = version == 0;

		// the legacy form keeps the extensions under [3], the RFC 3161 form under [0]
		String cred = null;
		for (int i = 1; i < req.size(); i++)
		{
			ASN1Encodable e = req.getObjectAt(i);
			if (e instanceof ASN1TaggedObject && ((ASN1TaggedObject) e).getTagNo() == (legacy ? 3 : 0))
				cred = findIdExtension(((ASN1TaggedObject) e).getBaseObject().toASN1Primitive());
		}
		if (httpCred == null && !(id + "$" + password).equals(cred))
			return new TimeStampResp(new PKIStatusInfo(PKIStatus.rejection, null,
				new PKIFailureInfo(PKIFailureInfo.badRequest)), null).getEncoded(ASN1Encoding.DER);

		int thisSerial;
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		synchronized (this)
		{
			thisSerial = ++serial;
			lastSerial = thisSerial;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			lastGenTime = f.format(now);
		}

		DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().build();
		SignerInfoGenerator sig = new JcaSignerInfoGeneratorBuilder(dcp)
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert);
		if (!legacy)
		{
			TimeStampTokenGenerator gen = new TimeStampTokenGenerator(sig,
				dcp.get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
					new ASN1ObjectIdentifier("1.3.14.3.2.26"))), new ASN1ObjectIdentifier(POLICY));
			gen.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
			TimeStampResponse r = new TimeStampResponseGenerator(gen, TSPAlgorithms.ALLOWED)
				.generateGrantedResponse(new TimeStampRequest(der), BigInteger.valueOf(thisSerial), now);
			return r.getEncoded(ASN1Encoding.DER);
		}

		// legacy TSTInfo: SEQ { version, policy, TSA name, SEQ { genTime }, [1] nonce, [2] imprint, [4] serial }
		ASN1Integer nonce = ASN1Integer.getInstance((ASN1TaggedObject) req.getObjectAt(1), false);
		ASN1Sequence imprint = ASN1Sequence.getInstance((ASN1TaggedObject) req.getObjectAt(2), false);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(0));
		v.add(new ASN1ObjectIdentifier(POLICY));
		v.add(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
		v.add(new DERSequence(new DERGeneralizedTime(now)));
		v.add(new DERTaggedObject(false, 1, nonce));
		v.add(new DERTaggedObject(false, 2, imprint));
		v.add(new DERTaggedObject(false, 4, new ASN1Integer(thisSerial)));
		byte[] tstInfo = new DERSequence(v).getEncoded(ASN1Encoding.DER);

		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(sig);
		g.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
		ContentInfo token = g.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier(TST_INFO), tstInfo), true)
			.toASN1Structure();
		return new TimeStampResp(new PKIStatusInfo(PKIStatus.granted), token).getEncoded(ASN1Encoding.DER);
	}

	/** "id$pw" from a SEQUENCE OF Extension, or from a single Extension */
	static String findIdExtension(ASN1Primitive p)
	{
		ASN1Sequence s = ASN1Sequence.getInstance(p);
		if (s.size() > 0 && s.getObjectAt(0) instanceof ASN1ObjectIdentifier)
			s = new DERSequence(s);
		for (int i = 0; i < s.size(); i++)
		{
			ASN1Sequence ext = ASN1Sequence.getInstance(s.getObjectAt(i));
			if (ID_EXT.equals(ext.getObjectAt(0).toString()))
				return new String(ASN1OctetString.getInstance(ext.getObjectAt(ext.size() - 1)).getOctets());
		}
		return null;
	}

	// ------------------------------------------------------------------ command line

	public static void main(String[] args) throws Exception
	{
		if (args.length != 4 && args.length != 6)
		{
			System.err.println("usage: TsaServer <tcpPort> <httpPort> <id> <password> [<tsa.p12> <p12password>]");
			System.exit(1);
		}
		PrivateKey key;
		X509Certificate cert;
		if (args.length == 6)
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(args[4]);
			ks.load(in, args[5].toCharArray());
			in.close();
			Enumeration aliases = ks.aliases();
			String alias = (String) aliases.nextElement();
			key = (PrivateKey) ks.getKey(alias, args[5].toCharArray());
			cert = (X509Certificate) ks.getCertificate(alias);
		}
		else
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			X500Name dn = new X500Name("CN=TSA stand-in,O=Example,C=KR");
			Date from = new Date();
			JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(from.getTime()),
				from, new Date(from.getTime() + 365L * 86400000L), dn, kp.getPublic());
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
			key = kp.getPrivate();
			cert = new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
			OutputStream out = new FileOutputStream("tsa-cert.der");
			out.write(cert.getEncoded());
			out.close();
		}
		TsaServer server = new TsaServer(args[2], args[3], key, cert);
		server.start(Integer.parseInt(args[0]));
		server.startHttp(Integer.parseInt(args[1]));
		System.out.println("TSA stand-in listening on 127.0.0.1:" + server.getPort() + " (TCP) and http://127.0.0.1:"
			+ server.getHttpPort() + "/ (HTTP)");
	}
}
