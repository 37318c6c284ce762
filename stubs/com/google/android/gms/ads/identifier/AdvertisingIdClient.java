// Stand-in for Google Play services' advertising-id client (com.google.android.gms.*): the same answer as its
// obfuscated twin com.google.android.gms.ads.a.a_2.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.ads.a.a_2;
import com.google.android.gms.ads.a.b;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {
    public static final class Info {
        private final b info;

        Info(b info) {
            this.info = info;
        }

        public String getId() {
            return info.a();
        }

        public boolean isLimitAdTrackingEnabled() {
            return info.b();
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info(a_2.a(context));
    }
}
