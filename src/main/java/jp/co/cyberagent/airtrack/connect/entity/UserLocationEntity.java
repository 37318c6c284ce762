/*
 * Holds a location report: the same device and app fields as the base entity, plus coordinates, an
 * identify value, a device ID and an opt-out flag, all as strings. It does not extend
 * AirTrackBaseEntity and has no map or JSON serializer. Its values are read through the getters or
 * printed by toString.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import android.content.Context;
import android.os.Build;

import jp.co.cyberagent.airtrack.utility.ApplicationUtility;

/**
 * ユーザー位置情報
 */
public class UserLocationEntity {


	/**
	 * Unlike the base entity, sysname is not set here and stays null until setSysname is called;
	 * action, the coordinates, identify, device ID and opt-out also start out null.
	 */
	public UserLocationEntity(Context context) {

		// 端末情報の設定
		setModel(Build.MODEL);
		setAppid(context.getPackageName());
		setSysver(Build.VERSION.RELEASE);
		// The version name comes from ApplicationUtility for the given context, the same source
		// the base entity uses.
		setAppver(ApplicationUtility.getVersionName(context));

	}

	// アクション種別
	private String action;

	// 固有ID
	private String appid;

	// アプリバージョン
	private String appver;

	// デバイスのグローバルID
	private String deviceId;

	// Identify
	private String identify;

	// 緯度
	private String latitude;

	// 経度
	private String longitude;

	// 端末機種
	private String model;

	// オプトアウト
	private String optOut;

	// OS種別
	private String sysname;

	// OSバージョン
	private String sysver;

	public String getAction() {
		return action;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppver() {
		return appver;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getIdentify() {
		return identify;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getModel() {
		return model;
	}

	public String getOptOut() {
		return optOut;
	}

	public String getSysname() {
		return sysname;
	}

	public String getSysver() {
		return sysver;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOptOut(String optOut) {
		this.optOut = optOut;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public void setSysver(String sysver) {
		this.sysver = sysver;
	}

	@Override
	public String toString() {
		// Prints every field, with unset ones as "null", starting with the coordinates.
		return "UserLocationEntity [latitude=" + latitude + ", longitude="
				+ longitude + ", identify=" + identify + ", deviceId="
				+ deviceId + ", optOut=" + optOut + ", model=" + model
				+ ", sysname=" + sysname + ", sysver=" + sysver + ", appid="
				+ appid + ", action=" + action + ", appver=" + appver + "]";
	}

}
