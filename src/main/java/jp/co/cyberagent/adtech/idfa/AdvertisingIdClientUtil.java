/*
 * Queries Google Play Services for the advertising ID and the limit-ad-tracking flag and stores
 * both in Idfa's static fields. getAdvertisingId and isLimitAdTrackingEnabled each call
 * getAdvertisingIdInfo, so one execute performs two separate lookups.
 */
package jp.co.cyberagent.adtech.idfa;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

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
		AdvertisingIdClient.Info adInfo = getAdvertisingIdInfo();
		return adInfo == null ? null : adInfo.getId();
	}

	/**
	 * Google Play Serviceから、アドバタイジングIDと広告の最適化に関するオプトアウトステータスを取得します。
	 * 
	 * @return 取得した情報。失敗した場合はnull
	 */
	protected static AdvertisingIdClient.Info getAdvertisingIdInfo() {
		AdvertisingIdClient.Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(Resource
					.getContext());
		} catch (Exception e) {
			// Any exception is swallowed here, and null is the only failure signal the callers
			// check.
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
		AdvertisingIdClient.Info adInfo = getAdvertisingIdInfo();
		// A failed lookup yields false here, not the true that Idfa.limit starts with.
		return adInfo == null ? false : adInfo.isLimitAdTrackingEnabled();
	}

	/**
	 * Google Play Serviceを利用して、IDFAとLimitAdTrackingの状態を取得し、Idfaにセットします。
	 * 取得に失敗した場合は、IDFAにnullが、LimitAdTrackingにfalseが設定されます。
	 */
	public static boolean execute() {
		Idfa.setIdfa(getAdvertisingId());
		Idfa.setLimit(isLimitAdTrackingEnabled());
		// Returns true even when both lookups failed.
		return true;
	}

}
