/*
 * Measures elapsed wall-clock time and prints it to standard output, and formats or converts
 * timestamps in the compact yyyyMMddHHmmss layout. The constructor records a start time. check
 * prints the lap since the previous check, or since start, and stop prints the total since start.
 * The static getTime methods format in UTC. convertUTCtoLocalTime parses a UTC stamp and reformats
 * it in a zone looked up once, at class load, from TimeZoneResource by the default locale.
 */
package zenvetia.crypto.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil
{
    protected  long startTime;
    protected  long midTime;
    protected  long stopTime;

    private static TimeZone utctime = null;
    	
    private static TimeZone localetime = null;
    
    static
    {
    	  utctime = TimeZone.getTimeZone("UTC");
    	  
    	  // The key is the default Locale's toString, such as ko_KR. With no entry, the lookup
    	  // yields nullkey, which TimeZone.getTimeZone does not recognise, so it maps to GMT.
    	  localetime = TimeZone.getTimeZone(TimeZoneResource.getString(Locale.getDefault().toString()));
    }
    
    public TimeUtil()
    {
        start();
    }

    public void start()
    {
        startTime = System.currentTimeMillis();
    }

    public void check()
    {
        stopTime = System.currentTimeMillis();

        // A zero midTime means no lap has been taken yet, so the first check measures from
        // startTime.
        if(midTime == 0)
            midTime = startTime;

        print(midTime, stopTime, "   Elapsed Time");

        // Saving the end point makes the next check report only the time since this one.
        midTime = stopTime;
    }

    public void stop()
    {
        stopTime = System.currentTimeMillis();
        midTime = stopTime;

        print(startTime, stopTime, "Total Elapsed Time");

        System.out.println(">>>>>>>>>>>  TimeUtil Finished !  >>>>>>>>>>>>>>>");
    }

    public void stop(String title)
    {
        stopTime = System.currentTimeMillis();
        midTime = stopTime;

        print(startTime, stopTime, title);
    }

    protected void print(long startTime, long stopTime, String title)
    {
        // Splits the millisecond span into units by successive remainders; for example 3723456 ms
        // gives 1 hour, 2 min, 3 sec and 456 msec.
        long period = (stopTime - startTime);
        long hour = period/(60*60*1000);
        long minute = (period%(60*60*1000))/(60*1000);
        long second = ((period%(60*60*1000))%(60*1000))/1000;
        long milliSecond = ((period%(60*60*1000))%(60*1000))%1000;

        StringBuffer retVal = new StringBuffer();
        retVal.append(title);
        retVal.append("  :  ");
        retVal.append(hour);
        retVal.append("hour ");
        retVal.append(minute);
        retVal.append("min ");
        retVal.append(second);
        retVal.append("sec ");
        retVal.append(milliSecond);
        retVal.append("msec ");

        System.out.println(retVal.toString());
    }
    
    public static String getTime()
    {
        return getTime("yyyyMMddHHmmss");
    }

    public static String getTime(String format)
    {
        return getTime(new Date(), format);
    }

    public static String getTime(Date date)
    {
        return getTime(date, "yyyyMMddHHmmss");
    }

    public static String getTime(Date date, String format)
    {
        SimpleDateFormat formatter =
                        new SimpleDateFormat(format);

        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(date);
    }
    
    public static String getTime(String ts, String format)
    {
    	// Only a 14-character stamp is handled; any other length returns null. The fields are set
    	// on a Calendar in the JVM default zone and printed in UTC, so the output shifts by that
    	// zone's offset.
    	if( ts.length() == 14 )
    	{
    		int year = Integer.parseInt( ts.substring(0, 4));
    		int month = Integer.parseInt( ts.substring(4, 6)) - 1;
    		int day = Integer.parseInt( ts.substring(6, 8));

    		int hour = Integer.parseInt( ts.substring(8, 10));
    		int min = Integer.parseInt( ts.substring(10, 12));
    		int sec = Integer.parseInt( ts.substring(12));

    		java.util.Calendar cal = Calendar.getInstance();
    		cal.set(year, month, day, hour, min, sec);

    		SimpleDateFormat formatter = new SimpleDateFormat(format);
    		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    		
    		return formatter.format(cal.getTime());
    	} 
    	
    	return null;
    }
    
    public static String convertUTCtoLocalTime(String utcDateTime) throws Exception
    {
    	String localDateTime = "";
    	
    	Date localDate = null;
    	
    	SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
    	
    	parser.setTimeZone(utctime);
    	
    	localDate = parser.parse( utcDateTime );
    	
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    	
    	formatter.setTimeZone(localetime);
    	
    	localDateTime = formatter.format( localDate );
    	
    	return localDateTime;
    }    
}
