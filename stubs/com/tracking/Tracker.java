// Stand-in for an outside screen-tracking SDK (com.tracking): screens and pages are taken and nothing is sent.
package com.tracking;

public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String screen) {
    }

    public void trackPage(String page) {
    }

    public void trackPageView(String page) {
    }
}
