/*
 * Holds one process-wide context in a static field, keeping the application context rather than
 * the one passed, so a passed activity is not retained; a null argument leaves any earlier context
 * unchanged.
 */
package jp.co.cyberagent.adtech;

import android.content.Context;

/**
 * ライブラリが使うアプリケーションコンテキストを保持します。
 */
public class Resource {

	/** アプリケーションコンテキスト */
	protected static Context context = null;

	/**
	 * コンテキストを設定します。アプリケーションコンテキストを保持します。
	 * 
	 * @param context コンテキスト
	 * @return 設定結果
	 */
	public static boolean initialize(final Context context) {
		if (context == null) {
			Logger.error(Resource.class, "initialize", "context is null.");
			return false;
		}
		Resource.context = context.getApplicationContext();
		return true;
	}

	public static boolean hasContext() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}
}
