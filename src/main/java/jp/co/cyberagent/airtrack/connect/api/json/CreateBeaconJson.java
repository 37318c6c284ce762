/*
 * Builds JSON request bodies for beacon reports. createBeaconJson copies each BeaconEntity getter
 * into a flat JSONObject. createTargetBeaconJson builds a body whose only key is "appid", set to
 * the app's package name. Both methods log a JSONException and still return the object built so
 * far, so callers get a possibly partial object instead of an exception.
 */
package jp.co.cyberagent.airtrack.connect.api.json;

import android.content.Context;

import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBeaconJson {

    /**
     * Keys are put in the order shown. If one put throws, every later key is missing from the
     * returned object.
     */
    public JSONObject createBeaconJson(BeaconEntity beacon) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", beacon.getAppid());
            jsonObject.put("device_id", beacon.getDeviceId());
            jsonObject.put("model", beacon.getModel());
            jsonObject.put("sysver", beacon.getSysver());
            jsonObject.put("latitude", beacon.getLatitude());
            jsonObject.put("longitude", beacon.getLongitude());
            jsonObject.put("appver", beacon.getAppver());
            jsonObject.put("optout", beacon.getOptOut());
            jsonObject.put("beacon_distance", beacon.getBeaconDistance());
            jsonObject.put("beacon_major", beacon.getBeaconMajor());
            jsonObject.put("beacon_minor", beacon.getBeaconMinor());
            jsonObject.put("beacon_uuid", beacon.getBeaconUuid());
            jsonObject.put("sysname", beacon.getSysname());
            jsonObject.put("seq", beacon.getSeq());
        } catch (JSONException e) {
            LogUtility.debug("");
        }

        return jsonObject;
    }

    /**
     * The app id here comes from the context's package name, not from an entity.
     */
    public JSONObject createTargetBeaconJson(final Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", context.getPackageName());
        } catch (JSONException e) {
            LogUtility.debug("");
        }
        return jsonObject;
    }
}
