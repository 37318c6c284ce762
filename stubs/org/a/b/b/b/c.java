// Stand-in for the abstract HTTP request base of the obfuscated Apache HttpClient (org.a.b.*).
package org.a.b.b.b;

import java.net.URI;

public abstract class c {
    private URI uri;

    public void a(URI uri) {
        this.uri = uri;
    }

    public abstract String a();
}
