/*
 * Holds three integer constants set once at class load; the static block may come before the
 * declarations because it only assigns them.
 */
package com.android.gallery;

public final class DrawableIds {

    static {
        firstDrawableId = 2130837647;
        secondDrawableId = 2130837648;
        thirdDrawableId = 2130837801;
    }
    public static final int firstDrawableId;
    public static final int secondDrawableId;
    public static final int thirdDrawableId;

    public DrawableIds() {
    }
}
