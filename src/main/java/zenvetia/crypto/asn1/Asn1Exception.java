package zenvetia.crypto.asn1;

/**
 * thrown when ASN1 data cannot be decoded (bad tag, bad length,
 * truncated input) or does not have the expected structure.
 */
public class Asn1Exception extends Exception {

	/**
	 * constructs an exception with a message
	 */
	public Asn1Exception(String msg) {
		super(msg);
	}

}
