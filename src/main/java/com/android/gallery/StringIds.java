/*
 * Holds two integer constants, each assigned once in the static initializer at class load.
 */
package com.android.gallery;

public final class StringIds {
    public static final int firstStringId;
    public static final int secondStringId;

    static {
        firstStringId = 2131493002;
        secondStringId = 2131493004;
    }

    public StringIds() {
    }
}
