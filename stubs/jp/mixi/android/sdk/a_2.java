// Stand-in for the mixi sign-in SDK's callback listener (jp.mixi.android.sdk.*).
package jp.mixi.android.sdk;

import android.os.Bundle;

public interface a_2 {
    void a(Bundle values);

    void u_();

    void a(d error);

    void b(d error);
}
