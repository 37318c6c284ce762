/*
 * API callback for the locked-filter list. On a non-error, non-empty result it builds one shared
 * thumbnail, the post thumbnail with the tag icon drawn over it. It then adds a filter view that
 * uses this thumbnail for every listed filter.
 */
package in.my365.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import in.my365.R;
import in.my365.network.ApiCallback;
import in.my365.util.BitmapRecycler;
import in.my365.util.Filter;

import java.util.HashMap;
import java.util.List;

final class PostLockedFiltersCallback extends ApiCallback {
	final PostActivity activity;
	
	PostLockedFiltersCallback(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResponse(HashMap result){
		// An error or an empty result adds nothing.
		if(!activity.getApiClient().hasError(result) && result.size() != 0){
			List lockedFilters = (List) result.get("response");
			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap tagIcon = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.ic_tag, options);
            Bitmap tagThumb = Bitmap.createBitmap(PostActivity.thumbWidth, PostActivity.thumbHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(tagThumb);
            canvas.drawBitmap(activity.thumbnail, 0, 0, null);
            // Centres the icon on the thumbnail, raised 5 pixels: a 100x100 thumbnail and a 40x40
            // icon draw it at (30, 25).
            canvas.drawBitmap(tagIcon, (PostActivity.thumbWidth - tagIcon.getWidth()) / 2, (PostActivity.thumbHeight - tagIcon.getHeight()) / 2 - 5, null);
            if(tagIcon != null && !tagIcon.isRecycled()) BitmapRecycler.recycle(tagIcon);
			// Each entry is a map with id, name and text. The id goes through toString, so a
			// numeric or a string id both parse.
			for(int i = 0;i < lockedFilters.size();i++){
				HashMap params = (HashMap) lockedFilters.get(i);
				int filterId = new Integer(params.get("id").toString());
				String filterName = params.get("name").toString();
				String filterValue = (String) params.get("text");
				Filter filter = new Filter(activity, filterId, filterName, filterValue);
											
				// レイアウトの変更 Y軸を決めるために+1とfilterIdは使わない
				activity.addFilterView(filter, filterName, i, activity.filterIds.size()+1, tagThumb, false);
			}
		}
	}
}
