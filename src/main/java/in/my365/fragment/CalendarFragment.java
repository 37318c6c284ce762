/*
 * Shows one month of a user's diaries as a four-column grid and, above it, a cover slideshow built
 * from those diaries' photos. load asks CalendarCache for the month and passes a MonthCallback,
 * which refills the adapter, resizes the grid and the user pager, and collects diary ids. When the
 * cover is shown, onComplete rebuilds the cover views and fetches each diary through DiaryDao, and
 * SlideshowPhotoCallback gathers the photo paths. Once every id has a path, a background
 * SlideshowLoop posts a SlideshowFlip to a Handler about every seven seconds. The volatile flags
 * active and slideshowRunning are shared between the lifecycle callbacks and that thread, and
 * clearing slideshowRunning ends the loop.
 */
package in.my365.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.my365.My365Application;
import in.my365.R;
import in.my365.adapter.CalendarGridAdapter;
import in.my365.activity.MyActivity;
import in.my365.b.AnimationCallback;
import in.my365.b.AnimationSequence;
import in.my365.b.AnimationStep;
import in.my365.c.Reloadable;
import in.my365.d.CalendarCache;
import in.my365.d.Diary;
import in.my365.d.DiaryDao;
import in.my365.d.ResultCallback;
import in.my365.util.BitmapRecycler;
import in.my365.util.DateFormatter;
import in.my365.util.ImageLoadTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class CalendarFragment extends MyGridFragment implements Reloadable {
	CalendarGridAdapter adapter = null;
	/**
	 * Counts flips; its parity picks the image that SlideshowFlip animates next, so the two cover
	 * images take turns.
	 */
	int flipCount;
	UserFragment userFragment = null;
	private Date month = null;
	/**
	 * Set by onShow and cleared by onHide. Callbacks and the slideshow read it to skip work for a
	 * month that is not on screen.
	 */
	volatile boolean active = false;
	boolean loaded = false;
	/**
	 * Ids of the shown month's diaries whose id is not 0. Filled only while active and with a
	 * known user.
	 */
	ArrayList diaryIds = null;
	/**
	 * Photo paths gathered by SlideshowPhotoCallback. Its size is compared with diaryIds to tell
	 * when every photo has arrived.
	 */
	ArrayList photoPaths = null;
	ImageView frontImage = null;
	ImageView backImage = null;
	/**
	 * Read by the SlideshowLoop thread, so a write here on the UI thread ends the loop within
	 * about one pause.
	 */
	volatile boolean slideshowRunning = false;

	public volatile boolean	coverShown	= false;

	public CalendarFragment () {
		this.layoutId = R.layout.calendar_grid;
		this.menuId = R.menu.menu_plain;
		this.gridRefreshEnabled = false;
	}

	public CalendarFragment (Date month) {
		this.layoutId = R.layout.calendar_grid;
		this.menuId = R.menu.menu_plain;
		this.month = month;
		this.gridRefreshEnabled = false;
	}

	/**
	 * Holds the fragment's monitor because wait needs it. Blocks the calling thread for up to a
	 * second, and an interrupt only ends the pause early.
	 */
	final synchronized void pauseBriefly() {
		try {
			wait(1000);
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Loads a random photo of the month into each cover image.
	 */
	final void fillCover() {
		Random random = new Random();
		int first = random.nextInt(photoPaths.size());
		ImageLoadTask.load(getActivity(), (String) photoPaths.get(first),
			frontImage, null);
		int second = random.nextInt(photoPaths.size());
		ImageLoadTask.load(getActivity(), (String) photoPaths.get(second),
			backImage, null);
	}

	public final void setUserFragment(UserFragment fragment) {
		userFragment = fragment;
	}

	@Override
	public final void load() {
		if(adapter != null && userFragment != null) {
			ResultCallback callback = new MonthCallback(this);

			// With a known user and a shown month, fetchMonth fetches by user id; otherwise
			// loadMonth loads the month with no user id.
			if(active && userFragment.getUser() != null) {
				CalendarCache.getInstance().fetchMonth(userFragment.getUser().getIdValue(), month, callback);
			} else {
				CalendarCache.getInstance().loadMonth(month, callback);
			}
		}
	}

	public final void resizeGrid() {
		if(adapter != null) {
			int height = 0;
			if(getMyActivity() != null) {
				int screenWidth = My365Application.getDisplayMetrics(getMyActivity()).widthPixels;
				int numColums = 4;
				int columWidth = screenWidth / numColums;
				// Square cells: rows times column width. Example: width 1080 and 30 entries give
				// columns 270 wide and (29/4)+1 = 8 rows, so 2160. With 0 entries, -1/4 truncates
				// to 0 and one row is kept. Without an activity the height stays 0.
				height = ((adapter.getCount() - 1) / numColums + 1) * columWidth;
			}
			if(getGridView() != null) {
				ViewGroup.LayoutParams p = getGridView().getLayoutParams();
				p.height = height;
				getGridView().setLayoutParams(p);

				// The user pager gets the same height so it wraps the whole grid.
				ViewPager userViewPager = userFragment.getPager();
				ViewGroup.LayoutParams q = userViewPager.getLayoutParams();
				q.height = height;
				userViewPager.setLayoutParams(q);
			}
		}
	}

	public final UserFragment getUserFragment() {
		return userFragment;
	}

	/**
	 * 
	 * @return activity of the user fragment or null if user fragment is not set.
	 */
	@Override
	public final MyActivity getMyActivity() {
		return (userFragment == null) ? null : userFragment.getMyActivity();
	}

	public final boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only year and month survive the "yyyy-MM" round trip with onSaveInstanceState, in the
		// default time zone.
		if(savedInstanceState != null) {
			month = DateFormatter.parseDateInZone(TimeZone.getDefault(), "yyyy-MM",
				savedInstanceState.getString("month"));
		}
	}

	@Override
	public void onPause() {
		// Stopping the slideshow flag here and in onStop ends the background loop when the screen
		// is left.
		slideshowRunning = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.c.a_2.a().a("calendar");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("month", DateFormatter.formatDateInZone(TimeZone.getDefault(), "yyyy-MM", month));
	}

	@Override
	public void onStart() {
		super.onStart();

		GridView grid = getGridView();
		// Without a grid view, initGridView runs and no adapter is made on this start. A later
		// start with a grid and an activity creates it once.
		if(grid == null) {
			initGridView();
		} else {
			grid.setFocusable(false);

			if(adapter == null && getMyActivity() != null) {
				adapter = new CalendarGridAdapter(getAppContext(), grid, this);
				setAdapter(adapter);
			}
		}
	}

	@Override
	public void onStop() {
		slideshowRunning = false;
		super.onStop();
	}

	public final void onShow() {
		active = true;
		refresh();
	}

	/**
	 * Clearing loaded makes the month count as not loaded when shown again.
	 */
	public final void onHide() {
		active = false;
		loaded = false;
		slideshowRunning = false;
	}

	@Override
	public final void reload() {
		// Only a shown month drops its cached entry and fetches again; otherwise the spinner is
		// just hidden.
		if(active == false) {
			hideLoading();
		} else {
			CalendarCache.getInstance().invalidateMonth(userFragment.getUserId(), month);
			load();
		}
	}

	static final class MonthCallback extends ResultCallback {
		final CalendarFragment outer;

		private void applyDiaries(List diaries) {
			if(outer.adapter != null) {
				outer.adapter.clearItemIds();
				// Removes from the last index down so the indices still to visit stay valid.
				for(int i = outer.adapter.getCount() - 1; i >= 0; i--) {
					outer.adapter.remove((Diary) outer.adapter.getItem(i));
				}
				// Locks the list while adding, so any code that also locks on it can't change it
				// mid-iteration.
				synchronized(diaries) {
					for (Iterator it = diaries.iterator(); it.hasNext();) {
						Diary diary = (Diary) it.next();
						outer.adapter.addEntry(diary);
					}
				}
				outer.resizeGrid();

				if(outer.active && outer.userFragment.getUser() != null) {
					outer.diaryIds = new ArrayList();
					for (Iterator it = diaries.iterator(); it.hasNext();) {
						Diary diary = (Diary) it.next();
						// Id 0 entries are left out, so they are never fetched for the slideshow.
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

		@Override
		public void onComplete() {
			outer.setContentShown(true);
			outer.hideLoading();
			// Content and spinner are settled first; the cover and slideshow are rebuilt only for
			// a shown month.
			if(outer.active == false) return;
			{
				this.outer.coverShown = CalendarCache.getInstance().hasSlideshow(outer.userFragment.getUserId());
				final boolean showCover = this. outer.coverShown;
				if(this. outer.frontImage != null) {
					BitmapRecycler.recycle(this. outer.frontImage);
					this. outer.frontImage = null;
				}
				if(this. outer.backImage != null) {
					BitmapRecycler.recycle(this. outer.backImage);
					this. outer.backImage = null;
				}

				int layoutHeight;
				int coverLayoutId;
				// A shown cover gets a fixed 200-pixel wrapper; a hidden one gets the alternate
				// layout, wrapped to its content.
				if(showCover) {
					layoutHeight = 200;
					coverLayoutId = R.layout.grid_calendar_top_cover;
				} else {
					layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
					coverLayoutId = R.layout.grid_calendar_top_cover_hidden;
				}
				// The old cover views are replaced: the wrapper is emptied before the new cover is
				// added and bound to the user views.
				if(this. outer.userFragment != null && this. outer.userFragment.getView() != null) {
					RelativeLayout layout = (RelativeLayout)this. outer.userFragment.getView().findViewById(R.id.home_calendar_cover_wrapper);
					LayoutInflater inflater = (LayoutInflater) this. outer.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View topCover = inflater.inflate(coverLayoutId, null);
					LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
					wrapperParams.height = layoutHeight;
					wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layout.setLayoutParams(wrapperParams);
					layout.removeAllViews();
					layout.addView(topCover);
					this. outer.userFragment.bindUserViews(showCover, layout);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topCover.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					topCover.setLayoutParams(params);
					int displayWidthPixel = My365Application.getDisplayMetrics(this. outer.getAppContext()).widthPixels;
					if(showCover) {
						this. outer.frontImage = (ImageView) topCover.findViewById(R.id.imageview1);
						this. outer.backImage = (ImageView) topCover.findViewById(R.id.imageview2);
						this. outer.backImage.bringToFront();
						// The image box is a square 400 pixels wider than the screen, leaving room
						// for the random slide offsets.
						int coverLayoutWidth = displayWidthPixel + 400;
						AbsoluteLayout coverLayout = (AbsoluteLayout) this. outer.userFragment.findFragmentView(R.id.topcover_image);
						coverLayout.setLayoutParams(new FrameLayout.LayoutParams(coverLayoutWidth, coverLayoutWidth));
						// Centres the box on the screen and on y = 100, the middle of the
						// 200-pixel wrapper. Example: width 1080 gives a 1480 box, adjustX 540 -
						// 740 = -200 and adjustY 100 - 740 = -640.
						int adjustX = (displayWidthPixel/2) - (coverLayoutWidth/2);
						int adjustY = 100 - (coverLayoutWidth/2);
						this. outer.backImage.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, adjustX, adjustY ));
						this. outer.frontImage.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, adjustX, adjustY ));
						this. outer.backImage.setBackgroundColor(Color.TRANSPARENT);
						this. outer.frontImage.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
			if(this. outer.coverShown == false) {
				this. outer.slideshowRunning = false;
			} else if (this. outer.slideshowRunning && this. outer.photoPaths != null
					&& this. outer.photoPaths.size() == this. outer.diaryIds.size()) {
				// The running slideshow goes on with the rebuilt cover, whose images start empty.
				this. outer.fillCover();
			} else if (!(this. outer.diaryIds == null || this. outer.diaryIds.size() == 0 || this. outer.slideshowRunning == true)) {
				// Starts a new run: photoPaths is replaced, and each diary is fetched again so its
				// photo can be collected.
				this. outer.slideshowRunning = true;
				if(this. outer.photoPaths != null) {
					this. outer.photoPaths.clear();
					this. outer.photoPaths = null;
				}
				this. outer.photoPaths = new ArrayList();

				for (int i = 0; i < this.outer.diaryIds.size(); i++) {
					Long diaryId = (Long) this.outer.diaryIds.get(i);
					DiaryDao.getInstance().fetchDiary(diaryId, new SlideshowPhotoCallback(this.outer));
				}
			}
		}

		@Override
		public void onSuccess(Object result) {
			applyDiaries((List) result);
			if(outer.active) outer.loaded = true;
		}

		MonthCallback(final CalendarFragment fragment) {
			super();
			outer = fragment;
		}
	}

	/**
	 * Collects one photo path per fetched diary. The slideshow starts only when the count reaches
	 * diaryIds.size(), so a diary with no photo keeps it from starting.
	 */
	static final class SlideshowPhotoCallback extends ResultCallback {
		final CalendarFragment outer;

		@Override
		public void onSuccess(Object data) {
			Diary diary = (Diary) data;
			if (diary != null) {
				String photoPath = diary.getPhoto();
				if (photoPath != null) {
					outer.photoPaths.add(photoPath);

					if (outer.photoPaths.size() == outer.diaryIds.size()) {
						// The Handler is bound to the looper of the thread running this callback,
						// and each SlideshowFlip runs on that thread.
						Handler handler = new Handler();
						// A paused screen starts no slideshow thread, though slideshowRunning is
						// left as it was.
						if(!outer.isResumed()) {
							return;
						}

						outer.fillCover();

						outer.flipCount = 0;
						Thread slideshow = new Thread(new SlideshowLoop(outer, handler));

						slideshow.start();
					}
				}
			}
		}


		SlideshowPhotoCallback(final CalendarFragment fragment) {
			super();
			outer = fragment;
		}
	}

	/**
	 * Background loop: one flip is posted, then up to seven one-second pauses, checking the flag
	 * before each. The loop ends once slideshowRunning is false.
	 */
	static final class SlideshowLoop implements Runnable {
		final CalendarFragment outer;
		private final Handler handler;

		@Override
		public void run() {
			while (true) {
				// enqueue a message to UI thread
				handler.post(new SlideshowFlip(this));

				try {
					// wait up to seven seconds before the next flip, stopping early when the slideshow ends
					int j = 0;
					while (j < 7) {
						if (outer.slideshowRunning == false) {
							break;
						}
						outer.pauseBriefly();
						j++;
					}
				} catch (Exception ignored) { }

				if (this.outer.slideshowRunning == false) {
					break;
				}
			}
		}


		SlideshowLoop(final CalendarFragment fragment, final Handler handler) {
			super();
			outer = fragment;
			this.handler = handler;
		}
	}

	static final class SlideshowFlip implements Runnable {
		final SlideshowLoop outer;

		@Override
		public void run()
		{
			// random offsets of 100 to 199 pixels in either direction
			Random random = new Random();
			int left = random.nextInt(200);
			int right = random.nextInt(200);
			if (left < 100) left = left - 200;
			if (right < 100) right = right - 200;

			// Even counts move the back image, odd counts the front, then the counter advances.
			final ImageView imageView = (outer.outer.flipCount % 2 == 0) ? outer.outer.backImage
				: outer.outer.frontImage;
			AnimationStep showStep = new AnimationStep();
			showStep.views = new View[] { imageView };
			// Each slide with its fade lasts 9000 ms, which is longer than the roughly
			// seven-second posting interval.
			AnimationStep slideStep = new CoverSlideStep(outer.outer, left, right);
			slideStep.startDelay = 0;
			slideStep.duration = 9000;
			slideStep.endDelay = 0;
			AnimationSequence sequence = new AnimationSequence(outer.outer.getActivity())
				.addSteps(new AnimationStep[] { showStep, slideStep })
				.setCallback(new SlideshowSequenceCallback(outer.outer));
			// Incremented before start, so the next post picks the other image even if this
			// sequence is still running.
			outer.outer.flipCount++;
			sequence.start();
		}


		SlideshowFlip(final SlideshowLoop loop) {
			super();
			outer = loop;
		}
	}

	/**
	 * Slides one cover image by a fixed pixel offset while fading it out, then loads a new random
	 * photo into it behind the other image.
	 */
	static final class CoverSlideStep extends AnimationStep {
		final CalendarFragment outer;
		private final int deltaX;
		private final int deltaY;

		@Override
		protected Animation createAnimation() {
			Animation translationAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, deltaX, TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, deltaY);
			translationAnimation.setInterpolator(new LinearInterpolator());

			Animation fadeoutAnimation = new AlphaAnimation(1.0f, 0f);
			// AccelerateInterpolator(10) follows t^20, so alpha stays near 1 most of the run: at
			// 90% of the 9 s it is still about 0.88, and it falls to 0 only in the last second.
			fadeoutAnimation.setInterpolator(new AccelerateInterpolator(10.0f));

			// false lets each child keep its own interpolator: linear for the slide, accelerating
			// for the fade.
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(translationAnimation);
			set.addAnimation(fadeoutAnimation);

			return set;
		}

		@Override
		protected void onViewFinished(View imageView) {
			// The finished view's bitmap is recycled before anything else, even when the view no
			// longer belongs to the cover.
			BitmapRecycler.recycle((ImageView) imageView);
			// A calendar reload since this step started rebuilt or hid the cover: the view has left it.
			if (imageView != outer.frontImage && imageView != outer.backImage) {
				return;
			}

			Random r = new Random();
			r.nextInt(outer.photoPaths.size());
			int rndIndex = r.nextInt(outer.photoPaths.size());
			// The other image is raised so the finished view, about to receive a new photo, sits
			// behind it.
			if (imageView == outer.frontImage) {
				outer.backImage.bringToFront();
			} else {
				outer.frontImage.bringToFront();
			}

			ImageLoadTask.load(outer.getAppContext(), (String) outer.photoPaths.get(rndIndex), (ImageView) imageView, null);
		}


		CoverSlideStep(final CalendarFragment fragment, final int deltaX, final int deltaY) {
			super();

			outer = fragment;

			this.deltaX = deltaX;

			this.deltaY = deltaY;
		}
	}

	static final class SlideshowSequenceCallback extends AnimationCallback {
		final CalendarFragment outer;

			SlideshowSequenceCallback(final CalendarFragment fragment) {
				super();
				outer = fragment;
			}
	}
}
