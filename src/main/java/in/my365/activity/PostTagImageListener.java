/*
 * Click handler for the tag image. With no tag selected it switches the screen's views. Otherwise
 * it clears the selection, unless the current filter is a tag filter, in which case it shows a
 * cannot-change toast.
 */
package in.my365.activity;

import android.view.View;
import android.widget.ImageView;

import in.my365.R;
import in.my365.util.SingleToast;
import in.my365.util.TagImageLoader;

final class PostTagImageListener implements View.OnClickListener {
	final PostActivity activity;

	PostTagImageListener(PostActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if(activity.tagAdapter == null || activity.tagAdapter.getSelectedView() == null){        						        					
			activity.changeViews(v);
		}else if(activity.tagFilterIds.contains(activity.selectedFilterId)){
			// While a tag filter is chosen, its tag stays fixed.
			SingleToast toast = new SingleToast(activity.getApplicationContext(), activity.getString(R.string.cant_change), true);
		}else{
			// Shows the empty tag slot, then passes the previously selected grid image with its id
			// and tag to a TagImageLoader before dropping the selection.
			activity.views.tagImage.setImageResource(R.drawable.ic_tag_hole);        					
			activity.views.tagTitle.setText("");
			if(activity.tagAdapter.getSelectedView() != null) {
				ImageView olderImage = (ImageView) activity.tagAdapter.getSelectedView();
				TagImageLoader tagLoader = new TagImageLoader(olderImage.getId(), olderImage.getTag().toString(), olderImage);
				activity.tagAdapter.setSelectedView(null);
			}
		}
	}
}
