package jp.co.cyberagent.adtech;

import android.content.Intent;

import java.io.Serializable;

/**
 * Intentに関するユーティリティクラスです。
 */
public class IntentUtil {

	/**
	 * 送信側のIntentを扱います。
	 */
	public static class Request {

		/**
		 * パラメータをIntentのextrasに設定します。
		 * 
		 * @param intent Intent
		 * @param params パラメータ
		 * @return 同じIntent
		 */
		public static Intent get(final Intent intent, final HashMapEX params) {
			if (params != null) {
				for (String key : params.getKeys()) {
					intent.putExtra(key, (Serializable) params.get(key));
				}
			}
			return intent;
		}
	}
}
