/*
 * Binds the KCDSA engine to SHA1 from the ZenveTia_advance provider; a failed lookup is printed
 * and leaves md null.
 */
package zenvetia.provider.kcdsa;

import java.security.MessageDigest;

public class KCDSAwithSHA1 extends KCDSAwithAnyMD
{
	public KCDSAwithSHA1()
	{
		try{
            super.md = MessageDigest.getInstance("SHA1", "ZenveTia_advance");
		}catch(Exception e){e.printStackTrace();}
	}
}
