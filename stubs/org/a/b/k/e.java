// Stand-in for the HTTP context interface of the obfuscated Apache HttpClient (org.a.b.*).
package org.a.b.k;

public interface e {
    void a(String name, Object value);
}
