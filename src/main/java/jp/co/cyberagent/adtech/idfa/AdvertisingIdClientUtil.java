package jp.co.cyberagent.adtech.idfa;

import com.google.android.gms.ads.a.a_2;
import com.google.android.gms.ads.a.b;

import jp.co.cyberagent.adtech.Resource;

/**
 * Googl Play Serviceを利用して、IDFAを取得するクラスです。
 * 
 * 
 */
public class AdvertisingIdClientUtil {

	/**
	 * AdvertisingIdを取得します。
	 * 
	 * @return AdvertisingId
	 */
	protected static String getAdvertisingId() {
		b adInfo = getAdvertisingIdInfo();
		return adInfo == null ? null : adInfo.a();
	}

	/**
	 * Google Play Serviceから、アドバタイジングIDと広告の最適化に関するオプトアウトステータスを取得します。
	 * 
	 * @return 取得した情報。失敗した場合はnull
	 */
	protected static b getAdvertisingIdInfo() {
		b info = null;
		try {
			// Any exception is caught and printed, so a failed lookup gives null here.
			info = a_2.a(Resource
					.getContext());
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * LimitAdTrackingの状態を取得します。
	 * 
	 * @return LimitAdTracking
	 */
	protected static boolean isLimitAdTrackingEnabled() {
		b adInfo = getAdvertisingIdInfo();
		// When no info is available, this reports false.
		return adInfo == null ? false : adInfo.b();
	}

	/**
	 * Google Play Serviceを利用して、IDFAとLimitAdTrackingの状態を取得し、Idfaにセットします。
	 * 取得に失敗した場合は、IDFAにnullが、LimitAdTrackingにfalseが設定されます。
	 */
	public static boolean execute() {
		// Each value comes from a separate lookup. Success is always reported, even when both
		// lookups fail.
		Idfa.setIdfa(getAdvertisingId());
		Idfa.setLimit(isLimitAdTrackingEnabled());
		return true;
	}

}
