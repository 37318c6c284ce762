/*
 * Builds one list row per Diary and fills recycled views through a holder kept in the view tag.
 * getView binds the header (avatar, name, relative date), the body (tag image, photo sized from
 * the screen width, text with an optional downloaded font, ad area) and the footer (counts, like
 * and comment buttons, owner menu). It then hands the likers and comments panels to helpers that
 * read the diary's expanded flag. Tap handlers change the Diary model and call
 * notifyDataSetChanged so the next bind redraws from that model. Server changes go through DAO
 * singletons, and their callbacks refresh the host when it is a MyFragment.
 */
package in.my365.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.Comment;
import in.my365.d.Diary;
import in.my365.d.DiaryDao;
import in.my365.d.DiaryFeed;
import in.my365.d.LikeDao;
import in.my365.d.LikeEntry;
import in.my365.d.ResultCallback;
import in.my365.d.Tag;
import in.my365.d.TagDao;
import in.my365.fragment.DiaryFragment;
import in.my365.fragment.MyFragment;
import in.my365.fragment.MyListFragment;
import in.my365.util.AppConfig;
import in.my365.util.AppStorage;
import in.my365.util.FragmentRouter;
import in.my365.util.MyAlertDialog;
import in.my365.util.SingleToast;
import in.my365.util.TagImageLoader;
import in.my365.util.UserSession;
import jp.co.cyberagent.AdCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Renders each Diary as a list row. Rows are recycled, so a DiaryViewHolder is kept in the view
 * tag, and every view that one diary changes must be set again for the next diary.
 */
public final class DiaryAdapter extends AppArrayAdapter implements
		View.OnKeyListener {

	/**
	 * Action ids passed to each ActionItem and matched again in onItemClick; the three values must
	 * stay distinct.
	 */
	private static final int MENU_DIARY_DELETE = 11;
	private static final int MENU_DIARY_RENAME = 12;
	private static final int MENU_DIARY_DATE = 13;

	/**
	 * Used to parse the picked date and to build the day strings that getView compares for the
	 * today and yesterday labels.
	 */
	private static final String DAY_PATTERN = "yyyy-MM-dd";
	
	private Vector entries = new Vector();

	/**
	 * Read on every bind; false until setShowAds is called. It decides whether an ad view is
	 * attached and whether the photo gets its tap handler.
	 */
	private boolean showAds = false;

	/**
	 * context, fragment and inflater, used throughout, are not declared here and come from
	 * AppArrayAdapter.
	 */
	public DiaryAdapter(Context context, int textViewId, Fragment fragment) {
		super(context, textViewId, fragment);
	}

	/**
	 * Queries the tags for the diary's tag id; on null the image stays hidden because getView sets
	 * it GONE first. An empty list still makes the image visible with nothing loaded. Each pass
	 * reuses the single tagImage, so after the loop the picture and click target are those of the
	 * last tag.
	 */
	private void bindTags(DiaryViewHolder holder, final Diary diary) {
		List<Tag> tags = TagDao.getInstance().queryTag(diary.getTagId());
		if (tags != null) {
			holder.tagImage.setVisibility(View.VISIBLE);
			for (final Tag tag : tags) {
				new TagImageLoader(tag.getId(), tag.getThumbnail(),
						holder.tagImage);
				holder.tagImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Link is the base URL, the tag name, "/t/" and the diary's tag id.
						openUrl(AppConfig.baseUrl + tag.getName()
								+ "/t/" + diary.getTagId());
					}
				});
			}
		}
	}

	/**
	 * Fills the fixed set of liker rows from diary.getLikes(); rows beyond the like count are
	 * hidden.
	 */
	private void bindLikers(DiaryViewHolder holder, final Diary diary) {
		// Set on every bind, even when the banner is hidden below.
		holder.likersPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(AppConfig.baseUrl + diary.getUserDisplayName()
						+ "/p/" + diary.getDiaryId() + "/like");
			}
		});

		// Collapsed rows, or rows with no likes, hide the banner and override the VISIBLE that
		// getView set for expanded rows.
		if (diary.isExpanded()) {
			if (diary.getLikes() != null && diary.getLikes().size() != 0) {
				holder.likesBanner.setVisibility(View.VISIBLE);
				RelativeLayout row;
				ImageView thumbnail;
				// Row i shows like i. With 5 child rows and 3 likes, rows 0 to 2 are shown and
				// rows 3 and 4 are GONE. Likes past the row count are not shown.
				for (int i = 0; i < holder.likersPanel.getChildCount(); i++) {
					row = (RelativeLayout) holder.likersPanel.getChildAt(i);
					// Only the first row gets left padding. At density 1.5 the cast gives 1, so
					// the padding is 12 px, not 18.
					if (i == 0) {
						// density is truncated before scaling
						int px = (int) My365Application
								.getDisplayMetrics(context).density * 12;
						row.setPadding(px, 0, 0, 0);
					}

					// The liker's avatar is child 0 of each row.
					thumbnail = (ImageView) row.getChildAt(0);

					if (i >= diary.getLikes().size()) {
						row.setVisibility(View.GONE);
					} else {
						row.setVisibility(View.VISIBLE);
						LikeEntry like = (LikeEntry) diary.getLikes().get(i);

						// No progress bar is passed for liker avatars.
						loadImage(like.getThumbnail(), thumbnail, null);
					}
				}
			} else {
				holder.likesBanner.setVisibility(View.GONE);
			}
		} else {
			holder.likesBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the comment rows from the end of diary.getComments(); panel visibility follows the
	 * same expanded and empty rules as the likers banner.
	 */
	private void bindComments(DiaryViewHolder holder, final Diary diary) {
		if (diary.isExpanded()) {
			if (diary.getComments() == null || diary.getComments().size() == 0) {
				holder.commentsPanel.setVisibility(View.GONE);
			} else {
				holder.commentsPanel.setVisibility(View.VISIBLE);
				for (int i = 0; i < holder.commentsPanel.getChildCount(); i++) {
					// The last child of commentsPanel is an ImageView and all earlier children are
					// RelativeLayouts. The casts below depend on that layout order.
					if (i == holder.commentsPanel.getChildCount() - 1) {
						ImageView comment = (ImageView) holder.commentsPanel
								.getChildAt(i);
						// The trailing image is shown whenever the panel has at least one comment.
						comment.setVisibility(View.VISIBLE);
					} else {
						final RelativeLayout row = (RelativeLayout) holder.commentsPanel
								.getChildAt(i);
						// Every comment row opens the diary's comment page, whichever comment it
						// shows.
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								openUrl(FragmentRouter.getCommentUrl(
										diary.getUserDisplayName(), diary.getDiaryId()));
							}
						});
						// only the newest comments that fit into the panel's rows (all children
						// but the last) are shown
						int firstElement = 0;
						// Example: 4 children give 3 rows. With 5 comments firstElement is 2 and
						// the rows show comments 2, 3 and 4. With 2 comments firstElement stays 0
						// and row 2 is hidden by the check below.
						if (diary.getComments().size() > holder.commentsPanel
								.getChildCount() - 1) {
							firstElement = diary.getComments().size()
									- (holder.commentsPanel.getChildCount() - 1);
						}

						if (firstElement + i >= diary.getComments().size()) {
							row.setVisibility(View.GONE);
						} else {
							row.setVisibility(View.VISIBLE);
							Comment comment = (Comment) diary.getComments().get(
									firstElement + i);

							// Row layout expected here: child 1 is the thumbnail and child 2 is a
							// container whose child 0 holds the screen name at 0 and the body at
							// 1.
							ImageView thumbnail = (ImageView) row
									.getChildAt(1);
							RelativeLayout texts = (RelativeLayout) row
									.getChildAt(2);
							LinearLayout author = (LinearLayout) texts
									.getChildAt(0);
							TextView screenName = (TextView) author
									.getChildAt(0);
							TextView body = (TextView) author.getChildAt(1);

							screenName.setText(comment.getScreenName());
							body.setText(comment.getText());

							loadImage(comment.getThumbnail(), thumbnail, null);
						}
					}
				}
			}
		} else {
			// Collapsed rows never show comments, even if loaded.
			holder.commentsPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a one-line edit dialog prefilled with the diary text. Saving sends the field's text
	 * with the id to DiaryDao.updateText and refreshes a MyFragment host on success. message must
	 * be non-null because its length sets the cursor.
	 */
	public void showRenameDialog(final long id, String message) {
		final EditText input = new EditText(context);
		input.setText(message);
		input.setTextColor(Color.BLACK);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// Places the cursor after the existing text.
		input.setSelection(message.length());
		input.setBackgroundResource(R.drawable.diary_rename_field);
		InputFilter[] filters = new InputFilter[1];
		// Caps edits at 20 characters.
		filters[0] = new InputFilter.LengthFilter(20);
		input.setFilters(filters);
		input.setMaxLines(1);
		// The adapter's onKey hides the keyboard when Enter is pressed in this field.
		input.setOnKeyListener(this);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final MyAlertDialog dialog = new MyAlertDialog(fragment.getActivity(),
				R.style.Theme_AlertDialog);
		dialog.setView(input);
		// The only button; the save runs asynchronously and the list updates only through refresh.
		dialog.setButton(context.getString(R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DiaryDao.getInstance().updateText(id,
								input.getText().toString(), new ResultCallback() {
									@Override
									public void onSuccess(Object result) {
										if (fragment instanceof MyFragment) {
											((MyFragment) fragment)
													.refresh();
										}
									}
								});
					}
				});

		// On focus, asks the dialog window to keep the soft keyboard shown.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		dialog.show();
	}

	/**
	 * Shows a centred black text title with two buttons. The negative label and handler go to
	 * setButton and the positive ones go to setButton2.
	 */
	public void showMessageDialog(String message, String positiveButton,
			String negativeButton,
			final DialogInterface.OnClickListener positiveHandler,
			final DialogInterface.OnClickListener negativeHandler) {
		final MyAlertDialog dialog = new MyAlertDialog(fragment.getActivity(),
				R.style.Theme_AlertDialog);
		TextView title = new TextView(context);
		title.setText(message);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(15f);
		// Width scales from a 480 px base: a 480 px screen gives (480 - 50) * 480 / 480 = 430 px.
		title.setMaxWidth((getScreenWidth() - 50) * getScreenWidth() / 480);
		title.setPadding(10, 0, 10, 0);

		dialog.setCustomTitle(title);
		dialog.setButton(negativeButton, negativeHandler);
		dialog.setButton2(positiveButton, positiveHandler);
		dialog.show();
	}

	/**
	 * Opens a date picker at the diary's current date. A picked day after now is refused with a
	 * toast; any other day goes to DiaryDao.updateDate, and a MyFragment host is refreshed on
	 * success.
	 */
	public void showDatePicker(Date date, final long id) {
		final Calendar today = Calendar.getInstance();
		// Taken when the dialog opens and used as the picker's upper bound.
		final long baseTime = today.getTimeInMillis();
		final Calendar current = Calendar.getInstance();
		current.setTime(date);

		DatePickerDialog dialog = new DatePickerDialog(fragment.getMyActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						// The picker's month is zero-based, so March arrives as 2 and is written
						// as 3; single-digit parts are not zero-padded.
						String dateText = String.valueOf(year) + "-"
								+ String.valueOf(monthOfYear + 1) + "-"
								+ String.valueOf(dayOfMonth);
						Date date = null;
						try {
							date = new SimpleDateFormat(DAY_PATTERN)
									.parse(dateText);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						// The parsed date is midnight of the picked day, so today passes and only
						// later days are refused.
						if (date.after(cal.getTime())) {
							new SingleToast(context, context
									.getString(R.string.diary_no_future_date), true);
						} else {
							DiaryDao.getInstance().updateDate(id, date,
									new ResultCallback() {
										@Override
										public void onSuccess(Object result) {
											if (fragment instanceof MyFragment) {
												((MyFragment) fragment)
														.refresh();
											}
										}
									});
						}
					}
				}, current.get(Calendar.YEAR), current.get(Calendar.MONTH),
				current.get(Calendar.DAY_OF_MONTH));
		// getDatePicker and its bounds exist only from Honeycomb on; on older systems the check in
		// onDateSet is the only limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DatePicker datepicker = dialog.getDatePicker();
			datepicker.setMaxDate(baseTime);
			try {
				// Fixes the earliest selectable day.
				datepicker.setMinDate(new SimpleDateFormat(DAY_PATTERN).parse(
						"2000-01-01").getTime());
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
		}
		dialog.show();
	}

	/**
	 * Takes effect on the next bind; it does not notify the list itself.
	 */
	public void setShowAds(boolean showAds) {
		this.showAds = showAds;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final DiaryViewHolder holder;
		// Each view is looked up only here and cached in the holder for later binds of this row.
		if (view == null) {
			view = inflater.inflate(R.layout.list_row_diary, null);
			holder = new DiaryViewHolder();

			holder.avatar = (ImageView) view.findViewById(R.id.diary_avatar);
			holder.nameLabel = (TextView) view.findViewById(R.id.user_name);
			holder.dateLabel = (TextView) view.findViewById(R.id.diary_date);
			holder.dateBadge = (ImageView) view.findViewById(R.id.diary_date_badge);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.diary_progress);
			holder.photoView = (ImageView) view
					.findViewById(R.id.diary_image);
			holder.unseenMark = (ImageView) view
					.findViewById(R.id.diary_unseen_mark);
			holder.photoFrame = (ImageView) view.findViewById(R.id.diary_image_frame);
			holder.textLabel = (TextView) view.findViewById(R.id.diary_text);
			holder.bigTextLabel = (TextView) view.findViewById(R.id.diary_big_text);
			holder.timeLabel = (TextView) view.findViewById(R.id.diary_time);

			holder.headerLayout = (RelativeLayout) view
					.findViewById(R.id.diary_header);
			holder.photoFrameLayout = (RelativeLayout) view
					.findViewById(R.id.diary_photo_frame);
			holder.countsLayout = (RelativeLayout) view
					.findViewById(R.id.diary_counts);
			holder.adLayout = (RelativeLayout) view
					.findViewById(R.id.diary_ad_area);
			holder.likeButton = (Button) view
					.findViewById(R.id.diary_like_button);
			holder.likeCountLabel = (TextView) view
					.findViewById(R.id.diary_like_count);
			holder.commentButton = (Button) view
					.findViewById(R.id.diary_comment_button);
			holder.commentCountLabel = (TextView) view
					.findViewById(R.id.diary_comment_count);
			holder.likersPanel = (LinearLayout) view
					.findViewById(R.id.diary_likers);
			holder.commentsPanel = (LinearLayout) view
					.findViewById(R.id.diary_comments);
			holder.viewCountLabel = (TextView) view
					.findViewById(R.id.diary_view_count);
			holder.viewsLabel = (TextView) holder.countsLayout
					.findViewById(R.id.diary_views_label);
			holder.likesLabel = (TextView) holder.countsLayout
					.findViewById(R.id.diary_likes_label);
			holder.commentsLabel = (TextView) holder.countsLayout
					.findViewById(R.id.diary_comments_label);

			holder.menuButton = (Button) view.findViewById(R.id.diary_menu_button);
			holder.likesBanner = (RelativeLayout) view
					.findViewById(R.id.diary_likes_banner);
			holder.tagImage = (ImageView) view
					.findViewById(R.id.diary_tag_image);
			holder.adLoadingIcon = (ImageView) view
					.findViewById(R.id.diary_ad_loading);

			view.setTag(holder);
		} else {
			holder = (DiaryViewHolder) view.getTag();
		}
		// The ad view is attached once, to the first bind with ads on: a row first built for a
		// stored read, without ads, gets it when a fresh fetch turns them on.
		if (fragment instanceof DiaryFragment && showAds && holder.adView == null) {
			// When createAdView returns null nothing is added and adView stays null, so a later
			// bind with ads on tries again.
			holder.adView = My365Application
					.createAdView(
							(RelativeLayout) view
									.findViewById(R.id.diary_ad_container), context);
			if (holder.adView != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				RelativeLayout ad = (RelativeLayout) view
						.findViewById(R.id.diary_ad_container);
				ad.addView(holder.adView, params);
			}
		}

		final Diary diary = (Diary) getItem(position);
		if (diary == null)
			return null;

		// bind header

		loadImage(diary.getUserAvatar(),
				holder.avatar, holder.progressBar);
		// Bold is set on every bind along with the text.
		holder.nameLabel.setText(diary.getUserDisplayName());
		holder.nameLabel.setTypeface(Typeface.DEFAULT_BOLD);

		// The header opens the author's page built from the display name.
		holder.headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(FragmentRouter.buildUrl(diary.getUserDisplayName()));
			}
		});

		// Yesterday is now minus 24 hours. Both days are formatted with DAY_PATTERN and compared
		// as strings with the diary's date in the same pattern.
		final String displayYesterday = new SimpleDateFormat(DAY_PATTERN)
				.format(new Date(new Date().getTime() - 24 * 60 * 60 * 1000));
		final String displayToday = new SimpleDateFormat(DAY_PATTERN)
				.format(new Date());

		final String displayDate = diary.formatDate(DAY_PATTERN);
		if (displayToday.equals(displayDate)) {
			holder.dateBadge.setBackgroundResource(R.drawable.diary_badge_today);
			holder.dateLabel.setText(context
					.getString(R.string.today));
		} else if (displayYesterday.equals(displayDate)) {
			holder.dateBadge.setBackgroundResource(R.drawable.diary_badge_day);
			holder.dateLabel.setText(context
					.getString(R.string.yesterday));
		} else {
			// Older diaries get the plain badge and a date in the resource's format.
			holder.dateBadge.setBackgroundResource(R.drawable.diary_badge_day);
			holder.dateLabel.setText(diary
					.formatDate(context.getString(R.string.format_diary_date)));
		}

		// bind body

		holder.tagImage.setVisibility(View.GONE);
		// tagImage is hidden just before, so a recycled row whose diary has no tags does not keep
		// the previous tag.
		bindTags(holder, diary);

		// Falls back to the thumbnail when there is no full photo.
		String imageUrl = diary.getPhoto();
		if (imageUrl == null) {
			imageUrl = diary.getThumbnail();
		}

		final DisplayMetrics metrics = My365Application
				.getDisplayMetrics(context);
		// Margins in dp converted to pixels: at density 2, px is 24, py is 12 and qy is 14.
		final int px = (int) (12 * metrics.density);
		final int py = (int) (6 * metrics.density);
		final int qy = (int) (7 * metrics.density);
		// A collapsed row is a quarter of the screen width high. An expanded row
		// becomes square.
		int frameHeight = getScreenWidth() / 4;

		if (diary.isExpanded()) {
			frameHeight = getScreenWidth();
		}

		// Example on a 480 px screen at density 1.5: px 18 and py 9 give a width of 480 - 18 - 18
		// = 444. The collapsed height is 120 - 36 = 84, and the expanded height is also 444.
		loadImageSized(imageUrl, holder.photoView, holder.progressBar,
				getScreenWidth() - px - py * 2, frameHeight - px - py * 2);

		holder.unseenMark.setImageResource(R.drawable.diary_unseen);
		// The unseen mark shows until the diary has a footprint.
		holder.unseenMark.setVisibility(diary.isFootprint() ? View.GONE
				: View.VISIBLE);

		// Expanded rows show the likes, comments and ad areas here; bindLikers and bindComments,
		// called last, may hide the first two again.
		if (diary.isExpanded()) {
			holder.likesBanner.setVisibility(View.VISIBLE);
			holder.commentsPanel.setVisibility(View.VISIBLE);
			holder.adLayout.setVisibility(View.VISIBLE);

			holder.textLabel.setVisibility(View.INVISIBLE);
			holder.countsLayout.setVisibility(View.INVISIBLE);

			// Expanded rows drop the overlay image and swap the frame background. Collapsed rows
			// set the overlay, negative padding and a centre crop.
			holder.photoFrame.setImageDrawable(null);
			holder.photoFrame.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.diary_frame_expanded));
		} else {
			holder.likesBanner.setVisibility(View.GONE);
			holder.commentsPanel.setVisibility(View.GONE);
			holder.adLayout.setVisibility(View.GONE);

			holder.textLabel.setVisibility(View.VISIBLE);
			holder.countsLayout.setVisibility(View.VISIBLE);

			holder.photoFrame.setImageResource(R.drawable.diary_frame_image);
			holder.photoFrame.setPadding(-px, -px, -px, qy);
			holder.photoFrame.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.diary_frame_collapsed));
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// The photo plus its py margins on both sides equals the frame size set below: 444 + 2 * 9
		// = 462 = 480 - 18.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getScreenWidth() - px - py * 2, frameHeight - px - py * 2);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(py, py, py, py);
		holder.photoFrameLayout.updateViewLayout(holder.photoView, params);

		params = new RelativeLayout.LayoutParams(getScreenWidth() - px,
				frameHeight - px);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		holder.photoFrameLayout.updateViewLayout(holder.photoFrame, params);

		// Creation time in the resource's time format.
		final String time = diary.formatCreated(context
				.getString(R.string.format_diary_time));
		holder.timeLabel.setText(time);
		holder.timeLabel.setTextColor(Color.DKGRAY);

		// Font file looked up in the app storage directory.
		final String ttfName = AppStorage.getDirPath("") + "HuiFont29.ttf";
		boolean fontSetUp = false;

		// the custom font is used only when it has been downloaded
		if (diary.isJapanese() && new File(ttfName).exists()) {
			try {
				holder.bigTextLabel.setTypeface(Typeface.createFromFile(ttfName));
				fontSetUp = true;

				// Size follows text length: up to 12 characters gives 20, 13 to 17 gives 16, and
				// 18 or more gives 13.
				if (diary.getText().length() > 12
						&& diary.getText().length() < 18) {
					holder.bigTextLabel.setTextSize(16f);
				} else {
					if (diary.getText().length() >= 18) {
						holder.bigTextLabel.setTextSize(13f);
					} else {
						holder.bigTextLabel.setTextSize(20f);
					}
				}
			} catch (Exception e) {
				// Any failure loading the font or sizing falls back to the default face.
				fontSetUp = false;
			}
		}

		// Also resets a recycled row that last showed the custom font.
		if (!fontSetUp) {
			holder.bigTextLabel.setTypeface(Typeface.DEFAULT_BOLD);
			holder.bigTextLabel.setTextSize(18f);
		}

		holder.textLabel.setText(diary.getText());
		holder.bigTextLabel.setText(diary.getText());

		// A row that createAdView gave no ad view binds as one without ads.
		if (fragment instanceof DiaryFragment && showAds && holder.adView != null) {
			// The loading icon stays until a callback hides it.
			holder.adLoadingIcon.setVisibility(View.VISIBLE);
			// The ad slot id comes from a string resource.
			holder.adView.setSid(fragment.getString(R.string.diary_ad_sid));
			holder.adView.setCallback(new AdCallback() {
				@Override
				public void didReceiveAd() {
					holder.adLoadingIcon.setVisibility(View.INVISIBLE);
				}

				@Override
				public void didFailToReceiveAdWithError() {
					holder.adView.stopRotation();
					holder.adLoadingIcon.setVisibility(View.GONE);
				}

				@Override
				public void didReceiveEmptyAd() {
					holder.adView.stopRotation();
					holder.adLoadingIcon.setVisibility(View.GONE);
				}
			});

			// A fresh ad is requested on every bind of the row.
			holder.adView.requestFreshAd();
		} else {
			holder.adLoadingIcon.setVisibility(View.GONE);
			// Tapping the image toggles the expanded state and reports it to
			// DiaryFeed. A footprint is added and counted only when the tap expands the row.
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The new state is mirrored into DiaryFeed under the diary id.
					diary.setExpanded(!diary.isExpanded());
					DiaryFeed.getInstance().setExpanded(diary.getDiaryId(),
							diary.isExpanded());

					// Set on every tap, so the unseen mark stays off after collapsing too.
					diary.setFootprint(true);
					// The list is redrawn on the UI thread so the row switches layout.
					fragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DiaryAdapter.this.notifyDataSetChanged();
						}
					});

					if (diary.isExpanded()) {
						holder.unseenMark.setVisibility(View.GONE);
						DiaryDao.getInstance().addFootprint(
								diary.getDiaryId(), new ResultCallback() {
									@Override
									public void onComplete() {
										// The count is raised locally on completion rather than
										// read back. This holder's labels are set directly, and
										// the list is redrawn.
										diary.setFootprintCount(diary
												.getFootprintCountValue() + 1);
										holder.viewCountLabel.setText(Integer
												.toString(diary
														.getFootprintCountValue()));
										holder.viewsLabel.setText(diary.getFootprintCountValue()+" Views  ");
										DiaryAdapter.this.notifyDataSetChanged();
									}
								});
					}

					// Passes the diary's adapter position plus one to the list.
					if (fragment instanceof MyListFragment) {
						ListView listView = ((MyListFragment) fragment).getListView();
						if (listView != null) {
							listView.setSelectionFromTop(getPosition(diary) + 1,
									0);
						}
					}
				}
			});
		}

		// bind footer

		holder.viewsLabel.setTypeface(Typeface.DEFAULT_BOLD);
		holder.likeButton.setTypeface(Typeface.DEFAULT_BOLD);
		holder.commentButton.setTypeface(Typeface.DEFAULT_BOLD);

		// All count labels are rewritten on each bind from the model.
		holder.viewCountLabel.setText(Integer.toString(diary
				.getFootprintCountValue()));
		holder.viewsLabel.setText(diary.getFootprintCountValue()+" Views  ");
		holder.likesLabel.setText(Integer.toString(diary.getLikeCountValue()));
		holder.commentsLabel.setText(Integer.toString(diary
				.getCommentCountValue()));

		holder.likeCountLabel
				.setText(Integer.toString(diary.getLikeCountValue()));
		holder.commentCountLabel.setText(Integer.toString(diary
				.getCommentCountValue()));

		// The button background reflects the model's like flag.
		if (diary.isLike()) {
			holder.likeButton.setBackgroundResource(R.drawable.diary_like_on);
		} else {
			holder.likeButton.setBackgroundResource(R.drawable.diary_like_off);
		}

		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The model is flipped and redrawn before the server call; like or unlike is
				// chosen by the new flag, and the host refreshes once the call completes.
				diary.setLike(!diary.isLike());
				DiaryAdapter.this.notifyDataSetChanged();

				ResultCallback callback = new ResultCallback() {
					@Override
					public void onComplete() {
						if (fragment instanceof MyFragment) {
							((MyFragment) fragment).refresh();
						}
					}
				};

				if (diary.isLike()) {
					LikeDao.getInstance().like(diary.getDiaryId(), callback);
				} else {
					LikeDao.getInstance().unlike(diary.getDiaryId(), callback);
				}
			}
		});

		// Opens the same comment page as a comment row.
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openUrl(FragmentRouter.getCommentUrl(diary.getUserDisplayName(),
						diary.getDiaryId()));
			}
		});

		// the menu is only offered on the current user's own diaries
		if (diary.getUserId() == UserSession.getInstance().getUserId()) {
			holder.menuButton.setVisibility(View.VISIBLE);
		} else {
			holder.menuButton.setVisibility(View.GONE);
		}

		// The three actions and their popup are built again on every bind and capture this row's
		// diary.
		net.londatiga.android.ActionItem actionDelete = new net.londatiga.android.ActionItem(MENU_DIARY_DELETE,
				context.getString(R.string.diary_menu_delete), context.getResources()
				.getDrawable(R.drawable.diary_menu_delete));
		net.londatiga.android.ActionItem actionRename = new net.londatiga.android.ActionItem(MENU_DIARY_RENAME,
				context.getString(R.string.diary_menu_rename), context
				.getResources().getDrawable(R.drawable.diary_menu_rename));
		net.londatiga.android.ActionItem actionDate = new net.londatiga.android.ActionItem(MENU_DIARY_DATE,
				context.getString(R.string.diary_menu_date), context
				.getResources().getDrawable(R.drawable.diary_menu_date));

		final net.londatiga.android.QuickAction menu = new net.londatiga.android.QuickAction(context);
		menu.addActionItem(actionDelete);
		menu.addActionItem(actionRename);
		menu.addActionItem(actionDate);
		// Dispatches on the action id given to each ActionItem.
		menu.setOnActionItemClickListener(new net.londatiga.android.QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int id) {
				if (id == MENU_DIARY_DELETE) {
					// Deletion goes ahead only from the confirm dialog's positive button; the
					// cancel handler does nothing.
					showMessageDialog(
							context.getString(R.string.diary_delete_confirm),
							context.getString(R.string.delete),
							context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									DiaryDao.getInstance().removeDiary(
											diary.getDiaryId(),
											new ResultCallback() {
												@Override
												public void onSuccess(
														Object result) {
													if (fragment instanceof MyFragment) {
														((MyFragment) fragment)
																.refresh();
													}
												}
											});
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				} else if (id == MENU_DIARY_RENAME) {
					// Prefills the rename field with the current text.
					showRenameDialog(diary.getDiaryId(), diary.getText());
				} else if (id == MENU_DIARY_DATE) {
					// Opens the picker at the diary's current date.
					showDatePicker(diary.getDate(), diary.getDiaryId());
				}
			}
		});

		// The popup is anchored to the tapped menu button.
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.show(v);
			}
		});

		// Called last because they may override the visibility the expanded branch set above.
		bindLikers(holder, diary);
		bindComments(holder, diary);

		return view;
	}

	/**
	 * On Enter key down, hides the soft keyboard and consumes the key so the rename field takes no
	 * newline. Every other key and action returns false and passes on.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
