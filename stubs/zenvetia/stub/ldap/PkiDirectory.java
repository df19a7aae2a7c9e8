/*
 * Stand-in for a certification authority's LDAP directory and for the root CA and CA that publish to it.
 * It makes a small PKI for the run (RSA keys, SHA256withRSA certificates and CRLs) and serves it from
 * UnboundID's in-memory directory server on 127.0.0.1, with the entries and ";binary" attributes that
 * zenvetia.crypto.util.LDAPUtil, CertValidUtil, CertUtil and OCSPUtil look up:
 *
 *   c=KR, o=<org>,c=KR
 *   cn=Root CA,o=<org>,c=KR        pkiCA   cACertificate;binary            (self-signed, serial 1)
 *   cn=Test CA,o=<org>,c=KR        pkiCA   cACertificate;binary            (issued by the root, serial 2)
 *   cn=OCSP Server,o=<org>,c=KR    pkiUser userCertificate;binary          (issued by the root, OCSP signing, serial 3)
 *   cn=User,o=<org>,c=KR           pkiUser userCertificate;binary          (issued by the CA, serial 10)
 *   cn=Revoked User,o=<org>,c=KR   pkiUser userCertificate;binary          (issued by the CA, serial 11, on the CRL)
 *   cn=CRL1,o=<org>,c=KR           cRLDistributionPoint certificateRevocationList;binary  (the CA's CRL)
 *   cn=CRL0,o=<org>,c=KR           cRLDistributionPoint certificateRevocationList;binary  (the root's CRL)
 *   cn=ARL1,o=<org>,c=KR           cRLDistributionPoint authorityRevocationList;binary    (the root's ARL)
 *
 * The certificates' CRL distribution points are ldap://127.0.0.1:<port>/<dp entry>?<attribute>: users point
 * at CRL1, the OCSP server at CRL0, the CA and the root at ARL1.
 *
 * Start for a run (writes root.crt, ca.crt, ocsp.crt, ocsp.key, user.crt, revoked.crt, ca.crl, root.crl,
 * arl.crl into <dir>, then serves until stopped):
 *   java -cp <classpath> zenvetia.stub.ldap.PkiDirectory <port> <dir> [org]
 * In a test: new PkiDirectory(0, "Test1").start(); getPort(); the getters; publish() a new CRL; stop().
 */
package zenvetia.stub.ldap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

public class PkiDirectory {
	public static final BigInteger USER_SERIAL = BigInteger.valueOf(10);
	public static final BigInteger REVOKED_SERIAL = BigInteger.valueOf(11);

	private final int listenPort;
	private final String org;
	private InMemoryDirectoryServer server;
	private int port;

	private KeyPair rootKeys, caKeys, ocspKeys;
	private X509Certificate rootCert, caCert, ocspCert, userCert, revokedCert;
	private byte[] caCrl, rootCrl, arl;

	/**
	 * @param port LDAP port on 127.0.0.1 (0 = any free port)
	 * @param org  the o= value under c=KR that holds the entries
	 */
	public PkiDirectory(int port, String org) {
		this.listenPort = port;
		this.org = org;
	}

	/** Starts the directory, then makes the PKI for its port and adds the entries. */
	public void start() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("c=KR");
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), listenPort, null));
		server = new InMemoryDirectoryServer(cfg);
		server.startListening();
		port = server.getListenPort();

		makePki();

		add(new Entry("c=KR"), "country", null, null, null);
		add(new Entry("o=" + org + ",c=KR"), "organization", null, null, null);
		add(new Entry(dn("Root CA")), "applicationProcess", "pkiCA", "cACertificate;binary", rootCert.getEncoded());
		add(new Entry(dn("Test CA")), "applicationProcess", "pkiCA", "cACertificate;binary", caCert.getEncoded());
		addUser("OCSP Server", ocspCert);
		addUser("User", userCert);
		addUser("Revoked User", revokedCert);
		add(new Entry(dn("CRL1")), "cRLDistributionPoint", null, "certificateRevocationList;binary", caCrl);
		add(new Entry(dn("CRL0")), "cRLDistributionPoint", null, "certificateRevocationList;binary", rootCrl);
		add(new Entry(dn("ARL1")), "cRLDistributionPoint", null, "authorityRevocationList;binary", arl);
	}

	public void stop() {
		if (server != null)
			server.shutDown(true);
	}

	private void addUser(String cn, X509Certificate cert) throws Exception {
		Entry e = new Entry(dn(cn));
		e.addAttribute("sn", cn);
		add(e, "person", "pkiUser", "userCertificate;binary", cert.getEncoded());
	}

	private void add(Entry e, String structural, String auxiliary, String attr, byte[] value) throws Exception {
		e.addAttribute("objectClass", "top");
		e.addAttribute("objectClass", structural);
		if (auxiliary != null)
			e.addAttribute("objectClass", auxiliary);
		e.addAttribute(e.getRDN().getAttributeNames()[0], e.getRDN().getAttributeValues()[0]);
		if (attr != null)
			e.addAttribute(attr, value);
		server.add(e);
	}

	/** Publishes a new value (e.g. a new CRL) in place of an attribute of the entry cn=<cn>. */
	public void publish(String cn, String attr, byte[] value) throws Exception {
		server.modify(dn(cn), new Modification(ModificationType.REPLACE, attr, value));
	}

	/** DN of an entry under the organization, in the form the certificates carry. */
	public String dn(String cn) {
		return "cn=" + cn + ",o=" + org + ",c=KR";
	}

	/** ldap://127.0.0.1:port/dn?attr of one distribution point entry. */
	public String dpUrl(String cn, String attr) {
		return "ldap://127.0.0.1:" + port + "/" + dn(cn) + "?" + attr;
	}

	private void makePki() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		rootKeys = kpg.generateKeyPair();
		caKeys = kpg.generateKeyPair();
		ocspKeys = kpg.generateKeyPair();
		String arlDp = dpUrl("ARL1", "authorityRevocationList");
		rootCert = cert(1, "Root CA", rootKeys, null, rootKeys.getPrivate(), true, arlDp, null);
		caCert = cert(2, "Test CA", caKeys, rootCert, rootKeys.getPrivate(), true, arlDp, null);
		ocspCert = cert(3, "OCSP Server", ocspKeys, rootCert, rootKeys.getPrivate(), false,
				dpUrl("CRL0", "certificateRevocationList"), KeyPurposeId.id_kp_OCSPSigning);
		String crlDp = dpUrl("CRL1", "certificateRevocationList");
		userCert = cert(USER_SERIAL.intValue(), "User", kpg.generateKeyPair(), caCert, caKeys.getPrivate(), false, crlDp, null);
		revokedCert = cert(REVOKED_SERIAL.intValue(), "Revoked User", kpg.generateKeyPair(), caCert, caKeys.getPrivate(),
				false, crlDp, null);
		caCrl = crl(caCert, caKeys.getPrivate(), REVOKED_SERIAL);
		rootCrl = crl(rootCert, rootKeys.getPrivate(), null);
		arl = crl(rootCert, rootKeys.getPrivate(), null);
	}

	private X509Certificate cert(int serial, String cn, KeyPair keys, X509Certificate issuer, PrivateKey issuerKey,
			boolean ca, String crlDp, KeyPurposeId eku) throws Exception {
		long now = System.currentTimeMillis();
		X500Principal subject = new X500Principal(dn(cn));
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject
				: issuer.getSubjectX500Principal(), BigInteger.valueOf(serial), new Date(now - 3600000L),
				new Date(now + 365L * 86400000L), subject, keys.getPublic());
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(keys.getPublic()));
		b.addExtension(Extension.authorityKeyIdentifier, false, issuer == null
				? u.createAuthorityKeyIdentifier(keys.getPublic()) : u.createAuthorityKeyIdentifier(issuer));
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (eku != null)
			b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(eku));
		GeneralNames uri = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlDp));
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(uri), null, null) }));
		return new JcaX509CertificateConverter().getCertificate(b.build(signer(issuerKey)));
	}

	private byte[] crl(X509Certificate issuer, PrivateKey key, BigInteger revoked) throws Exception {
		long now = System.currentTimeMillis();
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(issuer, new Date(now - 600000L));
		b.setNextUpdate(new Date(now + 86400000L));
		if (revoked != null)
			b.addCRLEntry(revoked, new Date(now - 600000L), CRLReason.keyCompromise);
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer));
		return new JcaX509CRLConverter().getCRL(b.build(signer(key))).getEncoded();
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	public int getPort() { return port; }
	public X509Certificate getRootCert() { return rootCert; }
	public PrivateKey getRootKey() { return rootKeys.getPrivate(); }
	public X509Certificate getCaCert() { return caCert; }
	public PrivateKey getCaKey() { return caKeys.getPrivate(); }
	public X509Certificate getOcspCert() { return ocspCert; }
	public PrivateKey getOcspKey() { return ocspKeys.getPrivate(); }
	public X509Certificate getUserCert() { return userCert; }
	public X509Certificate getRevokedCert() { return revokedCert; }
	public byte[] getCaCrl() { return caCrl; }
	public byte[] getRootCrl() { return rootCrl; }
	public byte[] getArl() { return arl; }

	/** Writes the certificates (PEM), the OCSP server's key (PKCS#8 PEM) and the CRLs (DER) into dir. */
	public void writeFiles(File dir) throws IOException {
		dir.mkdirs();
		pem(new File(dir, "root.crt"), rootCert);
		pem(new File(dir, "ca.crt"), caCert);
		pem(new File(dir, "ocsp.crt"), ocspCert);
		pem(new File(dir, "ocsp.key"), new org.bouncycastle.openssl.jcajce.JcaPKCS8Generator(ocspKeys.getPrivate(), null));
		pem(new File(dir, "user.crt"), userCert);
		pem(new File(dir, "revoked.crt"), revokedCert);
		der(new File(dir, "ca.crl"), caCrl);
		der(new File(dir, "root.crl"), rootCrl);
		der(new File(dir, "arl.crl"), arl);
	}

	private static void pem(File f, Object o) throws IOException {
		try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f))) {
			w.writeObject(o);
		}
	}

	private static void der(File f, byte[] b) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PkiDirectory <port> <dir> [org]");
			System.exit(2);
		}
		PkiDirectory d = new PkiDirectory(Integer.parseInt(args[0]), args.length > 2 ? args[2] : "Test");
		d.start();
		d.writeFiles(new File(args[1]));
		System.out.println("LDAP on 127.0.0.1:" + d.getPort() + ", base c=KR; files in " + args[1]
				+ "; revoked serial " + REVOKED_SERIAL + " (keyCompromise)");
		Thread.currentThread().join();
	}
}
