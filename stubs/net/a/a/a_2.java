// Stand-in for an obfuscated quick-action popup library (net.a.a.*): one action item.
package net.a.a;

import android.graphics.drawable.Drawable;

public class a_2 {
    final int id;
    final String title;
    final Drawable icon;

    public a_2(int id, String title) {
        this(id, title, null);
    }

    public a_2(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
