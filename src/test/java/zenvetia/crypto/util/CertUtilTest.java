/*
 * Exercises CertUtil on certificates built in the test with BouncyCastle, so every expected value
 * comes from known inputs. userCert makes a user certificate signed by a given CA key pair. It
 * carries key identifiers, key usage, a CRL distribution point, OCSP and caIssuers access, a
 * policy with CPS and user notice qualifiers, an extended key usage, and a subjectAltName holding
 * a VID built by vidName. The tests read names, serial, algorithm, extensions and key data back,
 * check signature and date validity, convert to PEM and back, and match an SSN and random value
 * against the VID. After a failing call, its reason is read from getErrorMsg.
 */
package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/** certificate inspection through CertUtil, on certificates made here. */
public class CertUtilTest {

	/**
	 * DN strings as CertUtil reports them: lower-case attribute keywords, most specific first.
	 */
	static final String CA_DN = "cn=Test CA,ou=PKI,o=Test,c=KR";
	static final String USER_DN = "cn=Hong Gildong,ou=People,o=Test,c=KR";
	static final String CRL_URL = "ldap://127.0.0.1:389/cn=CRL1,ou=dp,o=Test,c=KR?certificateRevocationList;binary";
	static final String OCSP_URL = "http://127.0.0.1:4505";
	static final String POLICY = "1.2.410.200004.5.1.1.5";

	/**
	 * Returns a fresh 1024-bit RSA pair on each call; CertValidUtilTest also uses it.
	 */
	static KeyPair rsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/**
	 * Parses an RFC 2253 string with the JDK and rebuilds it from the DER as a BouncyCastle
	 * X500Name, so attribute order and string types follow the JDK encoding.
	 */
	static X500Name name(String rfc2253) {
		return X500Name.getInstance(new X500Principal(rfc2253).getEncoded());
	}

	/** VID = h(h(SEQUENCE { PrintableString ssn, BIT STRING rand })) in the NPKI identifyData otherName */
	static GeneralName vidName(String realName, String ssn, byte[] rand) throws Exception {
		// The same digest object is used twice; digest() resets it, so the outer call hashes the
		// 32-byte inner hash.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] vid = md.digest(md.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(ssn), new DERBitString(rand) }).getEncoded()));
		// The VID goes into a SEQUENCE with its hash algorithm and an [0] explicit OCTET STRING.
		// That is nested in userInfo and then identifyData, and finally placed in an otherName
		// under its own OID.
		DERSequence vidSeq = new DERSequence(new ASN1Encodable[] { new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				new DERTaggedObject(true, 0, new DEROctetString(vid)) });
		DERSequence userInfo = new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), vidSeq });
		DERSequence identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String(realName), new DERSequence(userInfo) });
		return new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] {
				new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData) }));
	}

	/**
	 * The certificate is valid from `from` to `to`, has the given serial and is signed by the CA
	 * private key; keyUsage is the only extension marked critical.
	 */
	static byte[] userCert(KeyPair ca, KeyPair user, BigInteger serial, Date from, Date to) throws Exception {
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name("CN=Test CA,OU=PKI,O=Test,C=KR"), serial, from, to,
				name("CN=Hong Gildong,OU=People,O=Test,C=KR"), user.getPublic());
		JcaX509ExtensionUtils eu = new JcaX509ExtensionUtils();
		b.addExtension(Extension.authorityKeyIdentifier, false, eu.createAuthorityKeyIdentifier(ca.getPublic()));
		b.addExtension(Extension.subjectKeyIdentifier, false, eu.createSubjectKeyIdentifier(user.getPublic()));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
				new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, CRL_URL))), null, null) }));
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
				new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://127.0.0.1:389/" + CA_DN)),
				new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, OCSP_URL)) }));
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY),
				new DERSequence(new ASN1Encodable[] { new PolicyQualifierInfo("http://127.0.0.1/cps.html"), new PolicyQualifierInfo(
						PolicyQualifierId.id_qt_unotice, new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_BMPSTRING, "개인용"))) }))));
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(vidName("홍길동", "8001011234567", "random-R".getBytes())));
		b.addExtension(Extension.extendedKeyUsage, false, new org.bouncycastle.asn1.x509.ExtendedKeyUsage(org.bouncycastle.asn1.x509.KeyPurposeId.id_kp_OCSPSigning));
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
	}

	/** what a caller reads from a user certificate: names, serial, key usage, CRL DP, OCSP URL, policy, key ids */
	@Test
	public void inspectsCertificate() throws Exception {
		KeyPair ca = rsa();
		KeyPair user = rsa();
		BigInteger serial = new BigInteger("123456789012345678901234567890");
		long now = System.currentTimeMillis();
		// Valid from one hour ago (3600000 ms) to one day ahead (86400000 ms).
		CertUtil cu = new CertUtil(userCert(ca, user, serial, new Date(now - 3600000L), new Date(now + 86400000L)));

		assertEquals(USER_DN, cu.getSubjectDN());
		assertEquals(CA_DN, cu.getIssuerDN());
		// getIssuer and getSubject return principals whose getName gives the same strings as the
		// DN getters.
		assertEquals(CA_DN, cu.getIssuer().getName());
		assertEquals(USER_DN, cu.getSubject().getName());
		// isSubjectDN matches the upper-case keyword form, even though getSubjectDN reports
		// lower-case keywords.
		assertTrue(cu.isSubjectDN("CN=Hong Gildong,OU=People,O=Test,C=KR"));
		assertEquals("123456789012345678901234567890", cu.getSerialNumber());
		assertEquals(serial, cu.getSerialNumberBigInteger());
		// CertUtil reports SHA256withRSA as "SHA2withRSA", while SHA1withRSA keeps its JCA name,
		// as expiredAndMissing shows.
		assertEquals("SHA2withRSA", cu.getSigAlgName());

		// Index 0 is digitalSignature, 1 nonRepudiation and 2 keyEncipherment, as in the JDK's
		// boolean key usage array; only the first two were set.
		boolean[] ku = cu.getKeyUsage();
		assertTrue(ku[0]);
		assertTrue(ku[1]);
		assertFalse(ku[2]);
		// The OCSP signing purpose set in userCert comes back as its dotted OID.
		assertEquals("1.3.6.1.5.5.7.3.9", cu.getExtKeyUsage());

		assertEquals(CRL_URL, cu.getCrlDP());
		// Of the two access descriptions, the OCSP URL is returned, not the caIssuers one.
		assertEquals(OCSP_URL, cu.getAuthorityInfoAccess());
		// True when any of the given OIDs is the certificate's policy.
		assertTrue(cu.isValidPolicyOid(new String[] { "1.2.3.4", POLICY }));
		assertFalse(cu.isValidPolicyOid(new String[] { "1.2.3.4" }));

		// The issuer key hash is SHA-1 over the CA key's BIT STRING contents only, without the
		// algorithm identifier.
		byte[] caKeyBits = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(ca.getPublic().getEncoded()).getPublicKeyData().getBytes();
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(caKeyBits), cu.getIssuerPublicKeySha1Hash());
		assertArrayEquals(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(user.getPublic()).getKeyIdentifier(), cu.getSubjectKeyIdentifier());
		assertEquals(user.getPublic(), cu.getPublicKey());

		// Only the CA key verifies the signature; the user's own key gives false.
		assertTrue(cu.verify(ca.getPublic()));
		assertFalse(cu.verify(user.getPublic()));
		assertTrue(cu.checkValidity());
		assertTrue(cu.isValid(1));

		// PEM out and back in
		String pem = cu.derToPem();
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n"));
		CertUtil back = new CertUtil(pem.getBytes());
		// The certificate read back from PEM must have the same DER as the original.
		assertArrayEquals(cu.getX509Certificate().getEncoded(), back.getX509Certificate().getEncoded());
	}

	/** an expired certificate fails the date checks; absent extensions give null; garbage is refused */
	@Test
	public void expiredAndMissing() throws Exception {
		KeyPair ca = rsa();
		long now = System.currentTimeMillis();
		// Validity ended a day ago (it ran from two days back to one day back). The subject key is
		// the CA key itself, and the signature uses SHA-1.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name("CN=Test CA,OU=PKI,O=Test,C=KR"), BigInteger.TEN,
				new Date(now - 2 * 86400000L), new Date(now - 86400000L), name("CN=Old,O=Test,C=KR"), ca.getPublic());
		CertUtil cu = new CertUtil(b.build(new JcaContentSignerBuilder("SHA1withRSA").build(ca.getPrivate())).getEncoded());

		assertFalse(cu.checkValidity());
		assertFalse(cu.isValid(1));
		// After the failed date check, the message starts with the subject DN and a space.
		assertTrue(cu.getErrorMsg().startsWith("cn=Old,o=Test,c=KR "));
		assertEquals("SHA1withRSA", cu.getSigAlgName());
		// These getters return null when their extension is absent.
		assertNull(cu.getAuthorityInfoAccess());
		assertNull(cu.getAuthorityKeyIdentifierObject());
		assertNull(cu.getKeyUsage());
		assertFalse(cu.isValidPolicyOid(new String[] { POLICY }));
		// Unlike the getters above, getCrlDP throws NullPointerException when the certificate has
		// no CRL distribution point.
		try {
			cu.getCrlDP();
			fail("no CRL DP");
		} catch (NullPointerException expected) {
		}
		try {
			// "AAAA" is valid Base64, so the PEM framing is accepted; the CertificateException
			// comes from parsing the decoded bytes as a certificate.
			new CertUtil("-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----\n".getBytes());
			fail("not a certificate");
		} catch (CertificateException expected) {
		}
	}

	/** a critical extension reads back critical */
	@Test
	public void criticalExtension() throws Exception {
		long now = System.currentTimeMillis();
		CertUtil cu = new CertUtil(userCert(rsa(), rsa(), BigInteger.ONE, new Date(now - 3600000L), new Date(now + 86400000L)));
		// userCert adds keyUsage as critical and subjectKeyIdentifier as not critical, and
		// isCritical must report each as added.
		assertTrue(cu.getCertificateExtension("2.5.29.15").isCritical());
		assertFalse(cu.getCertificateExtension("2.5.29.14").isCritical());
	}

	/** the policy's CPS URI and user notice read back through CertUtil */
	@Test
	public void policyQualifiers() throws Exception {
		long now = System.currentTimeMillis();
		CertUtil cu = new CertUtil(userCert(rsa(), rsa(), BigInteger.ONE, new Date(now - 3600000L), new Date(now + 86400000L)));
		// For the policies extension, getCertificateExtension returns the package's
		// CertificatePolicy type, which exposes the OID and both qualifiers.
		zenvetia.crypto.x509.ext.CertificatePolicy cp = (zenvetia.crypto.x509.ext.CertificatePolicy) cu.getCertificateExtension("2.5.29.32");
		assertEquals(POLICY, cp.getCertificatePolicyOid());
		assertEquals("http://127.0.0.1/cps.html", cp.getCPSUri());
		// The user notice was written as a BMPString and must read back as the same Java string.
		assertEquals("개인용", cp.getUserNotice());
	}

	/** garbage bytes or file: init fails with its message */
	@Test
	public void initFromGarbage() throws Exception {
		// Both init paths must set this same message on bad input.
		String msg = "DER 타입의 올바른 인증서가 아닙니다.";
		CertUtil cu = new CertUtil();
		// initCertificateFromDerBytes reports failure by returning false and setting the message,
		// not by throwing.
		assertFalse(cu.initCertificateFromDerBytes(new byte[] { 0x30, 3, 1, 2, 3 }));
		assertEquals(msg, cu.getErrorMsg());
		java.io.File f = java.io.File.createTempFile("garbage", ".der");
		// The temporary file is removed when the JVM exits.
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		cu = new CertUtil();
		assertFalse(cu.initCertificateFromDerFile(f.getPath()));
		assertEquals(msg, cu.getErrorMsg());
	}

	/** the SSN and random value are checked against the VID in subjectAltName */
	@Test
	public void validatesUserId() throws Exception {
		KeyPair ca = rsa();
		long now = System.currentTimeMillis();
		CertUtil cu = new CertUtil(userCert(ca, rsa(), BigInteger.ONE, new Date(now - 3600000L), new Date(now + 86400000L)));

		// With the same SSN and random value that vidName hashed, the recomputed VID matches the
		// one in subjectAltName.
		assertTrue(cu.ValdateUserID("8001011234567", null, "random-R".getBytes(), "127.0.0.1", 4503));
		// Changing one SSN digit changes the hash; the mismatch is reported through the message.
		assertFalse(cu.ValdateUserID("8001011234568", null, "random-R".getBytes(), "127.0.0.1", 4503));
		assertEquals("해쉬값이 일치하지 않습니다.", cu.getErrorMsg());
		// The random value is part of the hash too, so a different one also fails.
		assertFalse(cu.ValdateUserID("8001011234567", null, "random-X".getBytes(), "127.0.0.1", 4503));
	}
}
