package zenvetia.crypto.pkcs;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * The EncryptedPrivateKeyInfo class is used to represent
 * an encrypted private key and to
 * encode it according to the PKCS#8
 * ASN1 definition
 */

public class EncryptedPrivateKeyInfo extends Sequence {

	private AlgorithmId encAlgo;
	private byte[] encryptedKey;
	
	private AlgorithmIdPBES2 pbes2;
	
	/**
	 * constructs an EncryptedPrivateKeyInfo from
	 * an encryption algorithm identifier and
	 * the encrypted private key bytes
	 */
	public EncryptedPrivateKeyInfo (AlgorithmId sAlgo, byte[] encryptedKey)
	{
		this.encAlgo = sAlgo;
		// Algorithm first and key second, the order the decoding constructor reads at indexes 0
		// and 1.
		addComponent(sAlgo);

		this.encryptedKey = encryptedKey;
		addComponent(new OctetString(encryptedKey));
	}

	/**
	 * construct an EncryptedPrivateKeyInfo form encoded data
	 */
	public EncryptedPrivateKeyInfo(byte[] encoded) 
			throws Asn1Exception, ClassCastException
	{
		doDecode(encoded);

		// Any failure here, including a wrong component type, is printed and swallowed, leaving
		// the fields null.
		try
		{
			// three components: algorithm and key follow a leading element
			if (components.size() == 3)
			{
				encAlgo = new AlgorithmId(((Sequence)components.elementAt(1)).encode());
				encryptedKey = ((OctetString)components.elementAt(2)).getBytes();
			}
			else
			{
				encAlgo = new AlgorithmId(((Sequence)components.elementAt(0)).encode());
				encryptedKey = ((OctetString)components.elementAt(1)).getBytes();
			}

			// Only PBES2 gets parsed details, read again from the same encoded bytes; otherwise
			// getAlgorithmIdPBES2 returns null.
			if(encAlgo.getOid().equals("1.2.840.113549.1.5.13")) // If PBES2
				this.pbes2 = new AlgorithmIdPBES2(components.size() == 3
						? new EncryptedPrivateKeyInfo(encAlgo, encryptedKey).encode() : encoded);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 *  returns the encrypted privatekey
	 */
	public byte[] getEncryptedKey() { return encryptedKey; }
	
	/**
	 *  returns the encrypted algorithm identification
	 */
	public AlgorithmId getEncryptionAlgorithm() { return encAlgo; }

	/**
	 *  returns the encrypted algorithm detail
	 */
	public AlgorithmIdPBES2 getAlgorithmIdPBES2() { return pbes2; }
	
}
