/*
 * Exercises KCDSA signing and verification through the ZenveTia_advance provider. A class-level
 * setup builds one key pair from generated DSA domain parameters, and every test shares it. The
 * helpers sign with that private key and verify with any given public key. The tests cover three
 * digest variants, an altered message, an out-of-range s, reuse of Signature objects, and keys
 * decoded through the provider's KeyFactory.
 */
package zenvetia.provider.kcdsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.DSAParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.x509.SubjectPublicKeyInfo;

public class KCDSATest
{
	private static final byte[] MSG = "KCDSA test message".getBytes();
	private static KCDSAPrivateKey priv;
	private static KCDSAPublicKey pub;

	@BeforeClass
	public static void makeKeys() throws Exception
	{
		ZenveTia.addProvider();
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA");
		apg.init(1024);
		DSAParameterSpec dsa = apg.generateParameters().getParameterSpec(DSAParameterSpec.class);
		BigInteger p = dsa.getP(), q = dsa.getQ(), g = dsa.getG();
		// The result lies in [1, 2^(n-1)], where n is q's bit length. Since q is an odd prime of n
		// bits, it exceeds 2^(n-1), so 0 < x < q.
		BigInteger x = new BigInteger(q.bitLength() - 1, new SecureRandom()).add(BigInteger.ONE);
		// The public key uses the inverse of x mod q as the exponent, not x itself. That inverse
		// exists because q is prime and x is not a multiple of it.
		BigInteger y = g.modPow(x.modInverse(q), p);
		priv = new KCDSAPrivateKey(x, p, q, g);
		pub = new KCDSAPublicKey(y, p, q, g);
	}

	private static byte[] sign(String alg, byte[] msg) throws Exception
	{
		Signature signer = Signature.getInstance(alg, "ZenveTia_advance");
		// This helper hands y to the signer explicitly. signatureObjectsUsedTwice leaves this step
		// out.
		signer.setParameter(new KCDSASignParameterSpec(pub.getY()));
		signer.initSign(priv);
		signer.update(msg);
		return signer.sign();
	}

	private static boolean verify(String alg, KCDSAPublicKey key, byte[] msg, byte[] sig) throws Exception
	{
		Signature verifier = Signature.getInstance(alg, "ZenveTia_advance");
		verifier.initVerify(key);
		verifier.update(msg);
		return verifier.verify(sig);
	}

	@Test
	public void signAndVerify() throws Exception
	{
		String[] algs = {"SHA256withKCDSA", "SHA1withKCDSA", "HAS160withKCDSA"};
		for (int i = 0; i < algs.length; i++)
		{
			byte[] sig = sign(algs[i], MSG);
			assertTrue(algs[i], verify(algs[i], pub, MSG, sig));
			// Only the last character differs from MSG, so verification must fail.
			assertFalse(algs[i], verify(algs[i], pub, "KCDSA test messagE".getBytes(), sig));

			// s must lie in (0, q)
			KCDSASign value = new KCDSASign(sig);
			// s + q is congruent to s mod q, and r is kept. Only a range check on s can tell this
			// signature from the valid one.
			byte[] bad = new KCDSASign(value.getR(), value.getS().add(pub.getParams().getQ())).getSignature();
			assertFalse(algs[i], verify(algs[i], pub, MSG, bad));
		}
	}

	/** one Signature object signs twice with a new k each time, with y taken from x; one verifier checks both */
	@Test
	public void signatureObjectsUsedTwice() throws Exception
	{
		Signature signer = Signature.getInstance("SHA256withKCDSA", "ZenveTia_advance");
		signer.initSign(priv);
		signer.update(MSG);
		byte[] first = signer.sign();
		// sign() has finished the first message, so this update starts a second one on the same
		// object.
		signer.update(MSG);
		byte[] second = signer.sign();
		assertFalse(Arrays.equals(new KCDSASign(first).getR().getBytes(), new KCDSASign(second).getR().getBytes()));

		Signature verifier = Signature.getInstance("SHA256withKCDSA", "ZenveTia_advance");
		verifier.initVerify(pub);
		verifier.update(MSG);
		assertTrue(verifier.verify(first));
		// After verify, the verifier starts over, so the second signature is checked against a
		// fresh MSG.
		verifier.update(MSG);
		assertTrue(verifier.verify(second));
	}

	@Test
	public void encodedKeysThroughKeyFactory() throws Exception
	{
		KeyFactory kf = KeyFactory.getInstance("KCDSA1", "ZenveTia_advance");
		// The keys go through their PKCS#8 and X.509 encodings and back. The casts rely on the
		// provider returning its own key classes.
		KCDSAPrivateKey priv2 = (KCDSAPrivateKey)kf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
		KCDSAPublicKey pub2 = (KCDSAPublicKey)kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
		assertEquals(priv.getX(), priv2.getX());
		assertEquals(priv.getP(), priv2.getP());

		Signature signer = Signature.getInstance("SHA256withKCDSA", "ZenveTia_advance");
		signer.setParameter(new KCDSASignParameterSpec(pub2.getY()));
		signer.initSign(priv2);
		signer.update(MSG);
		// The verifier is given pub2, so the decoded public key must also verify.
		assertTrue(verify("SHA256withKCDSA", pub2, MSG, signer.sign()));

		// AlgorithmId reads the KCDSA1 parameters through AlgorithmParameters "KCDSA1"
		DSAParameterSpec spec = new SubjectPublicKeyInfo(pub.getEncoded()).getAlgorithmId().getParams()
			.getParameterSpec(DSAParameterSpec.class);
		// q and g read back from the encoded algorithm parameters must equal the key's own.
		assertEquals(pub.getParams().getQ(), spec.getQ());
		assertEquals(pub.getParams().getG(), spec.getG());
	}
}
