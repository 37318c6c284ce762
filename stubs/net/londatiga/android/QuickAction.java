// Stand-in for the quick-action popup library (net.londatiga.android): shows its items in a popup anchored below a
// view and tells the listener the id of the tapped one (the only argument the callers' listeners take).
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each show call builds a new focusable popup below the anchor, one row per item in the order
 * added; a tap closes it before the listener, if set, gets that item's id.
 */
public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(int actionId);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (ActionItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setOnClickListener(v -> {
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(item.id);
                }
            });
            list.addView(row);
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
