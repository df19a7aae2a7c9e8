/*
 * Checks the asn1 package's object model against DER. A certificate made by BouncyCastle must
 * decode and re-encode unchanged, and a tree built by hand must encode to fixed bytes and decode
 * back. UTCTime must map two-digit years to full years, and malformed input must raise
 * Asn1Exception. Each test passes raw bytes to the static Asn1.decode dispatcher, then walks the
 * returned tree by casting Vector elements to the expected node types, so a tag that decodes to a
 * different type fails with a ClassCastException. Inside this package, Integer and Boolean are the
 * ASN.1 node types, not the java.lang ones.
 */
package zenvetia.crypto.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.DERNumericString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class Asn1Test {

	/**
	 * Turns a string of hex digit pairs into bytes, two characters per byte, so "3046" gives
	 * {0x30, 0x46}; the empty string gives an empty array. java.lang.Integer is written in full
	 * because the package's own Integer class hides it here.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) java.lang.Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** an RSA certificate from BouncyCastle decodes and re-encodes byte for byte */
	@Test
	public void certificateRoundTrip() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500NameBuilder nb = new X500NameBuilder(BCStyle.INSTANCE);
		nb.addRDN(BCStyle.C, "KR");
		nb.addRDN(BCStyle.O, "Test Org");
		// A NumericString value puts a string type other than the usual ones into the name, and
		// the same name is reused as a directoryName in subjectAltName, so the round trip covers
		// it in two places.
		nb.addRDN(new ASN1ObjectIdentifier("2.5.4.24"), new DERNumericString("0123456789"));
		nb.addRDN(BCStyle.CN, "test user");
		X500Name name = nb.build();
		// notBefore is one day (86400000 ms) back, so it is written as UTCTime. notAfter is far
		// enough ahead that BouncyCastle writes it as GeneralizedTime, so both time types must
		// survive the round trip.
		Date notBefore = new Date(System.currentTimeMillis() - 86400000L);
		Date notAfter = new Date(2700000000000L); // 2055: GeneralizedTime
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, new BigInteger("1234567890123456789"),
				notBefore, notAfter, name, kp.getPublic());
		JcaX509ExtensionUtils eu = new JcaX509ExtensionUtils();
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		b.addExtension(Extension.subjectKeyIdentifier, false, eu.createSubjectKeyIdentifier(kp.getPublic()));
		b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.rfc822Name, "user@example.com"),
				new GeneralName(GeneralName.directoryName, name) }));
		X509CertificateHolder cert = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));
		byte[] der = cert.getEncoded();

		Asn1 decoded = Asn1.decode(der);
		// Byte-for-byte equality is the core check: the decoder must keep every tag, length form
		// and string type, so that encode() can rebuild the exact DER.
		assertArrayEquals(der, decoded.encode());

		// A certificate is SEQUENCE { tbsCertificate, ... }. In tbs, element 0 is the [0] EXPLICIT
		// version (value 2 means v3), 1 is the serial, 4 the validity and 6 the
		// SubjectPublicKeyInfo.
		Vector tbs = ((Sequence) ((Sequence) decoded).getComponents().elementAt(0)).getComponents();
		assertEquals(2, ((Integer) ((Explicit) tbs.elementAt(0)).getComponent()).getInt());
		assertEquals(new BigInteger("1234567890123456789"), ((Integer) tbs.elementAt(1)).getBigInteger());
		Vector validity = ((Sequence) tbs.elementAt(4)).getComponents();
		assertTrue(validity.elementAt(0) instanceof UTCTime);
		assertTrue(new String(((GeneralizedTime) validity.elementAt(1)).getBytes()).startsWith("2055"));
		// getBytes on the BIT STRING must return the payload without its leading unused-bits
		// octet; only then do the key bytes start with a SEQUENCE header and decode to tag number
		// 16.
		byte[] spki = ((BitString) ((Sequence) tbs.elementAt(6)).getComponents().elementAt(1)).getBytes();
		// Re-encoding just the decoded SubjectPublicKeyInfo subtree must match the JCA X.509
		// encoding of the key, so a subtree encodes correctly on its own.
		assertArrayEquals(kp.getPublic().getEncoded(), ((Sequence) tbs.elementAt(6)).encode());
		assertEquals(16, Asn1.decode(spki).getTagNumber());
	}

	/** a structure built from the object model gives the expected DER and decodes back */
	@Test
	public void buildEncodeDecode() throws Exception {
		BigInteger big = new BigInteger("123456789012345678901234567890");
		// The last arc is larger than a long can hold, so both the Oid encoder and getOid must
		// handle arcs of any size.
		String oid = "1.3.6.1.4.1.99999999999999999999";
		Sequence seq = new Sequence();
		seq.addComponent(new Integer(big));
		seq.addComponent(new Oid(oid));
		seq.addComponent(new BitString(new byte[] { 0x0F, (byte) 0xF0 }));
		seq.addComponent(new Boolean(1));
		// Tag class 0x80 is context-specific; this Explicit wraps its single component under tag
		// [1].
		Explicit exp = new Explicit((byte) 0x80, 1);
		exp.addComponent(new UTCTime("250101120000Z"));
		seq.addComponent(exp);
		SetOf set = new SetOf();
		// A SetOf re-tagged as context-specific [2] decodes back as an Explicit rather than a
		// SetOf, as the checks on element 5 show.
		set.setTagClass((byte) 0x80);
		set.setTagNumber(2);
		set.addComponent(new UTF8String("h\u00e9llo"));
		seq.addComponent(set);
		Integer small = new Integer(5);
		small.setTagNumber(3);
		// (byte) -128 has the same bit pattern as 0x80. With this implicit [3] tag the INTEGER's
		// universal type is no longer in the encoding, so it decodes as a bare Primitive whose
		// bytes are just the content octet 5.
		small.setTagClass((byte) -128);
		seq.addComponent(small);

		// One hex line per component, in the order they were added, after the outer SEQUENCE
		// header.
		byte[] expected = hex("3046"
				+ "020d018ee90ff6c373e0ee4e3f0ad2"
				+ "060f2b060104018aebe3d7c5d698bfff7f"
				+ "0303000ff0"
				+ "0101ff"
				+ "a10f170d3235303130313132303030305a"
				+ "a2080c0668c3a96c6c6f"
				+ "830105");
		assertArrayEquals(expected, seq.encode());

		Vector c = ((Sequence) Asn1.decode(expected)).getComponents();
		assertEquals(big, ((Integer) c.elementAt(0)).getBigInteger());
		assertEquals(oid, ((Oid) c.elementAt(1)).getOid());
		assertArrayEquals(new byte[] { 0x0F, (byte) 0xF0 }, ((BitString) c.elementAt(2)).getBytes());
		assertTrue(((Boolean) c.elementAt(3)).getTruth());
		Explicit e = (Explicit) c.elementAt(4);
		assertEquals(1, e.getTagNumber());
		assertEquals("250101120000Z", ((UTCTime) e.getComponent()).getTime());
		Explicit s = (Explicit) c.elementAt(5);
		assertEquals(2, s.getTagNumber());
		assertEquals("h\u00e9llo", ((UTF8String) s.getComponent()).getName());
		Primitive p = (Primitive) c.elementAt(6);
		assertEquals(3, p.getTagNumber());
		assertArrayEquals(new byte[] { 5 }, p.getBytes());
		// trailing bytes after the element are ignored, and a decoded tree re-encodes unchanged
		assertArrayEquals(expected, Asn1.decode(Arrays.copyOf(expected, expected.length + 7)).encode());
	}

	/** UTCTime years 50 to 99 are 19YY, and the form without seconds has 0 seconds */
	@Test
	public void utcTimeDate() {
		// Two-digit years from 50 to 99 become 19YY and those below 50 become 20YY, so 99 and 49
		// sit on either side of the split. The ten-digit string in the third case has no seconds
		// field.
		assertEquals(Date.from(Instant.parse("1999-12-31T23:59:58Z")), new UTCTime("991231235958Z").getDate());
		assertEquals(Date.from(Instant.parse("2049-01-01T00:00:00Z")), new UTCTime("490101000000Z").getDate());
		assertEquals(Date.from(Instant.parse("2026-01-02T03:04:00Z")), new UTCTime("2601020304Z").getDate());
	}

	/** truncated input and bad lengths raise Asn1Exception, through the dispatcher and doDecode */
	@Test(timeout = 5000)
	public void malformedInput() {
		// A well-formed sequence; the check at the end requires that cutting off its last byte is
		// rejected just like the listed cases.
		byte[] good = hex("3008020105a1030101ff");
		String[] bad = {
				"3008020105a1030101",   // truncated
				"3005020901a10000",     // child length overruns the parent
				"30030201",             // child without contents
				"3080020105 0000".replace(" ", ""), // indefinite length
				"3085000000000102",     // too many length octets
				"30",                   // identifier only
				"",                     // empty
				"1f0100",               // high tag number
		};
		// Every bad input goes through both entry points, the static dispatcher and doDecode on a
		// fresh Sequence, so neither may skip the length checks. The 5 second timeout fails the
		// test if a bad length makes a parser loop instead of throwing.
		for (int i = 0; i < bad.length; i++) {
			try {
				Asn1.decode(hex(bad[i]));
				fail("no exception for " + bad[i]);
			} catch (Asn1Exception expected) {
			}
			try {
				new Sequence().doDecode(hex(bad[i]));
				fail("doDecode: no exception for " + bad[i]);
			} catch (Asn1Exception expected) {
			}
		}
		// Removing only the final byte of the good input must throw, not return a partial tree.
		try {
			Asn1.decode(Arrays.copyOf(good, good.length - 1));
			fail();
		} catch (Asn1Exception expected) {
		}
	}

}
