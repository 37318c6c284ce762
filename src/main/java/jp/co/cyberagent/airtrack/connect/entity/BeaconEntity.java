/*
 * Builds one beacon report from three sources: the base device fields, a scanned BLE beacon, and
 * the location, advertising ID and opt-out flag gathered for that scan. Every value is stored as a
 * string. Coordinates and distance go through String.valueOf, and opt-out goes through
 * ApplicationUtility.convertOptout. create and createJson are inherited unchanged, so they emit
 * only the base fields, and the beacon values are read through the getters.
 */
package jp.co.cyberagent.airtrack.connect.entity;

import android.content.Context;

import jp.co.cyberagent.airtrack.logic.beacon.BLEEntity;
import jp.co.cyberagent.airtrack.logic.beacon.BeconIncludeInfoEntity;
import jp.co.cyberagent.airtrack.utility.ApplicationUtility;

/**
 * ビーコン信号、お気に入りスポット到達報告情報
 */
public class BeaconEntity extends AirTrackBaseEntity {

	public BeaconEntity(Context context, BLEEntity entity,
			BeconIncludeInfoEntity infoEntity) {

		super(context);

		// String.valueOf keeps the double as is, with no rounding or formatting; for example, a
		// latitude of 35.5 becomes "35.5".
		setLatitude(String.valueOf(infoEntity.getLatitude()));
		setLongitude(String.valueOf(infoEntity.getLongitude()));
		setDeviceId(infoEntity.getAndroidAdvertisingId());
		setOptOut(ApplicationUtility.convertOptout(infoEntity.isOptOut()));
		setBeaconUuid(entity.getUuid());
		setBeaconMajor(entity.getMajor());
		setBeaconMinor(entity.getMinor());
		setBeaconDistance(String.valueOf(entity.getDistance()));
	}

	// iBeaconの信号距離
	private String beaconDistance;

	// iBeaconのMajor
	private String beaconMajor;

	// iBeaconのMinor
	private String beaconMinor;

	// iBeaconのUUID
	private String beaconUuid;

	// デバイスID
	private String deviceId;

	// 緯度
	private String latitude;

	// 経度
	private String longitude;

	// オプトアウト
	private String optOut;

	// 連番
	private int seq;


	public String getBeaconDistance() {
		return beaconDistance;
	}

	public String getBeaconMajor() {
		return beaconMajor;
	}

	public String getBeaconMinor() {
		return beaconMinor;
	}

	public String getBeaconUuid() {
		return beaconUuid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getOptOut() {
		return optOut;
	}

	public int getSeq() {
		return seq;
	}

	public void setBeaconDistance(String beaconDistance) {
		this.beaconDistance = beaconDistance;
	}

	public void setBeaconMajor(String beaconMajor) {
		this.beaconMajor = beaconMajor;
	}

	public void setBeaconMinor(String beaconMinor) {
		this.beaconMinor = beaconMinor;
	}

	public void setBeaconUuid(String beaconUuid) {
		this.beaconUuid = beaconUuid;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setOptOut(String optOut) {
		this.optOut = optOut;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}


	@Override
	public String toString() {
		// Joins UUID, major, minor and distance with single spaces and leaves a trailing space;
		// for example, U, 1, 2 and 3 give "U 1 2 3 ".
		return beaconUuid + " " + beaconMajor + " " + beaconMinor + " "
				+ beaconDistance + " ";
	}
}
