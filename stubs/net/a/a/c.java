// Stand-in for an obfuscated quick-action popup library (net.a.a.*): shows its items in a popup anchored below a view
// and tells the listener the id of the tapped one.
package net.a.a;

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

public class c {
    private final Context context;
    private final List<a_2> items = new ArrayList<a_2>();
    private d listener;

    public c(Context context) {
        this.context = context;
    }

    public void a(a_2 item) {
        items.add(item);
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void b(View anchor) {
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (a_2 item : items) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setOnClickListener(v -> {
                popup.dismiss();
                if (listener != null) {
                    listener.a(item.id);
                }
            });
            list.addView(row);
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
