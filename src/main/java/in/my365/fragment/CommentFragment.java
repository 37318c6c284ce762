/*
 * Shows a diary's comments and a form to post one. Comments are fetched through CommentDao into a
 * CommentAdapter, and reload and a successful post both drop the diary's cached comments first.
 * The form's views are gathered once in onCreateView into a CommentFormHolder, which is shared by
 * the listeners and callbacks. The sending flag and the disabled send button block a second post
 * until PostCallback.onComplete re-arms them. The user's thumbnail comes from a local file once
 * "user_local_icon" is set; before that it is fetched over the API on a background thread and
 * stored.
 */
package in.my365.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MyActivity;
import in.my365.adapter.CommentAdapter;
import in.my365.c.Reloadable;
import in.my365.d.Comment;
import in.my365.d.CommentDao;
import in.my365.d.ResultCallback;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.util.AppStorage;
import in.my365.util.BitmapRecycler;
import in.my365.util.SingleToast;
import in.my365.util.UserSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the comments of a diary and lets the user post a new one.
 */
public class CommentFragment extends MyListFragment implements Reloadable {
	CommentAdapter commentAdapter = null;
	/**
	 * Set by sendComment and cleared on an empty comment or in PostCallback.onComplete.
	 * SendClickListener ignores taps while it is true.
	 */
	boolean sending = false;
	private EditText commentInput = null;
	long diaryId = 0;

	public CommentFragment () {
		this.layoutId = R.layout.comment_fragment;
		this.menuId = R.menu.menu_comment;
		listRefreshEnabled = false;
	}

	public final void sendComment(final CommentFormHolder holder){
		sending = true;
		holder.sendButton.setEnabled(false);
		holder.remainingLabel.setVisibility(View.GONE);

		String comment = holder.commentInput.getText().toString();
		// collapse repeated newlines and skip empty comments
		comment = comment.replaceAll("\n+","\n");
		// Example: "a\n\n\nb" becomes "a\nb" and is posted. Only "" and a lone "\n" are skipped,
		// so text made only of spaces still goes out.
		if(comment.length() == 0 || comment.compareTo("\n") == 0){
			holder.sendButton.setEnabled(true);
			sending = false;
			return;
		}			

		ResultCallback callback = new PostCallback(this, holder);

		CommentDao.getInstance().postComment(diaryId,comment,callback);
	}

	@Override
	public final void load() {
		CommentDao.getInstance().fetchComments(diaryId, new CommentsCallback(this));
	}

	public final EditText getCommentInput() {
		return commentInput;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment needs a "diaryId" long in its arguments.
		diaryId = getArguments().getLong("diaryId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		final CommentFormHolder holder = new CommentFormHolder();
		holder.thumbnail = (ImageView) view.findViewById(R.id.thumb_nail);
		holder.commentInput = (EditText) view.findViewById(R.id.comment_input);		
		holder.remainingLabel = (TextView) view.findViewById(R.id.time_label);
		holder.sendButton = (Button) view.findViewById(R.id.send_btn);

		// bind user pic
		if(!My365Application.prefStore.getBoolean("user_local_icon", false)) {
			// Until a thumbnail has been stored, the user is fetched by screen name so its
			// thumbnail URL can be downloaded.
			getApiClient().getUserByScreenName(UserSession.getInstance().getScreenName(), new OwnUserCallback(this, holder));
		} else {
			try {
				// A missing or unreadable file leaves the thumbnail empty.
				InputStream in = new FileInputStream(AppStorage.getFile("icon", "user_thumbnail.jpg"));
				holder.thumbnail.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				holder.thumbnail.setImageBitmap(null);
			}
		}

		holder.commentInput.setOnClickListener(new InputClickListener(this, holder));

		holder.commentInput.addTextChangedListener(new RemainingCountWatcher(this, holder));

		commentInput = holder.commentInput;

		holder.remainingLabel.setVisibility(View.GONE);
		holder.sendButton.setOnClickListener(new SendClickListener(this, holder));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button scrolls the list back to its first item and the event is consumed.
			case android.R.id.home:
				if(getListView() != null) {
					getListView().setSelectionFromTop(0,
						getListView().getFirstVisiblePosition());
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getMyActivity() != null) {
			getMyActivity().setActionBarTitle("press");
		}
		// Content stays hidden until CommentsCallback.onComplete shows it.
		setContentShown(false);
		com.c.a_2.a().a("comment");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Created once and reused, so a restarted fragment keeps its loaded comments.
		if(commentAdapter == null) {
			commentAdapter = new CommentAdapter(getAppContext(), this);
		}
		setAdapter(commentAdapter);
	}

	@Override
	public final void reload() {
		// Drops the cached comments so the following load fetches them again.
		CommentDao.getInstance().removeCommentsOfDiary(diaryId);
		load();
	}

	/**
	 * onResult and onSuccess both replace the whole list, so a second delivery for the same load
	 * does not duplicate rows.
	 */
	static final class CommentsCallback extends ResultCallback {
		final CommentFragment outer;
		private void applyComments(List comments) {
			if(outer.commentAdapter != null) {
				outer.commentAdapter.clear();
				for (Iterator it = comments.iterator(); it.hasNext();) {
					Comment comment = (Comment) it.next();
					outer.commentAdapter.add(comment);
				}
			}
		}

		@Override
		public void onResult(Object result) {
			applyComments((List) result);
		}

		@Override
		public void onSuccess(Object result) {
			applyComments((List) result);
		}

		@Override
		public void onComplete() {
			outer.setContentShown(true);
			outer.hideLoading();
		}

		CommentsCallback(final CommentFragment fragment) {
			super();
			outer = fragment;
		}
	}

	static final class PostCallback extends ResultCallback {
		final CommentFragment outer;
		private final CommentFormHolder holder;

		@Override
		public void onSuccess(Object result) {
			// clear comment text box
			if(holder.commentInput != null){
				holder.commentInput.setText("");
			}
			CommentDao.getInstance().removeCommentsOfDiary(outer.diaryId);
			// The cache is dropped before refresh so the new comment shows up in the refetched
			// list.
			outer.refresh();
		}

		@Override
		public void onError(Throwable throwable) {
			// The typed text is kept on failure, so the user can send it again.
			SingleToast
				.makeText(outer.getAppContext(), outer.getString(R.string.msgServiceError),
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * Always re-arms sending, which keeps the guard in SendClickListener from blocking further
		 * posts.
		 */
		@Override
		public void onComplete() {
			outer.sending = false;
			holder.sendButton.setEnabled(true);
		}

		PostCallback(final CommentFragment fragment, final CommentFormHolder holder) {
			super();

			outer = fragment;

			this.holder = holder;
		}
	}

	static final class OwnUserCallback extends ApiCallback {
		final CommentFragment outer;
		private final CommentFormHolder holder;

		@Override
		public void onResponse(java.util.HashMap result) {
			if (ApiClient.hasError(result)) {
				outer.showMessage(ApiClient.getErrorMessage(result));
				return;
			}

			// The "thumbnail" entry of the response is taken as the image URL.
			HashMap data = (HashMap) ApiClient.getResponse(result);
			final String thumbnailUrl = (String)data.get("thumbnail");

			// The download runs off the callback's thread; ThumbnailDownload brings the image back
			// to the UI thread itself.
			Thread thread = new Thread(new ThumbnailDownload(this, thumbnailUrl, holder));
			thread.start();
		}

		OwnUserCallback(final CommentFragment fragment, final CommentFormHolder holder) {
			super();
			outer = fragment;

			this.holder = holder;
		}
	}

	/**
	 * Loads the thumbnail, hands it to the UI thread while the screen is still shown, then stores it
	 * as a JPEG at quality 100 and closes the file. The "user_local_icon" flag is set only after the
	 * compress call returns without throwing. Any failure leaves it unset, so the next view fetches
	 * the user again.
	 */
	static final class ThumbnailDownload implements Runnable {
		final OwnUserCallback outer;
		private final String thumbnailUrl;
		private final CommentFormHolder holder;

		@Override
		public void run()
		{
			final Drawable drawable = BitmapRecycler.loadDrawable(thumbnailUrl);
			// The screen may have been left during the download; the thumbnail is still stored below.
			final MyActivity activity = outer.outer.getMyActivity();
			if (activity != null) {
				activity.runOnUiThread(new ThumbnailSetter(this, holder, drawable));
			}

			// The drawable must be a BitmapDrawable. A null or other drawable throws inside the
			// try and is only printed.
			try (FileOutputStream out = new FileOutputStream(AppStorage.getFile("icon", "user_thumbnail.jpg"))) {
				((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
				My365Application.prefStore.putBoolean("user_local_icon", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ThumbnailDownload(final OwnUserCallback callback, final String thumbnailUrl, final CommentFormHolder holder)
		{

			super();

			outer = callback;

			this.thumbnailUrl = thumbnailUrl;

			this.holder = holder;
		}
	}

	/**
	 * Carries the downloaded drawable to the UI thread, where the thumbnail view may be touched.
	 */
	static final class ThumbnailSetter implements Runnable
	{
		final ThumbnailDownload outer;
		private final CommentFormHolder holder;
		private final Drawable drawable;
		ThumbnailSetter(final ThumbnailDownload download, final CommentFormHolder holder, final Drawable drawable)
		{
			super();

			outer = download;

			this.holder = holder;

			this.drawable = drawable;
		}


		@Override
		public void run()
		{
			holder.thumbnail.setImageDrawable(drawable);
		}
	}

	static final class InputClickListener implements View.OnClickListener {
		final CommentFragment outer;
		private final CommentFormHolder holder;

		@Override
		public void onClick(View v) {
			// Shows the keyboard and reveals the remaining-character label hidden after creation
			// and after each send.
			InputMethodManager imm = (InputMethodManager)outer.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			holder.remainingLabel.setVisibility(View.VISIBLE);
		}


		InputClickListener(final CommentFragment fragment, final CommentFormHolder holder) {
			super();

			outer = fragment;

			this.holder = holder;
		}
	}

	/**
	 * Updates the remaining-character label on each change; no limit is enforced here.
	 */
	static final class RemainingCountWatcher implements TextWatcher {
		final CommentFragment outer;
		private final CommentFormHolder holder;

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// show how many of the 100 characters are left, newlines not counted
			String stripped = s.toString().replaceAll("\n+","");
			// Example: "hello\n\nworld" strips to 10 characters and shows 90; 105 characters show
			// -5.
			holder.remainingLabel.setText(String.valueOf(100-stripped.length()));
		}


		RemainingCountWatcher(final CommentFragment fragment, final CommentFormHolder holder) {
			super();
			outer = fragment;
			this.holder = holder;
		}
	}

	static final class SendClickListener implements View.OnClickListener {
		final CommentFragment outer;
		private final CommentFormHolder holder;

		@Override
		public void onClick(View view) {
			// Taps while a post is in flight do nothing.
			if(!outer.sending) {
				outer.sendComment(holder);
			}
		}


		SendClickListener(final CommentFragment fragment, final CommentFormHolder holder) {
			super();
			outer = fragment;
			this.holder = holder;
		}
	}
}
