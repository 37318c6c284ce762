/*
 * Builds the same beacon body as CreateBeaconJson plus a fixed "org" key. It also builds a body
 * holding only the package name for the target beacon request. A JSONException is logged and the
 * partly filled object is returned.
 */
package jp.co.cyberagent.airtrack.connect.api.json;

import android.content.Context;

import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRCVBeaconJson {

    /**
     * The key list matches createBeaconJson in CreateBeaconJson, apart from "org". Editing one
     * method does not change the other.
     */
    public JSONObject createRCVBeaconJson(BeaconEntity beacon) {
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
            // "org" is a constant literal, not a value from the entity, so every body built here
            // carries the same value.
            jsonObject.put("org", "CAR");
        } catch (JSONException e) {
            LogUtility.debug("");
        }

        return jsonObject;
    }

    /**
     * Same as CreateBeaconJson.createTargetBeaconJson: the package name is the only key.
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
