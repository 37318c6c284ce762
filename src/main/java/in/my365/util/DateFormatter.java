/*
 * Formats and parses dates with SimpleDateFormat in the default zone, a fixed GMT+09:00 zone, or a
 * given zone. Each call builds its own formatter, so no SimpleDateFormat instance is shared
 * between calls or threads. parseDate reads "yyyy-MM-dd HH:mm:ss" text as GMT+09:00 and returns
 * null for null text. parseDateInZone returns null when the text does not match the pattern.
 */
package in.my365.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {

    public static String formatDate(String pattern, Date date) {
        return formatDateInZone(TimeZone.getDefault(), pattern, date);
    }

    public static String formatDateGmt9(String pattern, Date date) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            // The zone changes only the wall-clock text. For example, 18:00 UTC prints as 03:00 on
            // the next day.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
            return simpleDateFormat.format(date);
    }
    
    
    public static String formatDateInZone(TimeZone tz, String pattern, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        simpleDateFormat.setTimeZone(tz);
        return simpleDateFormat.format(date);
    }
    
    
    public static Date parseDate(String dateString) {
    	Date date = null;
    	if(dateString != null){
    		TimeZone tz = TimeZone.getTimeZone("GMT+09:00");
    		date = parseDateInZone(tz, "yyyy-MM-dd HH:mm:ss", dateString);

    	}
    	return date;
    }
    
    public static Date parseDateInZone(TimeZone tz, String pattern, String dateString) {
    	Date date = null;
		try {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		simpleDateFormat.setTimeZone(tz);
		// The text is read as wall-clock time in tz, so 03:04:05 in GMT+09:00 becomes 18:04:05 UTC
		// on the previous day.
		date = simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		
    	return date;
    }
}
