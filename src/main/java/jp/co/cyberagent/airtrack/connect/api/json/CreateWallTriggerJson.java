/*
 * Builds the wall-trigger request body from a WallTriggerEntity that it creates from the context,
 * so callers pass only a Context. Action, app id, model, system name and both versions come from
 * the entity, while "size" is a fixed literal.
 */
package jp.co.cyberagent.airtrack.connect.api.json;

import android.content.Context;

import jp.co.cyberagent.airtrack.connect.entity.WallTriggerEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateWallTriggerJson {
    public JSONObject createWallTriggerJson(final Context context) {

        // A new entity is made on every call, and the class keeps no state between calls.
        WallTriggerEntity wallTrigger = new WallTriggerEntity(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", wallTrigger.getAction());
            jsonObject.put("appid", wallTrigger.getAppid());
            jsonObject.put("model", wallTrigger.getModel());
            jsonObject.put("sysname", wallTrigger.getSysname());
            jsonObject.put("sysver", wallTrigger.getSysver());
            jsonObject.put("appver", wallTrigger.getAppver());
            jsonObject.put("size", "@2x");
        } catch (JSONException e) {
            LogUtility.debug("");
        }
        return jsonObject;
    }
}
