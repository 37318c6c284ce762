// Stand-in for Google Play services' advertising-id client under its obfuscated name (com.google.android.gms.*):
// answers one random id per process, with ad tracking not limited.
package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.common.e;
import com.google.android.gms.common.f;

import java.io.IOException;
import java.util.UUID;

public final class a_2 {
    private static final String ID = UUID.randomUUID().toString();

    private a_2() {
    }

    public static b a(Context context) throws IOException, e, f {
        return new b(ID, false);
    }
}
