/*
 * Runnable that adds one filter's thumbnail and label to their layout, then inserts that layout
 * into the sub-header. Tagged filters go at index 1 and others at the end.
 */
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
	
	PostFilterViewAdder(PostActivity activity, LinearLayout layout, ImageView imageView, TextView labelView, LinearLayout.LayoutParams params, int sideMargin, int topMargin, boolean tagged) {
		this.activity = activity;
		this.layout = layout;
		this.imageView = imageView;
		this.labelView = labelView;
		this.params = params;
		this.sideMargin = sideMargin;
		this.topMargin = topMargin;
		this.tagged = tagged;
	}

	@Override
	public final void run() {
		layout.addView(imageView);
        layout.addView(labelView);
        
        // Margins are left sideMargin, top topMargin, right 0 and bottom sideMargin. The passed
        // params object itself is changed, so anything sharing it gets these values.
        params.setMargins(sideMargin, topMargin, 0, sideMargin);
    	// Index 1 places each tagged filter right after the sub-header's first child, ahead of
    	// tagged filters added earlier.
    	if(tagged)	activity.views.subHeader.addView(layout, 1, params);
    	else activity.views.subHeader.addView(layout, params);
	}
}
