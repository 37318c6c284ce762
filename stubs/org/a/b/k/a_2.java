// Stand-in for the basic HTTP context of the obfuscated Apache HttpClient (org.a.b.*): a map of attributes.
package org.a.b.k;

import java.util.concurrent.ConcurrentHashMap;

public class a_2 implements e {
    private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    @Override
    public void a(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }
}
