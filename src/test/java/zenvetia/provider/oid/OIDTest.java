/*
 * Checks OID's two static lookups, name to dotted OID and back, over a fixed table. It also checks
 * alias spellings and unknown inputs.
 */
package zenvetia.provider.oid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OIDTest
{
	@Test
	public void namesAndOidsBothWays()
	{
		String[][] table = {
			{"1.3.14.3.2.26", "SHA1"}, {"2.16.840.1.101.3.4.2.1", "SHA-256"},
			{"1.2.840.113549.1.1.1", "RSA"}, {"1.2.840.113549.1.1.11", "SHA256withRSA"},
			{"1.2.410.200004.1.4", "SEED/CBC/PKCS5"}, {"1.2.410.200004.1.21", "KCDSA1"},
			{"1.2.410.200004.5.2.100.2", "ARIA/CBC/PKCS5"}, {"2.5.4.3", "cn"}, {"2.5.4.11", "ou"},
			{"1.2.840.113549.1.9.1", "e"}};
		for (int i = 0; i < table.length; i++)
		{
			// Both directions are checked for each row, so each table name is the one getAlgName
			// gives back.
			assertEquals(table[i][1], OID.getAlgName(table[i][0]));
			assertEquals(table[i][0], OID.getAlgOid(table[i][1]));
		}
	}

	@Test
	public void aliasesIgnoreCase()
	{
		// Several spellings and cases lead to one OID.
		assertEquals("1.2.840.113549.1.1.11", OID.getAlgOid("SHA2withRSA"));
		assertEquals("1.2.840.113549.1.1.5", OID.getAlgOid("sha-1/rsa"));
		assertEquals("1.3.14.3.2.26", OID.getAlgOid("sha"));
		assertEquals("2.5.4.3", OID.getAlgOid("CN"));
		assertEquals(OID.getAlgOid("SHA256withKCDSA"), OID.getAlgOid("kcdsa/sha256"));
		// An alias maps to the OID, and getAlgName then returns the table's name rather than the
		// alias.
		assertEquals("SHA256withKCDSA", OID.getAlgName(OID.getAlgOid("KCDSAwithSHA256")));
	}

	@Test
	public void unknownNamesAndOids()
	{
		// An OID not in the table comes back unchanged as its own name.
		assertEquals("1.2.3.4.5", OID.getAlgName("1.2.3.4.5"));
		assertEquals("1.2.3.4.5", OID.getAlgOid(OID.getAlgName("1.2.3.4.5")));
		// An unknown name gives null, not an exception.
		assertNull(OID.getAlgOid("NoSuchAlg"));
	}
}
