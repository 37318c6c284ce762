package in.my365.fragment;

import android.os.Handler;

import in.my365.d.Diary;
import in.my365.d.ResultCallback;

/**
 * Collects one photo path per fetched diary. Once the path count equals the id count, it fills
 * both cover images and starts the slideshow thread. A diary with no photo adds no path, so the
 * counts never match and no slideshow starts.
 */
final class CalendarFragment$2 extends ResultCallback {
	final CalendarFragment outer;

	@Override
	public void onSuccess(Object data) {
		Diary diary = (Diary) data;
		if (diary != null) {
			String thumbPath = diary.getPhoto();
			if (thumbPath != null) {
				outer.photoPaths.add(thumbPath);

				if (outer.photoPaths.size() == outer.diaryIds.size()) {
					// Bound to this callback's thread; the slideshow thread posts its flips
					// through it.
					Handler handler = new Handler();
					if(!outer.isResumed()) {
						return;
					}

					outer.fillCover();

					outer.flipCount = 0;
					Thread slideshow = new Thread(new CalendarFragment$3(outer, handler));

					slideshow.start();
				}
			}
		}
	}


	CalendarFragment$2(final CalendarFragment this$0) {
		super();
		outer = this$0;
	}
}
