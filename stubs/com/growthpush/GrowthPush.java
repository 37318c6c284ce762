// Stand-in for a push-marketing SDK: takes its set-up, events and tags and sends nothing.
package com.growthpush;

import android.content.Context;

public final class GrowthPush {
    private static final GrowthPush INSTANCE = new GrowthPush();

    public static GrowthPush getInstance() {
        return INSTANCE;
    }

    public GrowthPush initialize(Context context, int applicationId, String secret) {
        return this;
    }

    public void register(String senderId) {
    }

    public void trackEvent(String name) {
    }

    public void setDeviceTags() {
    }

    public void setTag(String name, String value) {
    }
}
