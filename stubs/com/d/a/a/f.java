// Stand-in for the multipart request parameters (fields and files) of the obfuscated asynchronous HTTP client (com.d.a.a.*).
package com.d.a.a;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;

public class f extends g {
    final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

    public void a(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }
}
