package zenvetia.provider.oid;

import java.util.HashMap;

/**
 * Two-way table between dotted OIDs and the algorithm and DN attribute names the provider and the
 * ASN.1 classes use. getAlgName gives the main name of an OID; getAlgOid takes the main name or
 * any alias, in any case.
 */
public class OID
{
	private static HashMap nameToOid = new HashMap();
	private static HashMap oidToName = new HashMap();

	static
	{
		// digests
		add("1.3.14.3.2.26", "SHA1", new String[] {"SHA", "SHA-1"});
		add("2.16.840.1.101.3.4.2.1", "SHA-256", new String[] {"SHA256", "SHA2"});
		add("2.16.840.1.101.3.4.2.2", "SHA-384", new String[] {"SHA384"});
		add("2.16.840.1.101.3.4.2.3", "SHA-512", new String[] {"SHA512"});
		add("2.16.840.1.101.3.4.2.4", "SHA-224", new String[] {"SHA224"});
		add("1.2.840.113549.2.5", "MD5", null);
		add("1.2.840.113549.2.2", "MD2", null);

		// RSA, DSA (Signer tests getAlgName of rsaEncryption with equals("RSA"))
		add("1.2.840.113549.1.1.1", "RSA", null);
		add("1.2.840.113549.1.1.5", "SHA1withRSA", new String[] {"SHA1/RSA", "SHA-1/RSA", "SHA/RSA"});
		add("1.2.840.113549.1.1.11", "SHA256withRSA", new String[] {"SHA2withRSA", "SHA256/RSA", "SHA-256/RSA"});
		add("1.2.840.113549.1.1.12", "SHA384withRSA", new String[] {"SHA384/RSA", "SHA-384/RSA"});
		add("1.2.840.113549.1.1.13", "SHA512withRSA", new String[] {"SHA512/RSA", "SHA-512/RSA"});
		add("1.2.840.113549.1.1.14", "SHA224withRSA", new String[] {"SHA224/RSA", "SHA-224/RSA"});
		add("1.2.840.10040.4.3", "SHA-1/DSA", new String[] {"SHA1withDSA", "SHA1/DSA"});

		// password based encryption
		add("1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", null);
		add("1.2.840.113549.1.5.13", "PBES2", null);
		add("1.2.840.113549.1.5.12", "PBKDF2", null);

		// KISA arc
		add("1.2.410.200004.1.1", "KCDSA", null);
		add("1.2.410.200004.1.2", "HAS160", new String[] {"HAS-160"});
		add("1.2.410.200004.1.3", "SEED/ECB/PKCS5", null);
		add("1.2.410.200004.1.4", "SEED/CBC/PKCS5", new String[] {"SEED", "SEED/CBC/PKCS5Padding"});
		add("1.2.410.200004.1.5", "SEED/OFB/PKCS5", null);
		add("1.2.410.200004.1.6", "SEED/CFB/PKCS5", null);
		add("1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC", null);
		add("1.2.410.200004.1.21", "KCDSA1", null);
		add("1.2.410.200004.5.2.100.2", "ARIA/CBC/PKCS5", new String[] {"ARIA", "ARIA/CBC/PKCS5Padding"});
		// KCDSA signature values: not checked against the KISA register; every object that carries
		// them is made and read by this table, so only the two ways must agree.
		add("1.2.410.200004.1.8", "HAS160withKCDSA", new String[] {"KCDSAwithHAS160", "HAS160/KCDSA", "KCDSA/HAS160"});
		add("1.2.410.200004.1.9", "SHA1withKCDSA", new String[] {"KCDSAwithSHA1", "SHA1/KCDSA", "KCDSA/SHA1"});
		add("1.2.410.200004.1.26", "SHA256withKCDSA", new String[] {"KCDSAwithSHA256", "SHA256/KCDSA", "KCDSA/SHA256"});

		// DN attribute names, lower case as in the DN literals
		add("2.5.4.3", "cn", null);
		add("2.5.4.4", "sn", null);
		add("2.5.4.5", "serialNumber", null);
		add("2.5.4.6", "c", null);
		add("2.5.4.7", "l", null);
		add("2.5.4.8", "st", null);
		add("2.5.4.10", "o", null);
		add("2.5.4.11", "ou", null);
		add("1.2.840.113549.1.9.1", "e", new String[] {"email", "emailAddress"});
	}

	private static void add(String oid, String name, String[] aliases)
	{
		oidToName.put(oid, name);
		nameToOid.put(name.toUpperCase(), oid);
		if (aliases != null)
		{
			for (int i = 0; i < aliases.length; i++)
				nameToOid.put(aliases[i].toUpperCase(), oid);
		}
	}

	public OID()
	{
	}

	/**
	 * Returns the main name of the OID, or the OID itself when the table does not hold it.
	 */
	public static String getAlgName(String oid)
	{
		String name = (String)oidToName.get(oid);
		return (name == null ? oid : name);
	}

	/**
	 * Returns the OID of a main name or alias, ignoring case. A dotted OID the table does not hold
	 * comes back as it is (so getAlgOid(getAlgName(oid)) keeps any OID); another unknown name gives
	 * null.
	 */
	public static String getAlgOid(String name)
	{
		if (name == null)
			return null;
		String oid = (String)nameToOid.get(name.toUpperCase());
		if (oid == null && name.length() > 0 && Character.isDigit(name.charAt(0)))
			return name;
		return oid;
	}
}
