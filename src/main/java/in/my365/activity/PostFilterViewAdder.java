package in.my365.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PostFilterViewAdder implements Runnable{
	final PostActivity activity;
	private final LinearLayout layout;
	private final ImageView imageView;
	private final TextView labelView;
	private final LinearLayout.LayoutParams params;
	private final int sideMargin;
	private final int topMargin;
	private final boolean tagged;
	
	PostFilterViewAdder(PostActivity a, LinearLayout l, ImageView i, TextView t, LinearLayout.LayoutParams p, int sm, int tm, boolean b) {
		activity = a;
		layout = l;
		imageView = i;
		labelView = t;
		params = p;
		sideMargin = sm;
		topMargin = tm;
		tagged = b;
	}

	@Override
	public final void run() {
		layout.addView(imageView);
        layout.addView(labelView);
        
        params.setMargins(sideMargin, topMargin, 0, sideMargin);
    	if(tagged)	activity.views.subHeader.addView(layout, 1, params);
    	else activity.views.subHeader.addView(layout, params);
	}
}
