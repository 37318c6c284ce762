package com.rentarex;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Adapter for making Http requests by URL.
 *
 */
public final class UrlRequest extends HttpRequestBase {

      private String method;

      /**
       * Constructor.
       */
      public UrlRequest() {
      }

      public UrlRequest(final String url) {
        setURI(URI.create(url));
      }

      /**
       * Returns the value stored by setMethod, null until that is called.
       */
      @Override
      public String getMethod() {
        return method;
      }

      public void setMethod(final String method) {
        this.method = method;
      }
}
