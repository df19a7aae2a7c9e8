/*
 * Binds the KCDSA engine to HAS160 from the ZenveTia_advance provider with an empty mdOid; a
 * failed lookup is printed and leaves md null.
 */
package zenvetia.provider.kcdsa;

import java.security.MessageDigest;

public class KCDSAwithHAS160 extends KCDSAwithAnyMD
{
	public KCDSAwithHAS160()
	{
        super.mdOid = "";
		try{
            super.md = MessageDigest.getInstance("HAS160", "ZenveTia_advance");
		}catch(Exception e){ e.printStackTrace();}
	}
}
