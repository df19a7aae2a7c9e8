/*
 * Builds and signs a CRL with X509CRLImpl from a signature algorithm name, an issuer SGX500Name,
 * two UTCTime values, one revoked entry and the CA's private key. It then checks the result with
 * the JDK instead of with X509CRLImpl's own reader. No ZenveTia.addProvider call comes before the
 * build.
 */
package zenvetia.crypto.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Collections;

import org.junit.Test;

import zenvetia.crypto.asn1.UTCTime;

/** building and signing a CRL as a program's first crypto call (nothing registers the provider first). */
public class X509CRLImplBuildTest {

	@Test
	public void buildAndSignAsFirstCall() throws Exception {
		KeyPair ca = X509CertImplTest.rsa();
		X509CRLImpl built = new X509CRLImpl("SHA256withRSA", new SGX500Name(X509CertImplTest.CA_DN), new UTCTime(0),
				new UTCTime(7 * 24),
				Collections.singleton(new RevokedCertificate(BigInteger.valueOf(1001), new UTCTime(-1), null)), null, ca.getPrivate());

		// The JDK's factory must parse the DER, and the CA's public key must then verify it, so a
		// bad encoding and a bad signature both fail the test.
		X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(built.getEncoded()));
		jdk.verify(ca.getPublic());
	}
}
