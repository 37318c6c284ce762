/*
 * Extends the base payload with a device ID, an opt-out flag and a creative ID; the JSON form adds
 * only creative_id, and the map form adds all three.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import android.content.Context;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerImageEntity extends AirTrackBaseEntity {

	public TriggerImageEntity(Context context) {
		super(context);
	}
	// デバイスID
	private String deviceId;

	// オプトアウト
	private String optOut;

	private String creativeId;

	@Override
	public JSONObject createJson(){

		// The parent first writes action and the device fields into the shared jsonData; its
		// return value is not needed because it is that same object.
		super.createJson();

		try {
			// An unset creative ID is null, which org.json treats as removing the key.
			jsonData.put("creative_id", getCreativeId());

		} catch (JSONException e) {
			LogUtility.debug("failed to create json #TriggerImageEntity getJson");
		}
		return jsonData;

	}

	/**
	 * The parent fills the shared map first, then device_id, optout and creative_id are added to
	 * that same map.
	 */
	public HashMapEX createParam() {
		super.create();

		params.set("device_id", getDeviceId());
		params.set("optout", getOptOut());
		params.set("creative_id", getCreativeId());
		return params;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getOptOut() {
		return optOut;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setOptOut(String optOut) {
		this.optOut = optOut;
	}

}
