package com.rentarex;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Class for building http requests.
 *
 */
public final class RequestBuilder {

  /**
   * Defaults give a GET to the root path with no params, headers or body.
   */
  private String method = "GET";
  private String path = "/";
  private Map params = new HashMap();
  private Map headers = new HashMap();
  private HttpEntity body = null;

  /**
   * Sets method.
   *
   * @param method
   * @return RequestBuilder
   */
  public RequestBuilder setMethod(final String method) {
    this.method = method;
    return this;
  }

  /**
   * Sets params.
   *
   * @param params
   * @return RequestBuilder
   */
  public RequestBuilder setParams(final Map params) {
    // Keeps the caller's map itself, so later changes to it show in the request; null is accepted.
    this.params = params;
    return this;
  }

  /**
   * Sets body.
   *
   * @param body
   * @return RequestBuilder
   */
  public RequestBuilder setBody(final HttpEntity body) {
    this.body = body;
    return this;
  }

  public String getMethod() {
    return method;
  }

  public RequestBuilder setPath(final String path) {
    this.path = path;
    return this;
  }

  /**
   * Sets Headers.
   *
   * @param headers
   * @return RequestBuilder
   */
  public RequestBuilder setHeaders(final Map headers) {
    // Like setParams, the given map is kept by reference.
    this.headers = headers;
    return this;
  }

  public String getPath() {
    return path;
  }

  public Map getParams() {
    return params;
  }

  public Map getHeaders() {
    return headers;
  }

  public HttpEntity getBody() {
    return body;
  }
}
