/*
 * Loads a timezone resource bundle once when the class initialises and serves string lookups from
 * it by key.
 */
package zenvetia.crypto.util;

import java.util.ResourceBundle;

public class TimeZoneResource 
{ 
    private static ResourceBundle lang = null;
    
    static
    {
        lang = Utf8ResourceBundle.getBundle("zenvetia.crypto.util.resource.timezone.timezone");
    }
    
    //  Resource Key를 이용하여 해당되는 Resource String을 반환.
    public static String getString(String key)
    {
        try 
        { 
            return lang.getString(key); 
        } 
        catch (Exception e) 
        { 
            // Any lookup failure yields the literal nullkey.
            return "nullkey"; 
        } 
    } 
}
