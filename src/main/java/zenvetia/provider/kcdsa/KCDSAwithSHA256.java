/*
 * Binds the KCDSA engine to SHA-256 from the ZenveTia_advance provider; a failed lookup is printed
 * and leaves md null.
 */
package zenvetia.provider.kcdsa;

import java.security.MessageDigest;

public class KCDSAwithSHA256 extends KCDSAwithAnyMD
{
	public KCDSAwithSHA256()
	{
		try{            
            super.md = MessageDigest.getInstance("SHA-256", "ZenveTia_advance");
		}catch(Exception e){e.printStackTrace();}
	}
}
