/*
 * Adds device ID and opt-out fields to the base entity; create and createJson are not overridden,
 * so these two values are not part of their output.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import android.content.Context;

/**
 * Ping情報
 */
public class PingEntity extends AirTrackBaseEntity {

	public PingEntity(Context context) {
		super(context);
	}
	// デバイスID
	private String deviceId;

	// オプトアウト
	private String optOut;

	public String getDeviceId() {
		return deviceId;
	}

	public String getOptOut() {
		return optOut;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setOptOut(String optOut) {
		this.optOut = optOut;
	}
}
