package zenvetia.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import zenvetia.crypto.util.Base64Util;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.PkiFixture;

/** SEED envelopes with an RSA-wrapped or a Base64 session key; certificate and identity checks. */
public class EnvelopedMessageTest {
	@ClassRule
	public static PkiFixture pki = new PkiFixture();

	static final String SSN = "8001011234567";
	static final byte[] RAND = "random-R".getBytes();
	static byte[] cert, encKey;

	/** a user certificate issued by the directory's CA, with the VID of SSN and RAND in subjectAltName */
	@BeforeClass
	public static void setUp() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyPair kp = MsgHandlerTest.rsa();
		encKey = MsgHandlerTest.encKey(kp, "pass1234");
		X509Certificate ca = pki.dir.getCaCert();
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca, BigInteger.valueOf(20), new Date(now - 3600000L),
				new Date(now + 86400000L), new X500Principal(pki.dir.dn("Hong Gildong")), kp.getPublic());
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca));
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
				new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier,
						pki.dir.dpUrl("CRL1", "certificateRevocationList")))), null, null) }));
		// VID = h(h(SEQUENCE { PrintableString ssn, BIT STRING rand })) in the identifyData otherName
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] vid = md.digest(md.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(SSN), new DERBitString(RAND) }).getEncoded()));
		DERSequence vidSeq = new DERSequence(new ASN1Encodable[] { new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				new DERTaggedObject(true, 0, new DEROctetString(vid)) });
		DERSequence userInfo = new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), vidSeq });
		DERSequence identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String("홍길동"), new DERSequence(userInfo) });
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName, new DERSequence(
				new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData) }))));
		cert = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.dir.getCaKey())).getEncoded();
	}

	/** the session key wrapped to the certificate opens with the encrypted private key; messages are SEED/CBC/PKCS5 */
	@Test
	public void wrappedKey() throws Exception {
		EnvelopedMessage sender = new EnvelopedMessage();
		String encSeedKey = sender.SG_genSeedKey(cert);
		String ct1 = sender.SG_seedEncrypt("계좌이체 10,000원");
		String ct2 = sender.encryptUpdate("second message");
		sender.SG_seedKeyFree();

		EnvelopedMessage receiver = new EnvelopedMessage();
		receiver.SG_getSeedKey(encKey, "pass1234", encSeedKey);
		assertEquals("계좌이체 10,000원", receiver.SG_seedDecrypt(ct1));
		receiver.decryptInit(encKey, "pass1234", encSeedKey);
		assertEquals("second message", receiver.decryptUpdate(ct2));

		// the unwrapped key as Base64, used by a fresh object (and by any SEED implementation: default IV)
		String b64Key = receiver.SG_getSeedKey3(encKey, "pass1234", encSeedKey);
		assertEquals("second message", new EnvelopedMessage().SG_seedDecrypt(ct2, b64Key));
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", "BC");
		seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64Util.decode(b64Key), "SEED"), new IvParameterSpec("0123456789012345".getBytes()));
		assertEquals("second message", new String(seed.doFinal(Base64Util.decode(ct2))));

		// each envelope has its own session key: the same text encrypts differently
		assertFalse(ct1.equals(new EnvelopedMessage().SG_seedEncrypt("계좌이체 10,000원", new EnvelopedMessage().SG_genSeedKey2())));
	}

	/** a Base64 session key passed between the parties: each call with the key sets it again, also on a fresh object */
	@Test
	public void base64Key() throws Exception {
		EnvelopedMessage sender = new EnvelopedMessage();
		String b64Key = sender.SG_genSeedKey2();
		String ct1 = sender.SG_seedEncrypt("one");
		String ct2 = new EnvelopedMessage().SG_seedEncrypt("two", b64Key);
		String ct3 = new EnvelopedMessage().SG_seedEncrypt("three", Base64Util.decode(b64Key));

		EnvelopedMessage receiver = new EnvelopedMessage();
		receiver.SG_getSeedKey2(b64Key);
		assertEquals("one", receiver.SG_seedDecrypt(ct1));
		assertEquals("two", new EnvelopedMessage().SG_seedDecrypt(ct2, b64Key));
		assertEquals("three", new EnvelopedMessage().SG_seedDecrypt(ct3, Base64Util.decode(b64Key)));
	}

	/** the path to the root and the CRLs come from the directory on 127.0.0.1; a revoked certificate fails */
	@Test
	public void validateCert() throws Exception {
		EnvelopedMessage em = new EnvelopedMessage();
		assertTrue(em.SG_GetErr(), em.SG_ValidateCert(new CertUtil(cert).derToPem(), pki.cacheDir));
		assertFalse(em.SG_ValidateCert(new CertUtil(pki.dir.getRevokedCert().getEncoded()).derToPem(), pki.cacheDir));
		assertEquals("사용자 인증서는 폐지되었습니다.", em.SG_GetErr());
	}

	/** the SSN and random value give the VID in the certificate; another SSN does not */
	@Test
	public void validateId() throws Exception {
		EnvelopedMessage em = new EnvelopedMessage();
		String pem = new CertUtil(cert).derToPem();
		assertTrue(em.SG_ValidateID(pem, Base64Util.encode(RAND), SSN));
		assertFalse(em.SG_ValidateID(pem, Base64Util.encode(RAND), "8001011234568"));
		assertEquals("해쉬값이 일치하지 않습니다.", em.SG_GetErr());
	}
}
