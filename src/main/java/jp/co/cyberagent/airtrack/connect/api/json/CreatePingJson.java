/*
 * Serialises a PingEntity into a JSONObject with the app id, system name, model, device id, system
 * and app versions and the opt-out flag. Unlike the beacon and location bodies, it carries no
 * latitude or longitude.
 */
package jp.co.cyberagent.airtrack.connect.api.json;

import jp.co.cyberagent.airtrack.connect.entity.PingEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePingJson {

    /**
     * If a put throws, the exception is logged and the partly filled object is returned.
     */
    public JSONObject createPingJson(final PingEntity ping) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", ping.getAppid());
            jsonObject.put("sysname", ping.getSysname());
            jsonObject.put("model", ping.getModel());
            jsonObject.put("device_id", ping.getDeviceId());
            jsonObject.put("sysver", ping.getSysver());
            jsonObject.put("appver", ping.getAppver());
            jsonObject.put("optout", ping.getOptOut());

        } catch (JSONException e) {
            LogUtility.debug("");
        }
        return jsonObject;
    }
}
