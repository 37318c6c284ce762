// Stand-in for the social sign-in SDK's login listener (com.facebook.android.*).
package com.facebook.android;

import android.os.Bundle;

public interface e {
    void a(Bundle values);

    void a(c error);

    void a(f error);

    void u_();
}
