package jp.co.cyberagent.adtech;

import android.util.Log;

/**
 * Modulename : Logger.java<br>
 * Modulefunction : ログ出力を行います。<br>
 */

public class Logger
{
	/** ログタグ */
	public static final String TAG = "adtech";
	
	/**
	 * エラーログを出力します。
	 * 
	 * @param message メッセージ
	 */
	public static void error(String message)
	{
		Log.e(TAG, message);
	}
	
	/**
	 * エラーログを出力します。
	 * 
	 * @param src 出力元(インスタンスまたはクラス)
	 * @param method メソッド名
	 * @param format 書式
	 * @param args 引数
	 */
	public static void error(Object src, String method, String format, Object... args)
	{
		Log.e(TAG, format(src, method, format, args));
	}
	
	/**
	 * 警告ログを出力します。
	 */
	public static void warn(Object src, String method, String format, Object... args)
	{
		Log.w(TAG, format(src, method, format, args));
	}
	
	/**
	 * トレースログを出力します。
	 */
	public static void trace(Object src, String method, String format, Object... args)
	{
		Log.d(TAG, format(src, method, format, args));
	}
	
	/**
	 * "[クラス::メソッド] メッセージ" の形に整形します。
	 */
	protected static String format(Object src, String method, String format, Object... args)
	{
		Class<?> type = (src instanceof Class) ? (Class<?>) src : src.getClass();
		return String.format("[%s::%s] %s", type.getSimpleName(), method, String.format(format, args));
	}
}
