/*
 * Holds the signal strength, plus the uuid, major and minor that BeaconUtility reads from the scan
 * record, for one sensed beacon; distance starts at 0 until setDistance is called.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.bluetooth.BluetoothDevice;

/**
 * スキャンで感知したビーコン1件
 */
public class BLEEntity {

	private int rssi;

	private String uuid;

	private String major;

	private String minor;

	private int distance;

	public BLEEntity(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.rssi = rssi;
		// The device argument is not kept; the beacon's identity comes from the scan record alone.
		this.uuid = BeaconUtility.getUUID(scanRecord);
		this.major = BeaconUtility.getMajor(scanRecord);
		this.minor = BeaconUtility.getMinor(scanRecord);
	}

	public int getRssi() {
		return rssi;
	}

	public String getUuid() {
		return uuid;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * The same beacon gives the same string in every scan, as sendBeaconList matches on it.
	 */
	@Override
	public String toString() {
		return uuid + " " + major + " " + minor;
	}
}
