/*
 * Holds four fixed integer constants, each assigned exactly once in the static initializer when
 * the class loads.
 */
package com.android.gallery;

public final class DimenIds {
    public static final int firstDimenId;
    public static final int secondDimenId;
    public static final int thirdDimenId;
    public static final int fourthDimenId;

    static {
        firstDimenId = 2131165330;
        secondDimenId = 2131165249;
        thirdDimenId = 2131165248;
        fourthDimenId = 2131165247;
    }

    public DimenIds() {
    }
}
