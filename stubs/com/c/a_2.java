// Stand-in for an analytics SDK whose package and members the app knows only by made-up names (com.c): every call is
// taken and nothing is recorded or sent.
package com.c;

import android.app.Activity;
import android.content.Context;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context, String appKey) {
    }

    public void a(Activity activity) {
    }

    public void a(String screen) {
    }

    public void a(String key, String value) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
