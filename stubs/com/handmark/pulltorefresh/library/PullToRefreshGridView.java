// Stand-in for the pull-to-refresh library's grid view (com.handmark.pulltorefresh.library.*).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    GridView createList(Context context, AttributeSet attrs) {
        // Returns a plain GridView, unlike the library, which builds its own GridView subclass.
        return new GridView(context, attrs);
    }
}
