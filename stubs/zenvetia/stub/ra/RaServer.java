/*
 * Stand-in for the CA/RA server that zenvetia.pkix.opp.RaAdmin (SessionInfo) talks to: the bind with the
 * operator's certificate, the DES session and the '$'-separated operations (operator view 0x1E, user
 * registration 0x24, user view 0x27, key recovery 0x9A, reissue 0x28, revoke 0x2C, restore 0x2D,
 * reactivate 0xB4, certificate status 0xAA/0xB6). The real server is not available.
 * It listens on loopback only and keeps its state in memory; every answer is computed from the request
 * and that state (operators from its settings, users it registered, certificates it was told about).
 *
 * Start from the command line:
 *   java -cp <classpath> zenvetia.stub.ra.RaServer <port> <settings.properties>
 * with settings such as
 *   operator.1.cert=op.der                    (DER certificate of the operator)
 *   operator.1.id=op01
 *   operator.1.category=100 Category          ("ID name")
 *   operator.1.corporation=200 Corporation
 *   operator.1.branch=300 Branch
 *   operator.1.dnSuffix=ou=RA,o=Example,c=KR
 *   operator.1.autoApprove=t
 *   operator.1.form=1                         (optional, operator form information)
 *   certificate.1=user.der                    (issued user certificates, for revoke/restore/status)
 *   charset=UTF-8                             (optional, text encoding; default: the platform's)
 * In-process: new RaServer(0), addOperator(...), addCertificate(...), start(), getPort(), stop().
 */
package zenvetia.stub.ra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class RaServer
{
	static final byte OP_OPER_VIEW   = 0x1E;
	static final byte OP_USER_NEW    = 0x24;
	static final byte OP_USER_VIEW   = 0x27;
	static final byte OP_USER_ISSUE  = 0x28;
	static final byte OP_USER_REV    = 0x2C;
	static final byte OP_USER_RECOV  = 0x2D;
	static final byte OP_USER_KEYREC = (byte) 0x9A;
	static final byte OP_CERT_STATUS = (byte) 0xAA;
	static final byte OP_USER_REACT  = (byte) 0xB4;
	static final byte OP_CERT_STATUS_EX = (byte) 0xB6;

	static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";
	/** the provider's default IV for DES: the first 8 bytes of "0123456789012345" */
	static final byte[] DEFAULT_IV = "01234567".getBytes();
	static final String[] REASONS = { "unused", "keyCompromise", "cACompromise", "affiliationChanged",
		"superseded", "cessationOfOperation", "certificateHold" };

	/** an operator known from the settings */
	static class Operator
	{
		X509Certificate cert;
		String id, category, corporation, branch, dnSuffix, autoApprove, form;
	}

	/** a registered user: the 37 registration fields (1-based), status, codes, dates */
	static class User
	{
		String[] fields = new String[38];
		String status, refNo, authCode, random;
		Date registered;
	}

	/** a certificate the server was told about */
	static class IssuedCert
	{
		X509Certificate cert;
		String revokedReason;
	}

	private final int requestedPort;
	private final List operators = new ArrayList();
	private final Map users = new LinkedHashMap();      // canonical DN -> User
	private final Map certs = new LinkedHashMap();      // serial -> IssuedCert
	private final SecureRandom random = new SecureRandom();
	private Charset charset = Charset.defaultCharset();
	private int refSeq = 0;
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public RaServer(int port)
	{
		this.requestedPort = port;
	}

	public void setCharset(String name)
	{
		this.charset = Charset.forName(name);
	}

	public synchronized void addOperator(X509Certificate cert, String id, String category, String corporation,
			String branch, String dnSuffix, String autoApprove)
	{
		Operator o = new Operator();
		o.cert = cert;
		o.id = id;
		o.category = category;
		o.corporation = corporation;
		o.branch = branch;
		o.dnSuffix = dnSuffix;
		o.autoApprove = autoApprove;
		o.form = "1";
		operators.add(o);
	}

	/** Tells the server about a certificate it issued (revocation and status look it up). */
	public synchronized void addCertificate(X509Certificate cert)
	{
		IssuedCert ic = new IssuedCert();
		ic.cert = cert;
		certs.put(cert.getSerialNumber().toString(), ic);
		User u = (User) users.get(canonical(cert.getSubjectX500Principal().getName()));
		if (u != null)
			u.status = "issued";
	}

	public void start() throws IOException
	{
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(new Runnable() {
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

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
	}

	// ------------------------------------------------------------------ connection

	/** one connection: the bind, then operations until the client closes */
	void serve(Socket s)
	{
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			int n = in.readInt();
			int msgType = in.readByte();
			byte[] der = new byte[n - 1];
			in.readFully(der);
			Operator op = null;
			byte[] key = new byte[8];
			String why;
			if (msgType != 0x10)
				why = "not a login request";
			else
			{
				why = null;
				try
				{
					op = bind(der);
					if (op == null)
						why = "unknown operator or bad signature";
				}
				catch (Exception e)
				{
					why = "bad bind request: " + e;
				}
			}
			byte[] encKey;
			if (op != null)
			{
				random.nextBytes(key);
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.ENCRYPT_MODE, op.cert.getPublicKey());
				encKey = rsa.doFinal(key);
			}
			else
				encKey = new byte[0];
			byte[] resp = bindResponse(op != null ? 0 : 1, op != null ? op.id : why, encKey);
			out.writeInt(resp.length + 1);
			out.write(0x11);
			out.write(resp);
			out.flush();
			if (op == null)
			{
				s.close();
				return;
			}
			SecretKeySpec desKey = new SecretKeySpec(key, "DES");
			while (true)
			{
				int len;
				try
				{
					len = in.readInt();
				}
				catch (IOException eof)
				{
					break;
				}
				byte[] enc = new byte[len];
				in.readFully(enc);
				Cipher c = Cipher.getInstance("DES/OFB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(DEFAULT_IV));
				byte[] plain = c.doFinal(enc);
				byte opCode = plain[0];
				int payloadLen = plain.length - 9;
				boolean little = false;
				if (readInt(plain, 5, false) != payloadLen)
				{
					if (readInt(plain, 5, true) != payloadLen)
						break;
					little = true;
				}
				String text = new String(plain, 9, payloadLen, charset);
				String answer;
				try
				{
					answer = "ok$" + operation(op, opCode, text);
				}
				catch (RequestException re)
				{
					answer = "err$" + re.getMessage() + "$";
				}
				byte[] body = answer.getBytes(charset);
				byte[] reply = new byte[9 + body.length];
				reply[0] = opCode;
				writeInt(reply, 1, 1, little);
				writeInt(reply, 5, body.length, little);
				System.arraycopy(body, 0, reply, 9, body.length);
				c.init(Cipher.ENCRYPT_MODE, desKey, new IvParameterSpec(DEFAULT_IV));
				byte[] encReply = c.doFinal(reply);
				out.writeInt(encReply.length);
				out.write(encReply);
				out.flush();
			}
			s.close();
		}
		catch (Exception e)
		{
			try { s.close(); } catch (IOException ignore) { }
		}
	}

	/** Verifies the BindRequest and returns the operator whose certificate it carries, or null. */
	synchronized Operator bind(byte[] der) throws Exception
	{
		ASN1Sequence req = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(der));
		ASN1Sequence input = ASN1Sequence.getInstance(req.getObjectAt(0));
		AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(req.getObjectAt(1));
		byte[] sig = DERBitString.getInstance(req.getObjectAt(2)).getBytes();
		if (!SHA256_WITH_RSA.equals(alg.getAlgorithm().getId()))
			return null;
		byte[] certDer = input.getObjectAt(0).toASN1Primitive().getEncoded();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new java.io.ByteArrayInputStream(certDer));
		Operator found = null;
		for (int i = 0; i < operators.size(); i++)
		{
			Operator o = (Operator) operators.get(i);
			if (Arrays.equals(o.cert.getEncoded(), cert.getEncoded()))
				found = o;
		}
		if (found == null || !verify(found.cert.getPublicKey(), input.getEncoded(), sig))
			return null;
		return found;
	}

	static byte[] bindResponse(int status, String operator, byte[] encKey) throws IOException
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(status));
		v.add(new DERUTF8String(operator));
		v.add(new DERBitString(encKey));
		v.add(new DERTaggedObject(true, 0, new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.9"), DERNull.INSTANCE)));
		v.add(new DERTaggedObject(true, 1, new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"), DERNull.INSTANCE)));
		return new DERSequence(v).getEncoded();
	}

	// ------------------------------------------------------------------ operations

	static class RequestException extends Exception
	{
		RequestException(String msg) { super(msg); }
	}

	/** Carries out one operation and returns the reply text after "ok$" ("f1$...$fn$"). */
	synchronized String operation(Operator op, byte opCode, String text) throws RequestException
	{
		String[] f = fields(text);
		switch (opCode)
		{
			case OP_OPER_VIEW:      return operView(f);
			case OP_USER_NEW:       return register(op, f);
			case OP_USER_VIEW:      return userView(f);
			case OP_USER_KEYREC:    return reRegister(op, f, "t", "keyrecovery");
			case OP_USER_ISSUE:     return reRegister(op, f, "f", "reissue");
			case OP_USER_REV:       return revoke(f);
			case OP_USER_RECOV:     return restore(f);
			case OP_USER_REACT:     return reactivate(f);
			case OP_CERT_STATUS:    return certStatus(f, false);
			case OP_CERT_STATUS_EX: return certStatus(f, true);
			default: throw new RequestException("unsupported operation " + (opCode & 0xff));
		}
	}

	/** The request's fields, 1-based; an empty field is kept as empty. */
	static String[] fields(String text) throws RequestException
	{
		if (!text.endsWith("$"))
			throw new RequestException("request not terminated by $");
		String[] parts = text.substring(0, text.length() - 1).split("\\$", -1);
		String[] f = new String[parts.length + 1];
		System.arraycopy(parts, 0, f, 1, parts.length);
		return f;
	}

	static String reply(String[] values)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			sb.append(values[i] == null || values[i].length() == 0 ? " " : values[i]).append('$');
		return sb.toString();
	}

	String operView(String[] f) throws RequestException
	{
		need(f, 1);
		Operator o = null;
		for (int i = 0; i < operators.size(); i++)
			if (((Operator) operators.get(i)).id.equals(f[1]))
				o = (Operator) operators.get(i);
		if (o == null)
			throw new RequestException("unknown operator " + f[1]);
		String[] r = new String[31];
		Arrays.fill(r, " ");
		r[0] = o.id;
		r[1] = o.cert.getSubjectX500Principal().getName();
		r[2] = o.category;
		r[3] = o.corporation;
		r[4] = o.branch;
		r[5] = o.cert.getSerialNumber().toString();
		r[6] = date(o.cert.getNotBefore());
		r[7] = date(o.cert.getNotAfter());
		r[23] = o.form;
		r[29] = o.dnSuffix;
		r[30] = o.autoApprove;
		return reply(r);
	}

	String register(Operator op, String[] f) throws RequestException
	{
		need(f, 37);
		checkOperator(op, f);
		if (!f[6].equals("cn=" + f[1] + "," + op.dnSuffix))
			throw new RequestException("DN does not match cn=<name>," + op.dnSuffix);
		checkSignature(op, f);
		if (!validRegNo(f[7]))
			throw new RequestException("invalid registration number " + f[7]);
		if (users.containsKey(canonical(f[6])))
			throw new RequestException("user already registered " + f[6]);
		User u = new User();
		for (int i = 1; i <= 37; i++)
			u.fields[i] = f[i].length() == 0 ? " " : f[i];
		u.status = "t".equals(op.autoApprove) ? "approved" : "registered";
		u.registered = new Date();
		u.random = hex(8);
		newCodes(u);
		users.put(canonical(f[6]), u);
		return reply(new String[] { u.refNo, u.authCode, f[1], f[2], f[17], f[6], f[7], u.status, f[22] });
	}

	String userView(String[] f) throws RequestException
	{
		need(f, 1);
		User u = user(f[1]);
		String[] r = new String[37];
		for (int i = 1; i <= 30; i++)
			r[i - 1] = u.fields[i];
		r[30] = u.status;
		for (int i = 31; i <= 36; i++)
			r[i] = u.fields[i];
		return reply(r);
	}

	/** key recovery (field 33 "t") or reissue (field 33 "f") of a registered user */
	String reRegister(Operator op, String[] f, String flag, String status) throws RequestException
	{
		need(f, 37);
		checkOperator(op, f);
		User u = user(f[6]);
		if (!f[7].equals(u.fields[7]))
			throw new RequestException("registration number does not match");
		if (!f[17].equals(u.fields[17]))
			throw new RequestException("user ID does not match");
		checkSignature(op, f);
		if (!flag.equals(f[33]))
			throw new RequestException("field 33 must be " + flag);
		if ("revoked".equals(u.status))
			throw new RequestException("user is revoked");
		u.fields[1] = f[1];
		u.fields[18] = f[18];
		u.status = status;
		newCodes(u);
		return reply(new String[] { u.refNo, u.authCode, u.fields[6], u.fields[22] });
	}

	String revoke(String[] f) throws RequestException
	{
		need(f, 2);
		IssuedCert c = cert(f[1]);
		if (!Arrays.asList(REASONS).contains(f[2]))
			throw new RequestException("unknown reason " + f[2]);
		if (c.revokedReason != null)
			throw new RequestException("certificate " + f[1] + " already revoked");
		c.revokedReason = f[2];
		User u = (User) users.get(canonical(c.cert.getSubjectX500Principal().getName()));
		if (u != null)
			u.status = "certificateHold".equals(f[2]) ? "hold" : "revoked";
		return reply(new String[] { f[1], f[2] });
	}

	String restore(String[] f) throws RequestException
	{
		need(f, 1);
		IssuedCert c = cert(f[1]);
		if (!"certificateHold".equals(c.revokedReason))
			throw new RequestException("certificate " + f[1] + " is not on hold");
		c.revokedReason = null;
		User u = (User) users.get(canonical(c.cert.getSubjectX500Principal().getName()));
		if (u != null)
			u.status = "issued";
		return reply(new String[] { f[1], "valid" });
	}

	String reactivate(String[] f) throws RequestException
	{
		need(f, 1);
		User u = user(f[1]);
		if (!"hold".equals(u.status))
			throw new RequestException("user is not on hold " + f[1]);
		u.status = "issued";
		for (java.util.Iterator it = certs.values().iterator(); it.hasNext(); )
		{
			IssuedCert c = (IssuedCert) it.next();
			if (canonical(c.cert.getSubjectX500Principal().getName()).equals(canonical(f[1]))
				&& "certificateHold".equals(c.revokedReason))
				c.revokedReason = null;
		}
		return reply(new String[] { f[1], u.status });
	}

	String certStatus(String[] f, boolean ex) throws RequestException
	{
		need(f, 1);
		User u = user(f[1]);
		if (!ex)
			return reply(new String[] { u.status, u.authCode, u.refNo, u.random });
		Date notBefore = null, notAfter = null;
		for (java.util.Iterator it = certs.values().iterator(); it.hasNext(); )
		{
			IssuedCert c = (IssuedCert) it.next();
			if (canonical(c.cert.getSubjectX500Principal().getName()).equals(canonical(f[1])))
			{
				notBefore = c.cert.getNotBefore();
				notAfter = c.cert.getNotAfter();
			}
		}
		if (notBefore == null)
		{
			// no certificate yet: the validity the registration asked for
			notBefore = u.registered;
			Calendar cal = Calendar.getInstance();
			cal.setTime(notBefore);
			int n = Integer.parseInt(u.fields[27].trim());
			cal.add("year".equals(u.fields[26]) ? Calendar.YEAR : "day".equals(u.fields[26]) ? Calendar.DATE : Calendar.MONTH, n);
			notAfter = cal.getTime();
		}
		return reply(new String[] { u.status, u.authCode, u.refNo, u.random, u.fields[1], u.fields[22],
			date(notBefore), date(notAfter) });
	}

	// ------------------------------------------------------------------ helpers

	static void need(String[] f, int n) throws RequestException
	{
		if (f.length - 1 != n)
			throw new RequestException("expected " + n + " fields, got " + (f.length - 1));
	}

	static String idOf(String idAndName)
	{
		int sp = idAndName.indexOf(' ');
		return sp < 0 ? idAndName : idAndName.substring(0, sp);
	}

	static void checkOperator(Operator op, String[] f) throws RequestException
	{
		if (!idOf(op.category).equals(f[3]) || !idOf(op.corporation).equals(f[4]) || !idOf(op.branch).equals(f[5]))
			throw new RequestException("operator category/corporation/branch do not match");
	}

	void checkSignature(Operator op, String[] f) throws RequestException
	{
		byte[] sig;
		try
		{
			sig = new BigInteger("01" + f[30], 16).toByteArray();
			sig = Arrays.copyOfRange(sig, 1, sig.length);
		}
		catch (NumberFormatException e)
		{
			throw new RequestException("signature is not hex");
		}
		if (f[30].length() % 2 != 0 || !verify(op.cert.getPublicKey(), (f[1] + f[6]).getBytes(charset), sig))
			throw new RequestException("signature does not verify");
	}

	static boolean verify(PublicKey key, byte[] data, byte[] sig)
	{
		try
		{
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(key);
			s.update(data);
			return s.verify(sig);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	User user(String dn) throws RequestException
	{
		User u = (User) users.get(canonical(dn));
		if (u == null)
			throw new RequestException("no such user " + dn);
		return u;
	}

	IssuedCert cert(String serial) throws RequestException
	{
		IssuedCert c = (IssuedCert) certs.get(serial);
		if (c == null)
			throw new RequestException("unknown certificate serial " + serial);
		return c;
	}

	void newCodes(User u)
	{
		u.refNo = String.valueOf(10000000 + (++refSeq));
		u.authCode = hex(5);
	}

	String hex(int bytes)
	{
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		return sb.toString();
	}

	static String canonical(String dn)
	{
		try
		{
			return new X500Principal(dn).getName(X500Principal.CANONICAL);
		}
		catch (IllegalArgumentException e)
		{
			return dn;
		}
	}

	static String date(Date d)
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	/** Korean resident, foreign resident (13 digits) and business (10 digits) registration numbers. */
	static boolean validRegNo(String no)
	{
		if (!no.matches("[0-9]{10}|[0-9]{13}"))
			return false;
		int[] d = new int[no.length()];
		for (int i = 0; i < d.length; i++)
			d[i] = no.charAt(i) - '0';
		if (d.length == 10)
		{
			int[] w = { 1, 3, 7, 1, 3, 7, 1, 3, 5 };
			int sum = 0;
			for (int i = 0; i < 9; i++)
				sum += d[i] * w[i];
			sum += d[8] * 5 / 10;
			return (10 - sum % 10) % 10 == d[9];
		}
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += d[i] * (i % 8 + 2);
		int check = (11 - sum % 11) % 10;
		if (d[6] >= 5 || d[6] == 0)
		{
			// foreign resident: even registration office number, applicant type 6-9, check digit + 2
			if ((d[7] * 10 + d[8]) % 2 != 0 || d[11] < 6)
				return false;
			check = (check + 2) % 10;
		}
		return check == d[12];
	}

	static int readInt(byte[] b, int off, boolean little)
	{
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (b[off + (little ? 3 - i : i)] & 0xff);
		return v;
	}

	static void writeInt(byte[] b, int off, int v, boolean little)
	{
		for (int i = 0; i < 4; i++)
			b[off + (little ? 3 - i : i)] = (byte) (v >>> (24 - 8 * i));
	}

	// ------------------------------------------------------------------ command line

	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{
			System.err.println("usage: RaServer <port> <settings.properties>");
			System.exit(1);
		}
		Properties p = new Properties();
		InputStream in = new FileInputStream(args[1]);
		p.load(new java.io.InputStreamReader(in, "UTF-8"));
		in.close();
		RaServer server = new RaServer(Integer.parseInt(args[0]));
		if (p.getProperty("charset") != null)
			server.setCharset(p.getProperty("charset"));
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (int i = 1; p.getProperty("operator." + i + ".cert") != null; i++)
		{
			String k = "operator." + i + ".";
			InputStream cin = new FileInputStream(p.getProperty(k + "cert"));
			X509Certificate cert = (X509Certificate) cf.generateCertificate(cin);
			cin.close();
			server.addOperator(cert, p.getProperty(k + "id"), p.getProperty(k + "category"),
				p.getProperty(k + "corporation"), p.getProperty(k + "branch"), p.getProperty(k + "dnSuffix"),
				p.getProperty(k + "autoApprove", "f"));
			if (p.getProperty(k + "form") != null)
				((Operator) server.operators.get(i - 1)).form = p.getProperty(k + "form");
		}
		for (int i = 1; p.getProperty("certificate." + i) != null; i++)
		{
			InputStream cin = new FileInputStream(p.getProperty("certificate." + i));
			server.addCertificate((X509Certificate) cf.generateCertificate(cin));
			cin.close();
		}
		server.start();
		System.out.println("RA stand-in listening on " + server.serverSocket.getInetAddress().getHostAddress() + ":" + server.getPort());
		server.acceptThread.join();
	}
}
