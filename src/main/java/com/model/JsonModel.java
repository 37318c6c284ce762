package com.model;

import org.json.JSONObject;

/**
 * Model for store json.
 *
 */
public abstract class JsonModel {

  /**
   * Constructor.
   */
  public JsonModel() {}

  /**
   * Constructor.
   *
   * @param json JSON to read the model from
   */
  public JsonModel(final JSONObject json) {
    // fromJson runs before subclass constructors and field initializers finish.
    this();
    fromJson(json);
  }

  public abstract void fromJson(final JSONObject json);
}
