package zenvetia.crypto.pkcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import java.security.MessageDigest;
import javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.core.provider.pbe.PBEKeyDerivation;

/**
 * PKCS#12 key derivation used in PBE algorithms
 */
public class PKCS12KeyDerivation implements PBEKeyDerivation {

  /**
   * generates key for cipher or Mac IKeySpec
   * @param opmode derivation purpose, from 1 to 3
   * @param key PBE key which is used as seed
   * @param params PBE parameters specification containing salt and iteration number
   * @param keyLen expected derived key's length
   * @return byte array of derived key
   */
  public byte[] generateKey(int opmode,MessageDigest md,java.security.Key key,AlgorithmParameterSpec params,int keyLen)
    throws InvalidKeyException,InvalidAlgorithmParameterException {
    // opmode becomes the fill byte of D, so only 1 to 3 are accepted.
    if(opmode < 1 || opmode > 3)
      throw new IllegalArgumentException("Unrecognise or unsupported Mode");
    if(!(key instanceof PBEKey))
      throw new InvalidKeyException("Not a PBE Key");
    if(!(params instanceof PBEParameterSpec))
      throw new InvalidAlgorithmParameterException("Not PBE parameters");

   
    byte[] password = ((PBEKey)key).getEncoded();
    
    byte[] salt = ((PBEParameterSpec)params).getSalt();
    
    int iteration = ((PBEParameterSpec)params).getIterationCount();
    
    //  the block size in Bytes
    int v = getMessageDigestBlockSize(md);
   
    //  the output size of the digest  (Bytes)
    int u = getMessageDigestOutputSize(md);
    
    
    /*  Key derivation */

  ByteArrayOutputStream I_stream  = new ByteArrayOutputStream();
  // D is one block of v bytes, all equal to opmode.
  byte[] D = new byte[v];
  for(int i = 0; i < D.length;i++)
    D[i] = (byte)opmode;
  
		
		try {
			if (salt.length != 0) {
				// Salt is repeated to whole blocks; with v 64, 8 bytes give 8 copies and 20 bytes
				// give 3 copies plus 4 bytes. An empty salt adds nothing.
				int Slen = v * (int) Math.ceil((double) (salt.length) / v);

				for (int i = 0; i < Slen / salt.length; i++) {
					I_stream.write(salt);
				}

				I_stream.write(salt, 0, Slen % salt.length);

			}

			if (password.length != 0) {
				// Password is stretched the same way; an empty password adds nothing.
				int Plen = v * (int) Math.ceil((double)(password.length) / v);

				for (int i = 0; i < Plen / password.length; i++) {
					I_stream.write(password);
				}

				I_stream.write(password, 0, Plen % password.length);

			}
		} catch(Exception err) {err.printStackTrace();}

		byte[] I = I_stream.toByteArray();
	  if(I_stream != null) {
	  	try {
	  		I_stream.close();
	  	} catch(IOException e) {I_stream = null;}
	  }
	 
		
		//  Set the output key size in Bytes
   
    int c = (int) Math.ceil((double) keyLen / u);

    // c rounds of u bytes each; keyLen 24 with u 20 needs 2 rounds. keyLen must not exceed v*u or
    // the final copy throws.
    byte[] A = new byte[v*u];

    for(int i=0;i < c;i++)
		{
			
			// Each round hashes D then I, then rehashes the result iteration-1 more times; a count
			// of 1 or less gives one hash.
			md.reset();
			md.update(D);
			md.update(I);
			
			for(int n = 1; n < iteration;n++)
			{
				byte[] hash_result = md.digest();
				md.reset();
				md.update(hash_result);
			}
			byte[] result = md.digest();

			byte[] B1 = new byte[v];
			
			// B1 fills v bytes by repeating the hash; v 64 and u 20 give 3 copies and 4 more
			// bytes.
			for(int n = 1;n <= v/u;n++)
				System.arraycopy(result,0,B1,u*(n-1),result.length);	
			System.arraycopy(result,0,B1,(v/u)*u,v % u);

			//Ai
			System.arraycopy(B1,0,A,i * u,u);
			for(int j = 1; j < I.length - 1;j += v)
			{
				byte[] Ij_block = new byte[v];
				System.arraycopy(I,j-1,Ij_block,0,v);
				// I_j = (I_j + B + 1) mod 2^(8v), unsigned; the low v bytes are kept, zero-filled
				// on the left when the sum is shorter.
				BigInteger Ij = new BigInteger(1, B1);
				Ij = Ij.add(BigInteger.ONE);
				Ij = Ij.add(new BigInteger(1, Ij_block));
				Ij_block = Ij.toByteArray();
				
				for(int k = 1; k <= v; k++)
					I[j-1+v-k] = (k <= Ij_block.length) ? Ij_block[Ij_block.length-k] : 0;
			}

		}
    
		byte[] result = new byte[keyLen];
		System.arraycopy(A,0,result,0,keyLen);
			
    return result;
  }
  
	/**
	 * Only SHA, MD5, MD2 and HAS160 are known; any other name gives 0.
	 */
	private static int getMessageDigestBlockSize(MessageDigest md)
	{
		if(md.getAlgorithm().equals("SHA"))
			return 64;
		else if(md.getAlgorithm().equals("MD5"))
			return 64;
		else if(md.getAlgorithm().equals("MD2"))
			return 64;
		else if(md.getAlgorithm().equals("HAS160"))
			return 64;
		else
			return 0;

	}

	private static int getMessageDigestOutputSize(MessageDigest md)
	{
		if(md.getAlgorithm().equals("SHA"))
			return 20;
		else if(md.getAlgorithm().equals("MD5"))
			return 16;
		else if(md.getAlgorithm().equals("MD2"))
			return 16;
		else if(md.getAlgorithm().equals("HAS160"))
			return 20;
		else
			return 0;

	}
}
