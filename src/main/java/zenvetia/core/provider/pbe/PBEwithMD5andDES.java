/*
 * Implements PKCS#5 PBES1 with DES. Each init derives an 8-byte DES key and an 8-byte IV from the
 * password bytes, salt and iteration count using MD5, then hands both to the shared block-cipher
 * base, which drives the engine from newEngine. The nested Parameters class carries the salt and
 * count as a PBEParameterSpec and converts it to and from DER, so that the other side can rebuild
 * the same key and IV.
 */
package zenvetia.core.provider.pbe;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import zenvetia.core.provider.cipher.BlockCipherSpi;

/**
 * Cipher "PBEwithMD5andDES-CBC" (PKCS#5 PBES1): DES-CBC with PKCS5 padding, key and IV derived
 * from the password bytes ({@link PBEKey}) with MD5, salt and iteration count.
 */
public final class PBEwithMD5andDES extends BlockCipherSpi
{
	protected BlockCipher newEngine()
	{
		return new DESEngine();
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		try {
			// A null AlgorithmParameters passes through as null and is then rejected by the spec
			// overload, because derivation needs a salt and a count.
			engineInit(opmode, key, params == null ? null : params.getParameterSpec(PBEParameterSpec.class), random);
		} catch(InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		if(key == null || key.getEncoded() == null)
			throw new InvalidKeyException("no password");
		if(!(params instanceof PBEParameterSpec))
			throw new InvalidAlgorithmParameterException("PBEParameterSpec expected");
		PBEParameterSpec spec = (PBEParameterSpec)params;
		PKCS5S1ParametersGenerator gen = new PKCS5S1ParametersGenerator(new MD5Digest());
		gen.init(key.getEncoded(), spec.getSalt(), spec.getIterationCount());
		// Asking for 64 key bits plus 64 IV bits uses all 16 bytes of one MD5 output. The hash of
		// password and salt, rehashed iteration count minus one times, gives the key in bytes 0..7
		// and the IV in bytes 8..15.
		ParametersWithIV derived = (ParametersWithIV)gen.generateDerivedParameters(64, 64);
		init(opmode, ((KeyParameter)derived.getParameters()).getKey(), derived.getIV());
	}

	/**
	 * AlgorithmParameters "PBEwithMD5andDES-CBC": salt and iteration count, encoded as the PKCS#5
	 * PBEParameter SEQUENCE { OCTET STRING salt, INTEGER iterationCount }.
	 */
	public static final class Parameters extends AlgorithmParametersSpi
	{
		/**
		 * Null until one of the engineInit overloads has run.
		 */
		private PBEParameterSpec spec;

		protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
		{
			if(!(paramSpec instanceof PBEParameterSpec))
				throw new InvalidParameterSpecException("PBEParameterSpec expected");
			spec = (PBEParameterSpec)paramSpec;
		}

		protected void engineInit(byte[] params) throws IOException
		{
			// BouncyCastle reports parse errors as runtime exceptions; they become the IOException
			// that AlgorithmParameters callers expect.
			try {
				PBEParameter p = PBEParameter.getInstance(params);
				spec = new PBEParameterSpec(p.getSalt(), p.getIterationCount().intValue());
			} catch(RuntimeException e) {
				throw new IOException("not a PBEParameter: " + e.getMessage());
			}
		}

		/**
		 * The format name is ignored, and the bytes are always parsed as a PBEParameter.
		 */
		protected void engineInit(byte[] params, String format) throws IOException
		{
			engineInit(params);
		}

		protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException
		{
			// isAssignableFrom also accepts a request for a supertype such as
			// AlgorithmParameterSpec, which gets the same PBEParameterSpec.
			if(spec == null || !paramSpec.isAssignableFrom(PBEParameterSpec.class))
				throw new InvalidParameterSpecException("PBEParameterSpec only");
			return spec;
		}

		protected byte[] engineGetEncoded() throws IOException
		{
			// The SEQUENCE is rebuilt from the spec on each call.
			return new PBEParameter(spec.getSalt(), spec.getIterationCount()).getEncoded();
		}

		protected byte[] engineGetEncoded(String format) throws IOException
		{
			return engineGetEncoded();
		}

		protected String engineToString()
		{
			return "PBE salt length " + spec.getSalt().length + ", iterations " + spec.getIterationCount();
		}
	}
}
