// Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library.*): holds a list view built
// from the layout's attributes under a header; pulling the list down from its top past a threshold and releasing
// shows "Loading..." and calls the refresh listener, until onRefreshComplete() marks the refresh complete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final T list;
    private final TextView header;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float startY;

    PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A refresh starts past a fixed 64 dp of pull, where the real library uses the height of
        // its header.
        threshold = Math.round(64 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, threshold / 4, 0, threshold / 4);
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list = createList(context, attrs);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    abstract T createList(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return list;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - startY > touchSlop && listAtTop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty list takes no touch, so the gesture comes here from its start.
        if (!pulling && !onInterceptTouchEvent(event)) {
            return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        // Only the header's text and visibility change, and the list stays put, where the real
        // library scrolls its layout with the finger as the pull goes on.
        boolean past = event.getY() - startY > threshold;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header.setText(past ? "Release to refresh" : "Pull to refresh");
                header.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (past) {
                    refreshing = true;
                    header.setText("Loading...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    header.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                header.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean listAtTop() {
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }
}
