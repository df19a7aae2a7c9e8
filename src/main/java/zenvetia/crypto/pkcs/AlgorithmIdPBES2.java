package zenvetia.crypto.pkcs;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

/**
 * The AlgorithmIdPBES2 class is used to represent the
 * AlgorithmIdentification for
 * password based encryption and to
 * encode it according to the PBES2
 * ASN1 definition [PKCS#5 2.0]
 */

public class AlgorithmIdPBES2 extends Sequence {

	private String oidEncryptionScheme;
	private String oidKeyDerivationFunc;
	private String encAlg;

	private int iterationCount;
	private byte[] salt;
	/**
	 * Never read from the encoding, so it stays 16.
	 */
	private int dkLen = 16;
	private byte[] iv;
	private byte[] encryptedKey;
	
	/**
	 * construct an AlgorithmIdPBES2 form encoded data	 */
	public AlgorithmIdPBES2(byte[] encoded) throws Asn1Exception {
		
		doDecode(encoded);

		// Expects components[0] = SEQUENCE { OID, SEQUENCE { SEQUENCE { KDF OID, SEQUENCE { salt,
		// iteration count } }, SEQUENCE { cipher OID, IV } } } and components[1] the encrypted
		// key; any other shape throws ClassCastException or ArrayIndexOutOfBoundsException.
		Sequence seq = (Sequence)components.elementAt(0);
		Vector vec1 = seq.getComponents();
		Oid oid_PBES2 = (Oid)vec1.elementAt(0);
		oidEncryptionScheme = oid_PBES2.getOid();
		
		Sequence seq2 = (Sequence)vec1.elementAt(1);
		Vector vec2 = seq2.getComponents();
		Sequence seq3 = (Sequence)vec2.elementAt(0);
		Vector vec3 = seq3.getComponents();

		Oid oid_PBKDF2 = (Oid)vec3.elementAt(0);
		oidKeyDerivationFunc = oid_PBKDF2.getOid();
		
		Sequence seq4 = (Sequence)vec3.elementAt(1);
		Vector vec4 = seq4.getComponents();
		OctetString octet_string_salt = (OctetString)vec4.elementAt(0);
		salt = octet_string_salt.getContents();
		zenvetia.crypto.asn1.Integer asn_integer_iteration_count = (zenvetia.crypto.asn1.Integer)vec4.elementAt(1);
		iterationCount = asn_integer_iteration_count.getInt();
		
		Sequence seq5 = (Sequence)vec2.elementAt(1);
		Vector vec5 = seq5.getComponents();
		Oid oid_encryptAlg = (Oid)vec5.elementAt(0);
		encAlg = oid_encryptAlg.getOid();
		OctetString octet_string_alg = (OctetString)vec5.elementAt(1);
		// getBytes returns the same stored array as getContents.
		iv = octet_string_alg.getBytes();

		encryptedKey = (((OctetString)components.elementAt(1)).getBytes());

		
	}

	/**
	 *  returns iteration count of encryption algorithm
	 */
	public int getIterationCount() { return this.iterationCount; }
	
	/**
	 * returns salt of encryption algorithm
	 */
	public byte[] getSalt() { return salt; }

	/**
	 * returns dkLen of encryption algorithm
	 */
	public int getDKLen() { return dkLen; }

	/**
	 * returns iv of encryption algorithm
	 */
	public byte[] getIV() { return iv; }

	/**
	 * returns encrypted Privatekey
	 */
	public byte[] getEncryptedKey() { return encryptedKey; }
	
}
