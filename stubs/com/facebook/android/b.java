// Stand-in for the social sign-in SDK's graph request listener (com.facebook.android.*).
package com.facebook.android;

public interface b {
    void a();

    void a(String response);

    void b();

    void c();
}
