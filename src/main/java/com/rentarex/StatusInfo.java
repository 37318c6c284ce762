package com.rentarex;

/**
 * Model for store status info.
 *
 */
public final class StatusInfo {

  /**
   * Stays 0, with message null, when built through the no-argument constructor.
   */
  private int code;
  private String message;

  /**
   * Constructor.
   */
  public StatusInfo() {}

  /**
   * Constructor.
   *
   * @param code status code
   * @param message status message
   */
  public StatusInfo(final int code, final String message) {
    this();
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
