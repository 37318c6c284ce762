// Stand-in for the cookie store interface of the obfuscated Apache HttpClient (org.a.b.*).
package org.a.b.b;

import java.util.List;

import org.a.b.d.b;

public interface h {
    void a(b cookie);

    void b();

    List c();
}
