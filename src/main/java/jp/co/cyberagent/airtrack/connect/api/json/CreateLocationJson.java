/*
 * Turns a UserLocationEntity into the JSONObject sent as a location report, with one key per
 * getter, including "action", "identify" and the opt-out flag. A JSONException is logged, and the
 * object built up to that point is returned.
 */
package jp.co.cyberagent.airtrack.connect.api.json;

import jp.co.cyberagent.airtrack.connect.entity.UserLocationEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLocationJson {

    /**
     * A null location throws NullPointerException at the first getter. The catch handles only
     * JSONException, so that error reaches the caller.
     */
    public JSONObject createLocationJson(final UserLocationEntity location) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", location.getAction());
            jsonObject.put("appid", location.getAppid());
            jsonObject.put("device_id", location.getDeviceId());
            jsonObject.put("identify", location.getIdentify());
            jsonObject.put("model", location.getModel());
            jsonObject.put("sysname", location.getSysname());
            jsonObject.put("sysver", location.getSysver());
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("appver", location.getAppver());
            jsonObject.put("optout", location.getOptOut());
        } catch (JSONException e) {
            LogUtility.debug("");
        }

        return jsonObject;
    }
}
