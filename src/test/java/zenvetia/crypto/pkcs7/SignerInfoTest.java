/*
 * Feeds SignerInfo structures made by BouncyCastle's CMS generator into the package's SignerInfo
 * parser and checks what it reads back. It then checks that building one with an unknown signature
 * algorithm throws. The signerInfo helper rewrites the version of each generated signer info to 3,
 * so the parser always sees version 3 input, whatever the signer identifier or attribute layout.
 * version3 covers three layouts: signed attributes with an issuer-and-serial signer, no signed
 * attributes, and a key identifier as signer.
 */
package zenvetia.crypto.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

import zenvetia.crypto.x509.AlgorithmId;

/**
 * SignerInfo: decoding version 3 signer infos, and building one.
 */
public class SignerInfoTest {
	/**
	 * The signed content; the messageDigest signed attribute must hold its SHA-256 digest.
	 */
	private static final byte[] DATA = "signed text".getBytes();

	/** one signer info made by BouncyCastle, its version set to 3 */
	private static byte[] signerInfo(KeyPair keys, X509Certificate cert, boolean direct, boolean keyId) throws Exception {
		// Only the first signer info of the generated SignedData is used. direct=true leaves out
		// signed attributes, and keyId=true makes the signer identifier the fixed key id {1, 2, 3,
		// 4} instead of the certificate's issuer and serial.
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
		JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).setDirectSignature(direct);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(keyId ? b.build(signer, new byte[] { 1, 2, 3, 4 }) : b.build(signer, cert));
		gen.addCertificates(new JcaCertStore(Arrays.asList(cert)));
		ASN1Sequence si = (ASN1Sequence) gen.generate(new CMSProcessableByteArray(DATA)).getSignerInfos().iterator().next().toASN1Structure().toASN1Primitive();
		// Element 0 of the sequence is the version. It is replaced with INTEGER 3 and elements 1
		// onward are copied unchanged, so only the version differs from what BouncyCastle
		// produced.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(3));
		for (int i = 1; i < si.size(); i++)
			v.add(si.getObjectAt(i));
		return new DERSequence(v).getEncoded();
	}

	/** with signed attributes (messageDigest is not the second), without them, and with a key identifier as signer */
	@Test
	public void version3() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair keys = kpg.generateKeyPair();
		X500Principal name = new X500Principal("CN=Signer,O=ZenveTia,C=KR");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 3600000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

		SignerInfo si = new SignerInfo(signerInfo(keys, cert, false, false));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), si.getSignedAttrsMessageDigestValue());
		// IssuerAndSerialNumber is compared with equals, so two instances built from the same
		// certificate must compare equal.
		assertEquals(new IssuerAndSerialNumber(cert), si.getIssuerAndSerialNumber());

		si = new SignerInfo(signerInfo(keys, cert, true, false));
		assertEquals("SHA-256", si.getDigestAlgorithm());
		// With direct signing there are no signed attributes. A 2048-bit RSA key gives a 256-byte
		// signature (2048 / 8).
		assertEquals(256, si.getSignature().length);

		si = new SignerInfo(signerInfo(keys, cert, false, true));
		assertEquals("SHA-256", si.getDigestAlgorithm());
		// With a key identifier as signer, the signed attributes are still found and parsed.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), si.getSignedAttrsMessageDigestValue());
	}

	/** a signature algorithm without an OID is refused, not encoded without its last fields */
	@Test
	public void unknownSignatureAlgorithm() throws Exception {
		// The digest AlgorithmId here is valid and only the signature algorithm name is unknown,
		// so the IllegalArgumentException must come from that name.
		assertThrows(IllegalArgumentException.class, () -> new SignerInfo(null, new AlgorithmId("2.16.840.1.101.3.4.2.1"), null, "NoSuchAlgorithm", new byte[4]));
	}
}
