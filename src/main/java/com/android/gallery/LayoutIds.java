/*
 * Holds one integer constant, assigned once when the class loads.
 */
package com.android.gallery;

public final class LayoutIds {
    public static final int mainLayoutId;

    static {
        mainLayoutId = 2130903077;
    }

    public LayoutIds() {
    }
}
