// Stand-in for the request parameters (fields, and files for a multipart upload) of the asynchronous HTTP client
// android-async-http (com.loopj.android.http).
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    /**
     * Both maps keep insertion order, unlike the library, whose parameter maps are hash maps with
     * no set order.
     */
    final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
