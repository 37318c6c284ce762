// Stand-in for the pull-to-refresh library's list view (com.handmark.pulltorefresh.library.*).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ListView createList(Context context, AttributeSet attrs) {
        // Returns a plain ListView, unlike the library, which builds its own ListView subclass.
        return new ListView(context, attrs);
    }
}
