/*
 * Wraps DER in PEM-style armour with Base64OutputStream, checks the header, footer, line length
 * and body against the JDK's MIME Base64 decoder, and then reads the bytes back with
 * Base64InputStream and decodes them as ASN.1.
 */
package zenvetia.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;

public class Base64OutputStreamTest {

	private static final String HEADER = "-----BEGIN PKCS7-----";
	private static final String FOOTER = "-----END PKCS7-----";

	/**
	 * DER is armoured, read after flush() as the PKCS7 callers do, read back with
	 * Base64InputStream and decoded to the same object; for every padding case.
	 */
	@Test
	public void armourRoundTrip() throws Exception {
		Random rnd = new Random(1);
		// Content sizes 300 to 302 give DER lengths of 308, 309 and 310, because the OCTET STRING
		// and the SEQUENCE each add a 4-byte header; these lengths leave remainders 2, 0 and 1
		// modulo 3, which covers every Base64 padding case.
		for (int n = 300; n < 303; n++) {
			byte[] data = new byte[n];
			rnd.nextBytes(data);
			Sequence seq = new Sequence();
			seq.addComponent(new OctetString(data));
			byte[] der = seq.encode();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64OutputStream bos = new Base64OutputStream(baos, HEADER, FOOTER);
			bos.write(der);
			bos.flush();
			// The output is taken after flush and before close, so the armour, footer included,
			// must already be complete at flush.
			byte[] pem = baos.toString().getBytes();
			// Closing twice must not throw, and the assertion below checks that neither close
			// wrote more bytes.
			bos.close();
			bos.close();
			assertArrayEquals("close after flush adds nothing", pem, baos.toByteArray());

			String text = new String(pem);
			assertTrue(text.startsWith(HEADER));
			assertTrue(text.trim().endsWith(FOOTER));
			String body = text.substring(HEADER.length(), text.indexOf(FOOTER));
			assertArrayEquals(der, java.util.Base64.getMimeDecoder().decode(body.trim()));
			// The body lines are split on CRLF, and each line may hold at most 64 characters.
			for (String line : body.trim().split("\r\n"))
				assertTrue(line.length() <= 64);

			Base64InputStream bis = new Base64InputStream(new ByteArrayInputStream(pem), HEADER, FOOTER);
			// The test takes available() as the full decoded length and reads it with a single
			// read call.
			byte[] b = new byte[bis.available()];
			bis.read(b);
			bis.close();
			Asn1 back = Asn1.decode(b);
			assertArrayEquals(der, back.encode());
			assertArrayEquals(data, ((OctetString) ((Sequence) back).getComponents().elementAt(0)).getContents());
		}
	}

}
