/*
 * Checks that a request builder starts as GET on the root path and keeps each part its chained
 * setters give it, that a URL request has no method until one is set, and that a status keeps its
 * code and message.
 */
package com.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;

public class RequestBuilderTest {

    @Test
    public void builderKeepsEachPartOfTheRequest() {
        RequestBuilder builder = new RequestBuilder();
        assertEquals("GET /", builder.getMethod() + " " + builder.getPath());
        Map params = new HashMap();
        Map headers = new HashMap();
        HttpEntity body = new BasicHttpEntity();
        builder.setMethod("POST").setPath("/api/post").setParams(params).setHeaders(headers).setBody(body);
        // The put comes after setParams yet is read back through the builder, so the test expects
        // the builder to hold this very map.
        params.put("id", "1");
        assertEquals("POST /api/post", builder.getMethod() + " " + builder.getPath());
        assertEquals("1", builder.getParams().get("id"));
        assertSame(headers, builder.getHeaders());
        assertSame(body, builder.getBody());

        UrlRequest request = new UrlRequest("http://journal.example/api/post");
        assertNull(request.getMethod());
        request.setMethod("POST");
        assertEquals("POST", request.getMethod());

        StatusInfo status = new StatusInfo(404, "Not found");
        assertEquals("404 Not found", status.getCode() + " " + status.getMessage());
    }
}
