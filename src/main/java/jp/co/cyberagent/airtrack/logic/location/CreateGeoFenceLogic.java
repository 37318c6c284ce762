/*
 * Lays out geofences in concentric rings around a location and returns 62 of them. There are 4 at
 * distance factor 0.7, 4 at 1.0 turned by 45 degrees, and 12 at 1.8, all with the given radius;
 * two more rings at 2.0 hold 18 fences with 1.5 times the radius and 24 with twice the radius.
 */
package jp.co.cyberagent.airtrack.logic.location;

import android.location.Location;

import java.util.ArrayList;

public class CreateGeoFenceLogic {

    public CreateGeoFenceLogic() {
    }

    public double degToRad(double deg) {
        return deg / 180.0 * Math.PI;
    }

    // 現在地を中心に同心円状にジオフェンスを生成
    public ArrayList getFence(float radius, Location location) {

        ArrayList geoFences = new ArrayList<GeofenceEntity>();

        // With radius 200, the i = 0 fence gets latitude raised by 0.000014 * 200 * 0.7 = 0.00196
        // degrees and longitude unchanged.
        for (int i = 0; i < 360; i += 90) {
            geoFences.add(getFence(location, Math.cos(degToRad(i)) * 0.7, Math.sin(degToRad(i)) * 0.7, radius));
        }
        for (int i = 45; i < 360; i += 90) {
            geoFences.add(getFence(location, Math.cos(degToRad(i)) * 1.0, Math.sin(degToRad(i)) * 1.0, radius));
        }
        for (int i = 0; i < 360; i += 30) {
            geoFences.add(getFence(location, Math.cos(degToRad(i)) * 1.8, Math.sin(degToRad(i)) * 1.8, radius));
        }
        for (int i = 0; i < 360; i += 20) {
            // The offset is scaled by the fence radius, so larger fences also sit farther out: at
            // 300 the i = 0 fence is 0.000014 * 300 * 2.0 = 0.0084 degrees of latitude away.
            geoFences.add(getFence(location, Math.cos(degToRad(i)) * 2.0, Math.sin(degToRad(i)) * 2.0, radius * 1.5f));
        }
        for (int i = 0; i < 360; i += 15) {
            geoFences.add(getFence(location, Math.cos(degToRad(i)) * 2.0, Math.sin(degToRad(i)) * 2.0, radius * 2.0f));
        }

        return geoFences;
    }

    public GeofenceEntity getFence(Location location, double x, double y, float radius) {

        GeofenceEntity entity = new GeofenceEntity();

        // Fixed factors turn the radius-scaled offset into degrees, the x (cosine) part for
        // latitude and the y (sine) part for longitude; neither factor depends on the location's
        // own latitude.
        entity.setLatitude(location.getLatitude() + (0.000014 * radius * x));
        entity.setLongitude(location.getLongitude() + (0.000018 * radius * y));
        entity.setRadius(radius);
        // The id is built from the fence's own coordinates, so two fences at identical positions
        // would share an id.
        entity.setRequestId(entity.getLatitude() + "," + entity.getLongitude());
        entity.setRadius(radius);
        return entity;
    }

    public double radToDeg(double rad) {
        return rad * (180.0 / Math.PI);
    }

}
