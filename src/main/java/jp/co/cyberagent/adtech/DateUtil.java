package jp.co.cyberagent.adtech;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Most methods take UNIX time in seconds. The *Millis methods take milliseconds. Formatting and
 * parsing use the default time zone and locale.
 */
public class DateUtil {

    /**
     * Returns the current month day.
     *
     * [**sample code**]
     * <pre>
     * DateUtil.getDay();
     * </pre>
     *
     * @return
     *      day.
     */
    public static int getDay() {
        return getDay(unixtime());
    }

    /**
     * Returns the current hour.
     *
     * [**sample code**]
     * <pre>
     * DateUtil.getHour();
     * </pre>
     *
     * @return
     *      Hours.
     */
    public static int getHour() {
        return getHour(unixtime());
    }

    /**
     * Returns the current month.
     *
     * [**sample code**]
     * <pre>
     * DateUtil.getMonth();
     * </pre>
     *
     * @return
     *      month.
     */
    public static int getMonth() {
        return getMonth(unixtime());
    }

    /**
     * Returns the current year.
     *
     * [**sample code**]
     * <pre>
     * DateUtil.getYear();
     * </pre>
     *
     * @return
     *      year.
     */
    public static int getYear() {
        return getYear(unixtime());
    }

    /**
     * Returns the current system time.
     *
     * [**sample code**]
     * <pre>
     * DateUtil.unixtime();
     * </pre>
     *
     * @return
     *      UNIXTime.
     */
    public static long unixtime() {
        // Seconds, truncated. For example, 1370099396789 ms gives 1370099396.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The current time of the system.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.unixtimeMillis();
     * </pre>
     *
     * @return
     *      The number of millisecond.
     */
    public static long unixtimeMillis() {
        // Milliseconds, the unit AlarmManagerEX compares scheduled times against.
        return System.currentTimeMillis();
    }

    /**
     * obtain the current date.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDate();
     * </pre>
     *
     * @return
     *      Formatted string.
     */
    public static String getDate() {
        return DateUtil.getDate("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * obtain the date of the specified time in the default format.<br>
     *
     * [**sample code**]
     * <pre>
     * DateUtil.getDate(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIX time in seconds.
     * @return
     *      Formatted string.
     */
    public static String getDate(long unixtime) {
        // The value is in seconds.
        return DateUtil.getDate("yyyy/MM/dd HH:mm:ss", unixtime);
    }

    /**
     * obtain the date of the specified formatting-method.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDate("yyyy/MM/dd HH:mm:ss");
     * </pre>
     *
     * @param pattern
     *      pattern.
     * @return
     *      Formatted string.
     */
    public static String getDate(String pattern) {
        // Passes seconds, matching the unit the two-argument overload expects.
        return DateUtil.getDate(pattern, System.currentTimeMillis() / 1000);
    }

    /**
     * obtain the date of the specified formatting-method acquisition of the date specified time.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDate("yyyy/MM/dd HH:mm:ss", 1370099396);
     * </pre>
     *
     * @param pattern
     *      pattern.
     * @param unixtime
     *      UNIX time in seconds.
     * @return
     *      Formatted string.
     */
    public static String getDate(String pattern, long unixtime) {
        // Multiplies back to milliseconds, so any sub-second part is already lost. For example,
        // 1370099396 becomes 1370099396000.
        Date date = new Date(1000 * unixtime);
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, so it
        // is never shared.
        SimpleDateFormat fm = new SimpleDateFormat(pattern);
        return fm.format(date);
    }

    /**
     * obtain an indeterminate time date acquisition of the date specified time.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDate(new Date());
     * </pre>
     *
     * @param date
     *      date object.
     * @return
     *      Formatted string.
     */
    public static String getDate(Date date) {
        // The Date is truncated to whole seconds before formatting.
        return DateUtil.getDate(date.getTime() / 1000);
    }

    /**
     * obtain an indeterminate time date according to the time-determined format.<br>
     *
     * [**sample code**]
     * <pre>
     * DateUtil.getDate(new Date(), "yyyy/MM/dd HH:mm:ss");
     * </pre>
     *
     * @param date
     *      date object.
     * @param pattern
     *      pattern.
     * @return
     *      Formatted string.
     */
    public static String getDate(Date date, String pattern) {
        return DateUtil.getDate(pattern, date.getTime() / 1000);
    }

    /**
     * obtain date of the time specified in milliseconds.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDateMillis(System.currentTimeMillis());
     * </pre>
     *
     * @param millis
     *      UNIX time in milliseconds.
     * @return
     *      Formatted string.
     */
    public static String getDateMillis(long millis) {
        // Milliseconds are converted to seconds first. For example, 1370099396789 becomes
        // 1370099396.
        return DateUtil.getDate(millis / 1000);
    }

    /**
     * obtain date of the time specified in milliseconds.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDateMillis(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
     * </pre>
     *
     * @param millis
     *      UNIX time in milliseconds.
     * @param pattern
     *      pattern.
     * @return
     *      Formatted string.
     */
    public static String getDateMillis(long millis, String pattern) {
        return DateUtil.getDate(pattern, millis / 1000);
    }

    /**
     * Returns the month day.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getDay(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIXTime.
     * @return
     *      day.
     */
    public static int getDay(long unixtime) {
        // Parses the two-digit field. For example, "06" gives 6.
        return Integer.parseInt(DateUtil.getDate("dd", unixtime));
    }

    /**
     * Returns a filename made from the current date. "date.extension"<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getFilename("jpg");
     * </pre>
     *
     * @param extension
     *      extension.
     * @return
     *      filename.
     */
    public static String getFilename(String extension) {
        // For example, "jpg" gives "20130606110225.jpg". Two calls within the same second produce
        // the same name.
        return String.format("%s.%s", DateUtil.getDate("yyyyMMddHHmmss"), extension);
    }

    /**
     * Returns the hours.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getHour(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIXTime.
     * @return
     *      Hours.
     */
    public static int getHour(long unixtime) {
        return Integer.parseInt(DateUtil.getDate("HH", unixtime));
    }

    /**
     * Returns the current minute.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getMinute();
     * </pre>
     *
     * @return
     *      minute.
     */
    public static int getMinute() {
        return DateUtil.getMinute(DateUtil.unixtime());
    }

    /**
     * Returns the minute.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getMinute(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIXTime.
     * @return
     *      minute.
     */
    public static int getMinute(long unixtime) {
        return Integer.parseInt(DateUtil.getDate("mm", unixtime));
    }

    /**
     * Returns the month.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getMonth(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIXTime.
     * @return
     *      month.
     */
    public static int getMonth(long unixtime) {
        return Integer.parseInt(DateUtil.getDate("MM", unixtime));
    }

    /**
     * Returns the current seconds.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getSecond();
     * </pre>
     *
     * @return
     *      second.
     */
    public static int getSecond() {
        return DateUtil.getSecond(DateUtil.unixtime());
    }

    /**
     * Returns the seconds.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getSecond(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIXTime.
     * @return
     *      second.
     */
    public static int getSecond(long unixtime) {
        return Integer.parseInt(DateUtil.getDate("ss", unixtime));
    }

    /**
     * Returns the year.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.getYear(c.getTimeInMillis() / 1000);
     * </pre>
     *
     * @param unixtime
     *      UNIXTime.
     * @return
     *      year.
     */
    public static int getYear(long unixtime) {
        return Integer.parseInt(DateUtil.getDate("yyyy", unixtime));
    }

    /**
     * timeout of the date specified time.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.isTimeout(100);
     * </pre>
     *
     * @param unixtime
     *      UNIX time in seconds.
     * @return
     *      A truth value of Within the range of time out.
     */
    public static boolean isTimeout(long unixtime) {
        // The argument is in seconds. True only when strictly before the current second, so the
        // current second itself is not yet timed out.
        return unixtime < DateUtil.unixtime();
    }

    /**
     * timeout of the date specified time.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.isTimeoutMillis(100);
     * </pre>
     *
     * @param millis
     *      milliseconds.
     * @return
     *      A truth value of Within the range of time out.
     */
    public static boolean isTimeoutMillis(long millis) {
        // Same rule in milliseconds.
        return millis < DateUtil.unixtimeMillis();
    }

    /**
     * the date in the specified time conversion.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.strtotime("2013/06/06 11:02:25");
     * </pre>
     *
     * @param date
     *      the date to convert.
     * @return
     *      The converted integer.
     */
    public static long strtotime(String date) {

        // 日付フォーマットを追加していく
        final String[] foramts = new String[] { "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss" };
        // Formats are tried in order, and the first one yielding a positive value wins.
        for (final String format : foramts) {

            long unix = DateUtil.strtotime(date, format);
            // A result of 0 or less, such as a time at or before the epoch, counts as a failure
            // and the next format is tried.
            if (unix > 0) {
                return unix;
            }
        }
        // 日付変換失敗
        Logger.error(String.format("[%s::%s] parse date time failed.", "Util", "strtotime"));
        // -1 signals that no format matched.
        return -1;
    }

    /**
     * the date in the specified time conversion.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * DateUtil.strtotime("2013/06/06 11:02:25", "yyyy/MM/dd HH:mm:ss");
     * </pre>
     *
     * @param date
     *      the date to convert.
     * @param pattern
     *      pattern.
     * @return
     *      The converted integer.
     */
    public static long strtotime(String date, String pattern) {
        // The default formatter is lenient, so out-of-range fields roll over. Parsing also stops
        // once the pattern is matched, so trailing text after a valid date is ignored.
        SimpleDateFormat dt = new SimpleDateFormat();
        dt.applyPattern(pattern);
        try {
            Date d = dt.parse(date);
            // Returns seconds, not milliseconds.
            return d.getTime() / 1000;
        } catch (Exception e) {
            // Any exception, including a null date or text that does not match, gives -1.
            return -1;
        }
    }
}
