package zenvetia.core.provider;

import java.security.Provider;
import java.security.Security;

/**
 * The JCA provider "ZenveTia_advance". Every crypto call of the library names it. The block, digest,
 * MAC and RSA work is done by BouncyCastle's lightweight classes; the classes registered here only
 * give the names, the "PKCS5" padding name and the fixed default IV the library relies on.
 */
public final class ZenveTia extends Provider
{
	public static final String NAME = "ZenveTia_advance";

	private static final String CIPHER = "zenvetia.core.provider.cipher.";
	private static final String MD     = "zenvetia.core.provider.md.";
	private static final String SIG    = "zenvetia.core.provider.signature.";
	private static final String PBE    = "zenvetia.core.provider.pbe.";
	private static final String KCDSA  = "zenvetia.provider.kcdsa.";

	private static final long serialVersionUID = 1L;

	public ZenveTia()
	{
		super(NAME, "1.0", "ZenveTia_advance provider (SEED, ARIA, AES, DES, RSA, HAS160, KCDSA, HMAC)");

		// block ciphers; a bare name is CBC with PKCS5 padding
		put("Cipher.SEED",   CIPHER + "BlockCipherSpi$SEED");
		put("Cipher.ARIA",   CIPHER + "BlockCipherSpi$ARIA");
		put("Cipher.AES",    CIPHER + "AES");
		put("Cipher.DES",    CIPHER + "BlockCipherSpi$DES");
		put("Cipher.DES/EDE/PKCS5",  CIPHER + "BlockCipherSpi$DESede");
		put("Cipher.DES/EDE3/PKCS5", CIPHER + "BlockCipherSpi$DESede");

		put("KeyGenerator.SEED",   CIPHER + "SymmetricKeyGenerator$SEED");
		put("KeyGenerator.AES",    CIPHER + "AESKeyGenerator");

		put("SecretKeyFactory.SEED",   CIPHER + "SymmetricKeyFactory$SEED");
		put("SecretKeyFactory.ARIA",   CIPHER + "SymmetricKeyFactory$ARIA");
		put("SecretKeyFactory.AES",    CIPHER + "AESSecretKeyFactory");
		put("SecretKeyFactory.DES",    CIPHER + "SymmetricKeyFactory$DES");

		// RSA
		put("Cipher.RSA",          CIPHER + "RSACipher");
		put("Cipher.RSA-OAEPv2_1", CIPHER + "RSACipher$OAEP");

		// PBES1 MD5/DES
		put("Cipher.PBEwithMD5andDES-CBC",              PBE + "PBEwithMD5andDES");
		put("AlgorithmParameters.PBEwithMD5andDES-CBC", PBE + "PBEwithMD5andDES$Parameters");

		// digests
		put("MessageDigest.SHA1",    MD + "Digest$SHA1");
		put("Alg.Alias.MessageDigest.SHA",   "SHA1");
		put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
		put("MessageDigest.SHA-224", MD + "Digest$SHA224");
		put("MessageDigest.SHA-256", MD + "Digest$SHA256");
		put("MessageDigest.SHA-384", MD + "Digest$SHA384");
		put("MessageDigest.SHA-512", MD + "Digest$SHA512");
		put("Alg.Alias.MessageDigest.SHA224", "SHA-224");
		put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
		put("Alg.Alias.MessageDigest.SHA384", "SHA-384");
		put("Alg.Alias.MessageDigest.SHA512", "SHA-512");
		put("MessageDigest.MD5",     MD + "Digest$MD5");
		put("MessageDigest.MD2",     MD + "Digest$MD2");
		put("MessageDigest.HAS160",  MD + "Digest$HAS160");
		put("Alg.Alias.MessageDigest.HAS-160", "HAS160");

		// HMAC; the keys come as SecretKeySpec(..., "HMAC")
		put("Mac.HMACwithSHA1", MD + "HMACwithSHA1");
		put("Alg.Alias.Mac.HMAC/SHA1", "HMACwithSHA1");

		// RSA signatures (PKCS#1 v1.5); Signer asks for "<digest>/RSA"
		put("Signature.SHA1withRSA",   SIG + "RSASignature$SHA1");
		put("Signature.SHA224withRSA", SIG + "RSASignature$SHA224");
		put("Signature.SHA256withRSA", SIG + "RSASignature$SHA256");
		put("Signature.SHA384withRSA", SIG + "RSASignature$SHA384");
		put("Signature.SHA512withRSA", SIG + "RSASignature$SHA512");
		put("Signature.MD5withRSA",    SIG + "RSASignature$MD5");
		put("Signature.MD2withRSA",    SIG + "RSASignature$MD2");
		put("Signature.HAS160withRSA", SIG + "RSASignature$HAS160");
		alias("SHA1withRSA",   new String[] { "SHA1/RSA", "SHA/RSA", "SHA-1/RSA" });
		alias("SHA224withRSA", new String[] { "SHA-224/RSA", "SHA224/RSA" });
		alias("SHA256withRSA", new String[] { "SHA2withRSA", "SHA-256/RSA", "SHA256/RSA" });
		alias("SHA384withRSA", new String[] { "SHA-384/RSA", "SHA384/RSA" });
		alias("SHA512withRSA", new String[] { "SHA-512/RSA", "SHA512/RSA" });
		alias("MD5withRSA",    new String[] { "MD5/RSA" });
		alias("MD2withRSA",    new String[] { "MD2/RSA" });
		alias("HAS160withRSA", new String[] { "HAS160/RSA" });
		put("Signature.SHA-1/DSA", SIG + "DSAwithSHA1");
		put("Alg.Alias.Signature.SHA1withDSA", "SHA-1/DSA");

		// KCDSA, as the static blocks of the utility classes register it, plus HAS160
		put("Signature.SHA1withKCDSA",   KCDSA + "KCDSAwithSHA1");
		put("Signature.SHA256withKCDSA", KCDSA + "KCDSAwithSHA256");
		put("Signature.HAS160withKCDSA", KCDSA + "KCDSAwithHAS160");
		String[] mds = { "SHA1", "SHA256", "HAS160" };
		for(int i = 0; i < mds.length; i++)
		{
			alias(mds[i] + "withKCDSA", new String[] { mds[i] + "/KCDSA", "KCDSAwith" + mds[i], "KCDSA/" + mds[i] });
		}
		put("KeyFactory.KCDSA1", KCDSA + "KCDSAKeyFactory");
		put("AlgorithmParameters.KCDSA1", KCDSA + "KCDSAAlgorithmParameters");

		put("SecureRandom.TPRNG", "zenvetia.core.provider.random.TPRNG");
	}

	private void alias(String name, String[] aliases)
	{
		for(int i = 0; i < aliases.length; i++)
			put("Alg.Alias.Signature." + aliases[i], name);
	}

	/**
	 * Registers the provider once; later calls do nothing.
	 */
	public static synchronized void addProvider()
	{
		if(Security.getProvider(NAME) == null)
			Security.addProvider(new ZenveTia());
	}
}
