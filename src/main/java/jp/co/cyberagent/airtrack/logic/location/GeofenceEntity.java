/*
 * Holds one geofence's centre, radius and request ID; serialize gives a HashMapEX for storage.
 */
package jp.co.cyberagent.airtrack.logic.location;

import jp.co.cyberagent.adtech.HashMapEX;

/**
 * ジオフェンス1件
 */
public class GeofenceEntity {

	private double latitude;

	private double longitude;

	private float radius;

	private String requestId;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Config保存用
	 */
	public HashMapEX serialize() {
		HashMapEX map = new HashMapEX();
		map.set("requestId", requestId);
		// The doubles and the float are boxed into the map as numbers, so HashMapEX.toString
		// writes them as JSON numbers, and getInteger on them would truncate, e.g. a latitude of
		// 35.68 to 35.
		map.set("latitude", latitude);
		map.set("longitude", longitude);
		map.set("radius", radius);
		return map;
	}
}
