/*
 * Collects the device and app fields that every tracking payload shares and serializes them either
 * to a HashMapEX or to a JSONObject. The constructor fills in the model, the package name, the OS
 * release, the app version name and the fixed OS name "Android". The action is set only through
 * setAction. create and createJson write into containers held by the instance, and subclasses
 * extend those same containers, so each call adds to or overwrites keys in one object instead of
 * building a new one.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import android.content.Context;
import android.os.Build;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.airtrack.utility.ApplicationUtility;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送信情報、必須項目
 */
public class AirTrackBaseEntity {

	/**
	 * Subclasses in this package share this map: TriggerImageEntity.createParam adds its keys to
	 * it after create fills it, and callers receive this same instance.
	 */
	HashMapEX params = new HashMapEX();
	JSONObject jsonData = new JSONObject();

	// 固有ID
	private String appid;

	// 端末機種
	private String model;

	// OS種別
	private String sysname;

	// OSバージョン
	private String sysver;

	// アプリバージョン
	private String appver;

	// アクション種別
	private String action;


	public AirTrackBaseEntity(Context context) {
		// 端末情報の設定
		setModel(Build.MODEL);
		setAppid(context.getPackageName());
		setSysver(Build.VERSION.RELEASE);
		setAppver(ApplicationUtility.getVersionName(context));
		setSysname("Android");

	}

	public HashMapEX create() {
		params.set("appid", getAppid());
		params.set("model", getModel());
		params.set("sysname", getSysname());
		params.set("sysver", getSysver());
		params.set("appver", getAppver());
		return params;
	}

	public JSONObject createJson() {

		try {
			// Only the JSON form carries action, and org.json removes a key when its value is
			// null, so action is absent until setAction is called.
			jsonData.put("action", getAction());
			jsonData.put("appid", getAppid());
			jsonData.put("model", getModel());
			jsonData.put("sysname", getSysname());
			jsonData.put("sysver", getSysver());
			jsonData.put("appver", getAppver());
		} catch (JSONException e) {
			LogUtility.debug("failed to create json #AirTrackBaseEntity getJson");
		}
		return jsonData;
	}

	public String getAction() {
		return action;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppver() {
		return appver;
	}

	public String getModel() {
		return model;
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

	public void setModel(String model) {
		this.model = model;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public void setSysver(String sysver) {
		this.sysver = sysver;
	}

}
