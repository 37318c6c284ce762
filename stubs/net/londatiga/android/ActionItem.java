// Stand-in for the quick-action popup library (net.londatiga.android): one action item.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
    final int id;
    final String title;
    final Drawable icon;

    public ActionItem(int id, String title) {
        this(id, title, null);
    }

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
