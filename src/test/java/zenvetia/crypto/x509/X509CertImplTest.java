/*
 * Builds NPKI-style user certificates with Bouncy Castle, signed by a fresh CA key, and checks
 * that X509CertImpl, SGX500Name and ExtensionFactory read them the way the JDK does. The static
 * helpers caName, rsa and userCert, with CA_DN and CRL_URL, are also used by X509CRLImplTest, so
 * its CRL issuer matches these certificates. One test reads each extension back as a typed object
 * and checks its values. The other compares X509CertImpl with the JDK's certificate and checks how
 * DNs encode in both directions.
 */
package zenvetia.crypto.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.crypto.x509.ext.CRLDistributionPoint;
import zenvetia.crypto.x509.ext.CertificatePolicy;
import zenvetia.crypto.x509.ext.InhibitAnyPolicy;
import zenvetia.crypto.x509.ext.SubjectAltName;
import zenvetia.crypto.x509.ext.SubjectKeyIdentifier;

/** certificate inspection through X509CertImpl, SGX500Name and ExtensionFactory. */
public class X509CertImplTest {

	/**
	 * The string form lists cn first, while caName encodes c first; the tests expect
	 * getIssuerDN().getName() to equal this string, and SGX500Name(CA_DN) to encode to the
	 * issuer's DER.
	 */
	static final String CA_DN = "cn=Test CA,ou=PKI,o=Zenvetia,c=KR";
	/**
	 * Placed in each user certificate's CRL distribution point and expected back from
	 * CRLDistributionPoint.getCRLDistributionPoint.
	 */
	static final String CRL_URL = "ldap://localhost:389/cn=crl1,ou=PKI,o=Zenvetia,c=KR";

	/** cn, ou, o, c as PrintableStrings, c first, as the project's own names are encoded */
	static X500Name caName() {
		// Every value is a PrintableString; SGX500Name(CA_DN).encode() must produce these exact
		// string types and this order for the byte comparison in certificateAndNames to pass.
		return new X500Name(new org.bouncycastle.asn1.x500.RDN[] { rdn(BCStyle.C, new DERPrintableString("KR")),
				rdn(BCStyle.O, new DERPrintableString("Zenvetia")), rdn(BCStyle.OU, new DERPrintableString("PKI")),
				rdn(BCStyle.CN, new DERPrintableString("Test CA")) });
	}

	static org.bouncycastle.asn1.x500.RDN rdn(ASN1ObjectIdentifier type, ASN1Encodable value) {
		return new org.bouncycastle.asn1.x500.RDN(type, value);
	}

	/**
	 * A fresh 2048-bit pair on every call, so each test gets unrelated keys; any other pair makes
	 * a valid wrong key for the verify tests.
	 */
	static KeyPair rsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair();
	}

	/** a certificate for serial, signed by ca, with the extensions of an NPKI user certificate */
	static X509Certificate userCert(KeyPair ca, KeyPair user, BigInteger serial) throws Exception {
		// The CN is a UTF8String, unlike the PrintableStrings around it, so the name tests cover
		// mixed string types.
		X500Name subject = new X500Name(new org.bouncycastle.asn1.x500.RDN[] { rdn(BCStyle.C, new DERPrintableString("KR")),
				rdn(BCStyle.O, new DERPrintableString("Zenvetia")), rdn(BCStyle.CN, new DERUTF8String("홍길동()0001")) });
		// Whole seconds, so the notBefore and notAfter values survive the certificate encoding
		// unchanged.
		long now = System.currentTimeMillis() / 1000 * 1000;
		// The certificate is valid from one hour ago for 365 days.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caName(), serial, new Date(now - 3600000L),
				new Date(now + 86400000L * 365), subject, user.getPublic());
		JcaX509ExtensionUtils eu = new JcaX509ExtensionUtils();
		b.addExtension(org.bouncycastle.asn1.x509.Extension.authorityKeyIdentifier, false, eu.createAuthorityKeyIdentifier(ca.getPublic()));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier, false, eu.createSubjectKeyIdentifier(user.getPublic()));
		// Bouncy Castle's BasicConstraints(0) sets cA true with path length 0, which
		// extensionsReadBack expects as isCaCert true and getPathLenConstraint 0.
		b.addExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints, true, new BasicConstraints(0));
		// A critical keyUsage with two bits set; its toString must list exactly digitalSignature
		// and nonRepudiation, in that order.
		b.addExtension(org.bouncycastle.asn1.x509.Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, CRL_URL))), null, null) }));
		// One policy carrying two qualifiers: a CPS URI, then a user notice with a BMPString text
		// and no notice reference.
		b.addExtension(org.bouncycastle.asn1.x509.Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
				new ASN1ObjectIdentifier("1.2.410.200004.5.4.1.1"), new DERSequence(new ASN1Encodable[] {
						new PolicyQualifierInfo("http://localhost/cps.html"),
						new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, new org.bouncycastle.asn1.x509.DisplayText(
								org.bouncycastle.asn1.x509.DisplayText.CONTENT_TYPE_BMPSTRING, "개인용 인증서"))) }))));
		b.addExtension(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.rfc822Name, "gildong@example.com")));
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
		// The certificate is re-parsed through the JDK factory so callers get the JDK's
		// X509Certificate, the reference that X509CertImpl is compared against.
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** every extension of the certificate comes back typed from ExtensionFactory with its values */
	@Test
	public void extensionsReadBack() throws Exception {
		KeyPair ca = rsa();
		KeyPair user = rsa();
		// X509CertImpl is built from the DER of the JDK certificate, so both hold identical bytes.
		X509Certificate cert = new X509CertImpl(userCert(ca, user, BigInteger.valueOf(1001)).getEncoded());

		AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) ExtensionFactory.getExtension("2.5.29.35", cert);
		assertArrayEquals(new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.getPublic()).getKeyIdentifier(), aki.getKeyID());
		SubjectKeyIdentifier ski = (SubjectKeyIdentifier) ExtensionFactory.getExtension("2.5.29.14", cert);
		assertArrayEquals(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(user.getPublic()).getKeyIdentifier(), ski.getKeyID());

		// Fully qualified because the Bouncy Castle BasicConstraints is imported under the same
		// simple name.
		zenvetia.crypto.x509.ext.BasicConstraints bc = (zenvetia.crypto.x509.ext.BasicConstraints) ExtensionFactory.getExtension("2.5.29.19", cert);
		assertTrue(bc.isCaCert());
		assertEquals(0, bc.getPathLenConstraint());
		// With cA set, the subject type is reported as CA.
		assertEquals("CA", bc.getSubjectType());

		Extension ku = ExtensionFactory.getExtension("2.5.29.15", cert);
		assertTrue(ku instanceof zenvetia.crypto.x509.ext.KeyUsage);
		assertEquals("KeyUsage extension:\n\tdigitalSignature\n\tnonRepudiation\n", ku.toString());
		// keyUsage was added as critical, so its OID must appear in the critical set.
		assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.15"));

		assertEquals(CRL_URL, ((CRLDistributionPoint) ExtensionFactory.getExtension("2.5.29.31", cert)).getCRLDistributionPoint());
		assertEquals("gildong@example.com", ((SubjectAltName) ExtensionFactory.getExtension("2.5.29.17", cert)).getEmail());

		// The overload that takes an OID and a certificate yields the policy OID; the qualifier
		// checks use the decoded-Extension overload below.
		CertificatePolicy cp = (CertificatePolicy) ExtensionFactory.getExtension("2.5.29.32", cert);
		assertEquals("1.2.410.200004.5.4.1.1", cp.getCertificatePolicyOid());
		// the qualifiers are read by the overload that takes the decoded Extension
		byte[] extDer = new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.certificatePolicies, false,
				ASN1OctetString.getInstance(cert.getExtensionValue("2.5.29.32")).getOctets()).getEncoded();
		// The extension is rebuilt from the inner octets of getExtensionValue, which wraps
		// extnValue in one more OCTET STRING. The cast to Object selects the overload that takes a
		// decoded ASN.1 value.
		cp = (CertificatePolicy) ExtensionFactory.getExtension((Object) Asn1.decode(extDer));
		assertEquals("1.2.410.200004.5.4.1.1", cp.getCertificatePolicyOid());
		assertEquals("http://localhost/cps.html", cp.getCPSUri());
		assertEquals("개인용 인증서", cp.getUserNotice());

		// a user notice with a notice reference and UTF8String text does not lose the CPS URI
		PolicyInformation pi = new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.4.1.1"), new DERSequence(new ASN1Encodable[] {
				new PolicyQualifierInfo("http://localhost/cps.html"), new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
						new UserNotice(new NoticeReference("ZenveTia", new java.util.Vector<>(java.util.Arrays.asList(1))), new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, "개인용"))) }));
		// This case adds a NoticeReference in front of a UTF8String text, so the reader must skip
		// the reference and still find both the URI and the text.
		extDer = new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.certificatePolicies, false,
				new CertificatePolicies(pi).getEncoded()).getEncoded();
		cp = (CertificatePolicy) ExtensionFactory.getExtension((Object) Asn1.decode(extDer));
		assertEquals("http://localhost/cps.html", cp.getCPSUri());
		assertEquals("개인용", cp.getUserNotice());

		// inhibitAnyPolicy holds an INTEGER
		extDer = new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.inhibitAnyPolicy, true,
				new ASN1Integer(2).getEncoded()).getEncoded();
		// The INTEGER 2 must come back as the int 2.
		assertEquals(2, ((InhibitAnyPolicy) ExtensionFactory.getExtension((Object) Asn1.decode(extDer))).getInhibitAnyPolicy());
	}

	/** X509CertImpl answers like the JDK's certificate, with names in the project's DN form */
	@Test
	public void certificateAndNames() throws Exception {
		KeyPair ca = rsa();
		X509Certificate jdk = userCert(ca, rsa(), BigInteger.valueOf(1002));
		X509Certificate cert = new X509CertImpl(jdk.getEncoded());

		// The issuer is encoded c first, yet the string form must match CA_DN, which starts with
		// cn.
		assertEquals(CA_DN, cert.getIssuerDN().getName());
		assertEquals("cn=홍길동()0001,o=Zenvetia,c=KR", cert.getSubjectDN().getName());
		assertEquals(BigInteger.valueOf(1002), cert.getSerialNumber());
		assertEquals(jdk.getNotBefore(), cert.getNotBefore());
		assertEquals(jdk.getNotAfter(), cert.getNotAfter());
		// Each of the seven extensions must return the same wrapped bytes as the JDK, and the OID
		// labels any mismatch.
		for (String oid : new String[] { "2.5.29.35", "2.5.29.14", "2.5.29.19", "2.5.29.15", "2.5.29.31", "2.5.29.32", "2.5.29.17" })
			assertArrayEquals(oid, jdk.getExtensionValue(oid), cert.getExtensionValue(oid));
		// An extension the certificate does not carry gives null.
		assertEquals(null, cert.getExtensionValue("2.5.29.18"));
		// verify throws if the signature does not match the CA's public key.
		cert.verify(ca.getPublic());

		// the String form encodes back to the issuer's DER; a decoded name re-encodes as it was
		byte[] issuerDer = jdk.getIssuerX500Principal().getEncoded();
		// Parsing the string must restore the PrintableString types and the c-first order, or
		// these bytes differ.
		assertArrayEquals(issuerDer, new SGX500Name(CA_DN).encode());
		byte[] subjectDer = jdk.getSubjectX500Principal().getEncoded();
		// A name decoded from DER re-encodes byte for byte, including the UTF8String CN.
		assertArrayEquals(subjectDer, new SGX500Name(subjectDer).encode());
		// Equality holds between a name parsed from the string and one decoded from the
		// certificate.
		assertEquals(new SGX500Name(CA_DN), cert.getIssuerDN());
		assertFalse(cert.getIssuerDN().equals(cert.getSubjectDN()));
		// getRDNs is in encoding order, so element 0 is the country RDN and its value is KR.
		RDN first = (RDN) ((SGX500Name) cert.getSubjectDN()).getRDNs().elementAt(0);
		assertEquals("KR", ((AttributeTypeAndValue) first.getRDNComponents().elementAt(0)).getValue());
	}
}
