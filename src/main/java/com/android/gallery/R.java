package com.android.gallery;

public final class R {

    public R()
    {
    }
}
