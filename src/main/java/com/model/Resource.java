/*
 * Holds a resource's id, name and creation time, filled from JSON by fromJson and written back
 * under the same keys by toJson, with the time parsed and formatted through DateUtils.
 */
package com.model;

import com.sdk.util.DateUtils;
import com.sdk.util.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for store Resource.
 *
 */
public final class Resource extends JsonModel {

  /**
   * Constructor.
   */
  public Resource() {}

  /**
   * Constructor.
   *
   * @param json JSON to read the resource from
   */
  public Resource(final JSONObject json) {
    // The JsonModel constructor calls fromJson during super construction; the fields below carry
    // no initializers, so the values set there survive, whereas adding one would overwrite them
    // afterward.
    super(json);
  }

  private String id;
  private String name;
  private Date created;

  public String getId() {
    return id;
  }

  @Override
  public void fromJson(final JSONObject json) {
    if (json != null) {
      try {

        if (JsonUtils.hasValue(json, "id")) {
          this.id = json.getString("id");
        }

        if (JsonUtils.hasValue(json, "name")) {
          this.name = json.getString("name");
        }

        if (JsonUtils.hasValue(json, "created")) {
          this.created = DateUtils.parseDate(json.getString("created"), "yyyy-MM-dd'T'HH:mm:ssZZ");
        }
      } catch (JSONException ex) {
        throw new IllegalArgumentException("Failed to parse JSON.");
      }
    }
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", id);
      json.put("name", name);
      json.put("created", DateUtils.formatDate(created));
    } catch (JSONException ex) {
      // A failed put returns null, not a partial object.
      json = null;
    }
    return json;
  }
}
