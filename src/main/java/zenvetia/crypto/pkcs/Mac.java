package zenvetia.crypto.pkcs;

/*
 * Initial class for MAC classes
 */
public interface Mac 
{
	/**
 	 * initialise the Mac by passing the Algorithm parameters
 	 */
	public void init(byte[] params) throws IllegalArgumentException;

	/**
	 * return the name of Algorithm
	 */
	public String getAlgorithmName();

	/**
	 * return the size, in bytes, of the Mac which will be produced by this Mac.
	 */
	public int getMacSize();

	/**
 	 * add a single byte to the Mac for processing.
 	 */
	public void update(byte in) throws IllegalStateException;

	/**
 	 * @param in the array of bytes to be processed.
 	 * add a block of bytes to the Mac for processing.
 	 */
	public void update(byte[] in, int inOff, int len) throws IllegalStateException;

	/**
 	 * compute the final stage of the Mac yielding the output
 	 * in the passed byte array at the specified offset. 
 	 */
	public int doFinal(byte[] out, int outOff) throws IllegalStateException;

	/**
 	 * Reset the Mac to its original state, ready for reuse.
 	 */
	public void reset();
}
