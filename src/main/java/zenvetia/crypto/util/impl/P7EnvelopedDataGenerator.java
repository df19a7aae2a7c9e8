package zenvetia.crypto.util.impl;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.util.RandomUtil;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * The content-encryption parts of PKCS#7 enveloping (content type 1.2.840.113549.1.7.3) that the
 * signed and signed-and-enveloped generators share: a fresh session key and IV, the algorithm
 * identifier that carries the IV, and the cipher.
 */
public class P7EnvelopedDataGenerator extends P7Common {
	/** 대칭키 암호 알고리즘 (SEED/CBC/PKCS5, ARIA/CBC/PKCS5) */
	protected String encAlgorithm = "SEED/CBC/PKCS5";

	/**
	 * 난수 생성 (세션키, IV)
	 */
	static byte[] generateRandom(int length) {
		return RandomUtil.genRand(length);
	}

	/**
	 * 대칭키 알고리즘 식별자; the IV travels as its parameter. Returns null for an unknown name.
	 */
	static AlgorithmId getAlgorithmId(String encAlg, byte[] iv) throws Asn1Exception {
		// "ARIA" and "ARIA/CBC/PKCS5" map to the same identifier.
		if (encAlg.equals("SEED/CBC/PKCS5"))
			return new AlgorithmId("1.2.410.200004.1.4", iv);
		else if (encAlg.equals("ARIA/CBC/PKCS5") || encAlg.equals("ARIA"))
			return new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		return null;
	}

	/**
	 * @param mode 1: 암호화, 2: 복호화
	 * @param iv null: the provider's default IV
	 */
	Cipher getCipher(int mode, String alg, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(alg, "ZenveTia_advance");
		SecretKeySpec keySpec = new SecretKeySpec(key, getEncryptionName(alg));
		if (iv == null)
			cipher.init(mode, keySpec);
		else
			cipher.init(mode, keySpec, new IvParameterSpec(iv));
		return cipher;
	}
}
