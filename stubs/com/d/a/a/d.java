// Stand-in for the response handler of the obfuscated asynchronous HTTP client (com.d.a.a.*).
package com.d.a.a;

public class d {
    public void a() {
    }

    public void a(String content) {
    }

    public void a(Throwable error) {
    }

    public void a(Throwable error, String content) {
        a(error);
    }

    public void b() {
    }
}
