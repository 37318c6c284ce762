package com.rentarex;

import java.net.URI;

/**
 * Adapter for making Http requests by URL.
 *
 */
public final class UrlRequest extends org.a.b.b.b.c {

      private String url;

      /**
       * Constructor.
       */
      public UrlRequest() {
      }

      public UrlRequest(final String url) {
        a(URI.create(url));
      }

      /**
       * Returns the value stored by setUrl, null until that is called.
       */
      @Override
      public String a() {
        return url;
      }

      public void setUrl(final String url) {
        this.url = url;
      }
}
