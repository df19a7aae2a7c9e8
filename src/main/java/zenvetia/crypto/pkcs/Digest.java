package zenvetia.crypto.pkcs;

/**
 * initial class for digest classes
 */
public interface Digest {

	/**
	 * return the algorithm name
	 */
	 public String getAlgorithmName();

	/**
	 * return the size, in bytes, of the digest produced by this message digest.
	 */
	public int getDigestSize();

	/**
	 * update the message digest with a single byte.
	 */
	public void update(byte in);

	/**
	 * update the message digest with a block of bytes.
	 */
	public void update(byte[] in, int inOff, int len);

	/**
	 * close the digest, producing the final digest value.
	 * The doFinal call leaves the digest reset.
	 */
	public int doFinal(byte[] out, int outOff);

	/**
	 * reset the digest back to it's initial state.
	 */
	public void reset();
}
