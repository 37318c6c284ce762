/*
 * Holds one tag value read from and written to JSON: fromJson fills the client id, tag id, value
 * and creation time from matching keys, and toJson writes the same four keys back, with the
 * creation time formatted through DateUtils.
 */
package com.misarex;

import com.sdk.util.DateUtils;
import com.sdk.util.JsonUtils;
import com.model.JsonModel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores tag Value.
 *
 */
public final class TagValue extends JsonModel {

  private String clientId;
  private String tagId;
  private String value;
  private Date created;

  /**
   * Constructor.
   */
  public TagValue() {}

  /**
   * Constructor.
   *
   * @param json JSON to read the tag value from
   */
  public TagValue(final JSONObject json) {
    fromJson(json);
  }

  public String getTagId() {
    return tagId;
  }

  @Override
  public void fromJson(final JSONObject json) {
    // Null input is ignored, and a key absent per JsonUtils.hasValue leaves its field unchanged,
    // so repeated calls merge into the current state.
    if (json != null) {
      try {
        if (JsonUtils.hasValue(json, "clientId")) {
          this.clientId = json.getString("clientId");
        }
        if (JsonUtils.hasValue(json, "tagId")) {
          this.tagId = json.getString("tagId");
        }
        if (JsonUtils.hasValue(json, "value")) {
          this.value = json.getString("value");
        }
        if (JsonUtils.hasValue(json, "created")) {
          this.created = DateUtils.parseDate(json.getString("created"), "yyyy-MM-dd'T'HH:mm:ssZZ");
        }
      } catch (JSONException ex) {
        // Fields assigned before the failing key keep their new values.
        throw new IllegalArgumentException("Failed to parse JSON.");
      }
    }
  }

  public String getValue() {
    return value;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("clientId", clientId);
      json.put("tagId", tagId);
      json.put("value", value);
      json.put("created", DateUtils.formatDate(created));
    } catch (JSONException ex) {
      // Callers get null rather than a partial object.
      json = null;
    }
    return json;
  }
}
