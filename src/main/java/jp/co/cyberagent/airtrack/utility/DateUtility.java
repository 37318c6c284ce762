/*
 * Decides at most once per day whether beacon data should be refreshed, keeping the last fetch
 * date as text under "need_beacon_time" in the private "at_beacon" preferences. setGetBeaconTime
 * stores today's date. needToUpdateBeacons reads that date back, parses it, adds one day and
 * compares the result with now. Callers record the time after a refresh, so later checks return
 * false until the next day.
 */
package jp.co.cyberagent.airtrack.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {
    /** プリファレンス */
    private SharedPreferences mPref;

    public DateUtility(Context context) {
        mPref = context.getSharedPreferences("at_beacon", Context.MODE_PRIVATE);
    }

    /**
     * 1日を追加
     *
     * @param date
     * @return
     */
    private Date add1Day(Date date) {
        Date retDate = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            retDate = calendar.getTime();
        } catch (Exception e) {
        }
        return retDate;
    }

    /**
     * 日時を文字列にする
     *
     * @return
     */
    private String getNowDateToString(Date date) {
        // toFormatDateで読み戻せる形式で保存する
        DateFormat sdf = DateFormat.getDateInstance();
        // getDateInstance keeps only the day, formatted in the default locale, so a save at 15:00
        // is read back as 00:00 of that day.
        return sdf.format(date);
    }

    /**
     * ビーコン情報を更新する時間を取得
     *
     * @return
     */
    private Date getUpdateBeaconsTime() {
        return add1Day(getConvertDateForString(getNeedBeaconTime()));
    }

    /**
     * プリファレンスに登録
     *
     * @param time
     */
    private void setGetBeaconTimeToPreference(String time) {
        PreferenceUtil.setStringPreferenceValue(mPref, "need_beacon_time", time);
    }

    /**
     * 文字列を日付に変換
     *
     * @param dateString
     * @return
     * @throws java.text.ParseException
     */
    public static Date toFormatDate(String dateString) throws ParseException {
        return DateFormat.getDateInstance().parse(dateString);
    }

    /**
     * 文字をDate型に変換
     *
     * @param date
     * @return
     */
    public Date getConvertDateForString(String date) {
        Date stringToDate = null;
        try {
            stringToDate = toFormatDate(date);
        } catch (Exception e) {
        }
        return stringToDate;
    }

    /**
     * ビーコン情報を取得した時間を取得する
     *
     * @return
     */
    public String getNeedBeaconTime() {
        return PreferenceUtil.getStringPreferencesValue(mPref, "need_beacon_time");
    }

    /**
     * ビーコン情報を更新するかの判断
     *
     * @return
     */
    public boolean needToUpdateBeacons() {
        boolean condition = false;
        try {
            // With nothing saved, the null string fails to parse, add1Day gets null and returns
            // null, and after(null) throws, so the catch yields true. Any other failure to parse
            // also yields true. For example, a date saved on the 3rd gives a limit of 00:00 on the
            // 4th, and any time after that returns true.
            condition = new Date().after(getUpdateBeaconsTime());
        } catch (Exception e) {
            condition = true;
        }
        return condition;
    }

    /**
     * ビーコン情報を取得した時間を設定
     */
    public void setGetBeaconTime() {
        setGetBeaconTimeToPreference(getNowDateToString(new Date()));
    }
}
