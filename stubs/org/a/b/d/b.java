// Stand-in for the cookie of the obfuscated Apache HttpClient (org.a.b.*), as com.d.a.a.a_2 stores it.
package org.a.b.d;

import java.util.Date;

public class b {
    private final String name;
    private final String value;
    private final Date expiry;
    private final String domain;
    private final String path;

    public b(String name, String value, Date expiry, String domain, String path) {
        this.name = name;
        this.value = value;
        this.expiry = expiry;
        this.domain = domain;
        this.path = path;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }

    public boolean a(Date date) {
        return date != null && expiry != null && !expiry.after(date);
    }

    public boolean matches(String host, String requestPath) {
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        boolean hostMatches = host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase());
        return hostMatches && requestPath.startsWith(path);
    }
}
