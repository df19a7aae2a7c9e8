/*
 * Implements KCDSA signing and verification as a SignatureSpi over a digest that a subclass places
 * in md. Each init method loads the key and domain values, then primes md with z, the low 512 bits
 * of y, so every message digest is H(z || message); the update methods feed md. Signing draws k, w
 * = g^k mod p and R = H(w) inside engineInitSign, so initSign must come before sign, and
 * engineSign re-runs it to prepare the next signature. Verification recomputes W = y^s·g^e mod p
 * and compares H(W) with r.
 */
package zenvetia.provider.kcdsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import java.security.MessageDigest;
import java.security.SignatureSpi;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.util.RandomUtil;

public class KCDSAwithAnyMD extends SignatureSpi 
{

	KCDSASignParameterSpec kcdsaSignParamSpec;
	
	private BigInteger x, y, z;
	/**
	 * Bit length of the prefix: z keeps the lowest l bits of y, that is y mod 2^512.
	 */
	private int l = 512;
	private BigInteger p, q, g;
	private BigInteger k, w, e, s, r;
	private BigInteger u, W;

	/**
	 * Hash of w from the last engineInitSign; it becomes the r part of the next signature and the
	 * XOR mask for e.
	 */
	byte []R;
		
	KCDSAPrivateKey prikey;
					   				   
	BigInteger Zero = BigInteger.valueOf(0);
	BigInteger One = new BigInteger("1");
	BigInteger Two = new BigInteger("2");
  	
	protected MessageDigest md;
	protected String mdOid;
	
	protected void engineSetParameter(String s, Object o) throws InvalidParameterException
	{
		if(o instanceof BigInteger)
		{
			if(s.equals("P"))
				p = (BigInteger)o;
			else if(s.equals("Q"))
				q = (BigInteger)o;
			else if(s.equals("G"))
				g = (BigInteger)o;
			else if(s.equals("X"))
				x = (BigInteger)o;
								
			else if(s.equals("Y"))
				y = (BigInteger)o;
			else
				throw new InvalidParameterException("KCDSA Parameter" + s + " invalid !");				
		}
		else
			throw new InvalidParameterException("KCDSA Parameter" + s + " invalid !");
	}
	
	protected Object engineGetParameter(String s) throws InvalidParameterException
	{
		return null;
	}
	
	/**
	 * The y from the spec is kept, and engineInitSign derives y only while it is still null, so
	 * this y sets the z prefix used for signing.
	 */
	protected void engineSetParameter(AlgorithmParameterSpec s) throws InvalidAlgorithmParameterException
	{
		if(!(s instanceof KCDSASignParameterSpec))
		{
			throw new InvalidAlgorithmParameterException("Not KCDSASignParameterSpec Object!!");		
		}else{
			this.kcdsaSignParamSpec = (KCDSASignParameterSpec)s;
			this.y = this.kcdsaSignParamSpec.getY();
		}
	}
	
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
	{
		md.reset();
		
		KCDSAPublicKey pubkey = (KCDSAPublicKey) publicKey;
		this.y = pubkey.getY();		
		DSAParams params = pubkey.getParams();
		
		this.p = params.getP();
		this.q = params.getQ();
		this.g = params.getG();
		
		// z is fed before any message bytes, so the digest taken in engineVerify covers z and then
		// the message.
		z = y.mod(Two.pow(l));
		md.update(z.toByteArray());
	}

	protected void engineUpdate(byte b) throws SignatureException 
	{
		byte []t = new byte[1];
		t[0] = b;
		md.update(t, 0, 1);
	}

	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException 
	{
		md.update(b, off, len);
		
	} 

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException
	{
		KCDSASign signature = new KCDSASign(sigBytes); 
		
		BitString br = signature.getR();
		byte[] R = br.getBytes();

		// R is read as an unsigned integer; s must lie strictly between 0 and q, or the signature
		// is rejected.
		r = new BigInteger(1, R);
		s = signature.getS();
		
		if(s.compareTo(Zero) > 0 && s.compareTo(q) < 0)
		{ 
			byte h[] = md.digest();

			// e = (r XOR h) mod q, the same value engineSign used.
			BigInteger rxorh = r.xor(new BigInteger(1, h)); 
			e = rxorh.mod(q);
			
			BigInteger tmp = g.modPow(e, p);

			// W = y^s · g^e mod p; with y = g^(x^-1) and s = x(k - e), a valid signature gives W =
			// g^k, the signer's w.
			W = y.modPow(s, p);
			W = W.multiply(tmp);
			W = W.mod(p);
						
			// Same encoding as signing: drop the sign byte that toByteArray adds, then left-pad
			// with zeros to 128 bytes, so a 127-byte W gets one leading zero.
			byte []wBytes = W.toByteArray();
			if(wBytes[0] == 0){	wBytes = subBytes(wBytes, 1, wBytes.length-1);
			}

			if(wBytes.length < 128) {	wBytes = I2OSP(wBytes, 128);}

			BigInteger hashOfW = new BigInteger(1, md.digest(wBytes));	
						
			// digest() reset md, so z is fed again to ready it for the next message under this
			// key.
			md.update(z.toByteArray());
			if(r.compareTo(hashOfW) == 0) 
				return true;
			else
				return false;
		} 
		else
		{
			// No digest is taken on this path, so md is reset explicitly before the z prefix is
			// restored.
			md.reset();
			md.update(z.toByteArray());
			return false;		
		}
	}

	/**
	 * Left-pads input with zero bytes to k bytes; input that is already k bytes or longer is
	 * returned as is.
	 */
	private byte[] I2OSP(byte []input, int k)
	{
		if(input.length < k) {

			byte []newResult = new byte[k];
			System.arraycopy(input, 0, newResult, k - input.length, input.length);

			input = newResult;
		} 
		else if(input.length == k) 
		{ 
			return input;
		} 

		return input;
	}

	/**
	 * Copies src from begin through end, both inclusive; begin 1 with end length-1 drops only the
	 * first byte.
	 */
	public byte[] subBytes(byte src[], int begin, int end)
	{
		int length = end - begin + 1;
		
		byte []result = new byte[length];
		
		System.arraycopy(src, begin, result, 0, length);

		return result;
	}
	
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
	{
		md.reset();
		
		prikey = (KCDSAPrivateKey)privateKey;
		x = prikey.getX();

		p = prikey.getP();
		q = prikey.getQ();
		g = prikey.getG();		
		
		BigInteger two = new BigInteger("2");
		// 2^(bit length of q), the modulus for KVAL.
		BigInteger twoPow160 = two.pow(q.bitLength());
		byte[] wBytes = null;
		do 
		{
			// k comes from a SecureRandom seeded with KVAL and is reduced mod q; the loop retries
			// while k is zero, w reaches 1024 bits, or r is shorter than the full digest length.
			byte[] KSEEDbyte = RandomUtil.genRand(q.bitLength()/8);
			byte[] KKEYbyte = RandomUtil.genRand(20);			
						
			BigInteger KSEED = new BigInteger(KSEEDbyte);
			BigInteger KKEY = new BigInteger(KKEYbyte);
		 	
			BigInteger KVAL = KKEY.add(KSEED).mod(twoPow160);

			Random prng = new SecureRandom(KVAL.toByteArray());

			k = new BigInteger(q.bitLength(), prng).mod(q);
			w = g.modPow(k, p);

			wBytes = w.toByteArray();
			if(wBytes[0] == 0) {	wBytes = subBytes(wBytes, 1, wBytes.length-1);}
			if(wBytes.length < 128){ wBytes = I2OSP(wBytes, 128);}

			R = md.digest(wBytes);

			r = new BigInteger(1, R);
		} while((w.bitLength() >= 1024) || (k.compareTo(q) > 0) || (k.compareTo(Zero) == 0) || (r.bitLength() != md.getDigestLength()*8));

		BigInteger two_l = Two.pow(l);
		if(y == null)
			y = g.modPow(x.modInverse(q), p);
		z = y.mod(two_l);
		md.update(z.toByteArray());			
	}
	
	
	protected byte[] engineSign() throws SignatureException 
	{
		byte[] h = md.digest();
		
		do{
			byte[] rxorh = getXOR(R, h);
			e = new BigInteger(1, rxorh);
			e = e.mod(q);
	        
            // s = x(k - e) mod q; BigInteger.mod keeps s in [0, q) even when k < e.
            s = ((x.multiply((k.subtract(e)))).mod(q));
												
       } while(s.compareTo(Zero) == 0);
		
      
		KCDSASign kcdsaSign = new KCDSASign(new BitString(R), s);
		byte[] sig = kcdsaSign.getSignature();
		try
		{
			// Re-initializing draws a fresh k and R and re-primes md with z, so the next signature
			// does not reuse this k.
			engineInitSign(prikey);
		}
		catch(InvalidKeyException ex)
		{
			throw new SignatureException(ex.getMessage());
		}
		return sig;
	}
	
	/**
	 * Returns an array as long as the longer input: digestR XOR the first bytes of digest,
	 * followed by any remaining bytes of digest. The loop indexes digest up to digestR.length, so
	 * digest must be at least as long as digestR.
	 */
	public static byte[] getXOR(byte[] digestR, byte[] digest)
	{
		byte tmp[] = null;
		
		if(digestR.length < digest.length)
		{
			tmp = new byte[digest.length];
		}
		else
		{
			tmp = new byte[digestR.length];
		}
		
		int i = 0;
		
		
		System.arraycopy(digestR, 0, tmp, 0, digestR.length);
		
		for(i = 0;i < digestR.length ; i++)
		{
			tmp[i] ^= digest[i];
		}

		for(; i < digest.length; i++) 
		{	
			tmp[i] = digest[i];
		}

		return tmp;
	}
}
