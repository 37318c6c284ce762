/*
 * Holds an error code and message parsed from JSON; only the message has a getter, and code stays
 * 0 when its key is absent.
 */
package com.model;

import com.sdk.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for store error response.
 *
 */
public final class ErrorResponse extends JsonModel {

  private int code;
  private String message;

  /**
   * Constructor.
   */
  public ErrorResponse() {}

  /**
   * Constructor.
   *
   * @param json JSON to read the error from
   */
  public ErrorResponse(final JSONObject json) {
    this();
    fromJson(json);
  }

  public String getMessage() {
    return message;
  }

  @Override
  public void fromJson(final JSONObject json) {
    try {
      if (JsonUtils.hasValue(json, "code")) {
        // getInt throws JSONException for a value it cannot convert to int, which the catch below
        // rethrows as IllegalArgumentException.
        this.code = json.getInt("code");
      }
      if (JsonUtils.hasValue(json, "message")) {
        this.message = json.getString("message");
      }
    } catch (JSONException ex) {
      throw new IllegalArgumentException("Failed to parse JSON.");
    }
  }
}
