package in.my365.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.CalendarCache;
import in.my365.d.Diary;
import in.my365.d.DiaryDao;
import in.my365.d.ResultCallback;
import in.my365.util.BitmapRecycler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the month's diaries. Both onResult and onSuccess apply the list. onComplete rebuilds
 * the cover and may start the photo slideshow.
 */
final class CalendarFragment$1 extends ResultCallback {
	final CalendarFragment outer;

	private void applyDiaries(List diaries) {
		if(outer.adapter != null) {
			outer.adapter.clearItemIds();
			// Removes items from last to first so the remaining indices stay valid.
			for(int i = outer.adapter.getCount() - 1; i >= 0; i--) {
				outer.adapter.remove((Diary) outer.adapter.getItem(i));
			}
			synchronized(diaries) {
				for (Iterator it = diaries.iterator(); it.hasNext();) {
					Diary diary = (Diary) it.next();
					outer.adapter.addEntry(diary);
				}
			}
			outer.resizeGrid();

			// Ids are collected only while shown with a user, and entries whose id is 0 are left
			// out. The slideshow fetches one diary per listed id.
			if(outer.active && outer.userFragment.getUser() != null) {
				outer.diaryIds = new ArrayList();
				for (Iterator it = diaries.iterator(); it.hasNext();) {
					Diary diary = (Diary) it.next();
					if(diary.getDiaryId() != 0) {
						outer.diaryIds.add(diary.getDiaryId());
					}
				}
			}
		}
	}

	@Override
	public void onResult(Object result) {
		applyDiaries((List) result);
	}

	/**
	 * The content is shown and the refresh ended even when the fragment is hidden. Only the cover
	 * work below needs it to be active.
	 */
	@Override
	public void onComplete() {
		outer.setLoading(true);
		outer.hideLoading();
		if(outer.active == false) return;
		{
			this.outer.coverShown = CalendarCache.getInstance().hasSlideshow(outer.userFragment.getUserId());
			final boolean showCover = this. outer.coverShown;
			// Old cover bitmaps are recycled and their references dropped before a new cover
			// layout replaces them.
			if(this. outer.frontImage != null) {
				BitmapRecycler.recycle(this. outer.frontImage);
				this. outer.frontImage = null;
			}
			if(this. outer.backImage != null) {
				BitmapRecycler.recycle(this. outer.backImage);
				this. outer.backImage = null;
			}

			int layoutHeight;
			int viewId;
			if(showCover) {
				layoutHeight = 200;
				viewId = R.layout.grid_calendar_top_cover;
			} else {
				layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewId = R.layout.grid_calendar_top_cover_hidden;
			}
			if(this. outer.userFragment != null && this. outer.userFragment.getView() != null) {
				RelativeLayout layout = (RelativeLayout)this. outer.userFragment.getView().findViewById(R.id.home_calendar_cover_wrapper);
				LayoutInflater vi = (LayoutInflater) this. outer.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View topCover = vi.inflate(viewId, null);
				LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
				wrapperParams.height = layoutHeight;
				wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layout.setLayoutParams(wrapperParams);
				// Clearing first keeps exactly one cover inside the wrapper.
				layout.removeAllViews();
				layout.addView(topCover);
				this. outer.userFragment.bindUserViews(showCover, layout);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topCover.getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				topCover.setLayoutParams(params);
				int displayWidthPixel = My365Application.getDisplayMetrics(this. outer.getAppContext()).widthPixels;
				String metricsInfo = "displayWidthPixel: " + displayWidthPixel + ", density: " + My365Application.getDisplayMetrics(this. outer.getAppContext()).density;
				if(showCover) {
					this. outer.frontImage = (ImageView) topCover.findViewById(R.id.imageview1);
					this. outer.backImage = (ImageView) topCover.findViewById(R.id.imageview2);
					// The back image starts on top, and the first flip animates it, because
					// flipCount starts even.
					this. outer.backImage.bringToFront();
					// The cover square is 400 px wider than the screen and centred on it. Example:
					// width 720 gives 1120, adjustX = 360 - 560 = -200 and adjustY = 100 - 560 =
					// -460.
					int coverLayoutWidth = displayWidthPixel + 400;
					String coverInfo = "coverLayoutWidth: " + coverLayoutWidth;
					AbsoluteLayout coverLayout = (AbsoluteLayout) this. outer.userFragment.findFragmentView(R.id.topcover_image);
					coverLayout.setLayoutParams(new FrameLayout.LayoutParams(coverLayoutWidth, coverLayoutWidth));
					int adjustX = (int) (displayWidthPixel/2) - (int)(coverLayoutWidth/2);
					int adjustY = 100 - (int)(coverLayoutWidth/2);
					String adjustInfo = "adjustX/Y: " + adjustX + ", " + adjustY;
					this. outer.backImage.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, adjustX, adjustY ));
					this. outer.frontImage.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, adjustX, adjustY ));
					this. outer.backImage.setBackgroundColor(0x00000000);
					this. outer.frontImage.setBackgroundColor(0x00000000);
				}
			}
		}
		// A slideshow starts only with the cover shown, at least one id, and none already running.
		// Old paths are discarded, then one fetch per id adds its photo path.
		if(this. outer.coverShown == false) {
			this. outer.slideshowRunning = false;
		} else if (this. outer.slideshowRunning && this. outer.photoPaths != null
				&& this. outer.photoPaths.size() == this. outer.diaryIds.size()) {
			// The running slideshow goes on with the rebuilt cover, whose images start empty.
			this. outer.fillCover();
		} else if (!(this. outer.diaryIds == null || this. outer.diaryIds.size() == 0 || this. outer.slideshowRunning == true)) {
			this. outer.slideshowRunning = true;
			if(this. outer.photoPaths != null) {
				this. outer.photoPaths.clear();
				this. outer.photoPaths = null;
			}
			this. outer.photoPaths = new ArrayList();

			for (int i = 0; i < this.outer.diaryIds.size(); i++) {
				Long diaryId = (Long) this.outer.diaryIds.get(i);
				DiaryDao.getInstance().fetchDiary(diaryId, new CalendarFragment$2(this.outer));
			}
		}
	}

	@Override
	public void onSuccess(Object result) {
		applyDiaries((List) result);
		// Marked loaded only if still shown when the fetch succeeds.
		if(outer.active) outer.loaded = true;
	}

	CalendarFragment$1(final CalendarFragment this$0) {
		super();
		outer = this$0;
	}
}
