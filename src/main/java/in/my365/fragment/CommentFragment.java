package in.my365.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import in.my365.My365Application;
import in.my365.R;
import in.my365.adapter.CommentAdapter;
import in.my365.c.Reloadable;
import in.my365.d.CommentDao;
import in.my365.d.ResultCallback;
import in.my365.util.AppStorage;
import in.my365.util.UserSession;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shows the comments of a diary and lets the user post a new one.
 */
public class CommentFragment extends MyListFragment implements Reloadable {
	CommentAdapter commentAdapter = null;
	boolean sending = false;
	private EditText commentInput = null;
	/**
	 * Read from the arguments in onCreate; it is 0 until then.
	 */
	long diaryId = 0;

	public CommentFragment () {
		this.layoutId = 2130903074;
		this.menuId = 2131623938;
		listRefreshEnabled = false;
	}

	/**
	 * The sending flag and the disabled button allow one post at a time. Both are reset either
	 * here on empty input or in the post callback's onComplete.
	 */
	public final void sendComment(final CommentRowHolder holder){
		sending = true;
		holder.sendButton.setEnabled(false);
		holder.timeLabel.setVisibility(View.GONE);

		String comment = holder.commentInput.getText().toString();
		// collapse repeated newlines and skip empty comments
		comment = comment.replaceAll("\n+","\n");
		// Example: "a\n\n\nb" is sent as "a\nb". Input made only of newlines collapses to "\n" and
		// is rejected. Spaces are not stripped, so a comment of only spaces is sent.
		if(comment.length() == 0 || comment.compareTo("\n") == 0){
			holder.sendButton.setEnabled(true);
			sending = false;
			return;
		}			

		ResultCallback callback = new CommentFragment$2(this, holder);

		CommentDao.getInstance().postComment(diaryId,comment,callback);
	}

	@Override
	public final void load() {
		CommentDao.getInstance().fetchComments(diaryId, new CommentFragment$1(this));
	}

	public final EditText getCommentInput() {
		return commentInput;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must carry "diaryId"; a missing key reads as 0.
		diaryId = getArguments().getLong("diaryId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		final CommentRowHolder holder = new CommentRowHolder();
		holder.thumbnail = (ImageView) view.findViewById(R.id.thumb_nail);
		holder.commentInput = (EditText) view.findViewById(R.id.comment_input);		
		holder.timeLabel = (TextView) view.findViewById(R.id.time_label);
		holder.sendButton = (Button) view.findViewById(R.id.send_btn);

		// bind user pic
		if(!My365Application.prefStore.getBoolean("user_local_icon", false)) {
			getApiClient().getUserByScreenName(UserSession.getInstance().getScreenName(), new CommentFragment$3(this, holder));
		} else {
			try {
				InputStream in = new FileInputStream(AppStorage.getFile("icon", "user_thumbnail.jpg"));
				holder.thumbnail.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				holder.thumbnail.setImageBitmap(null);
			}
		}

		holder.commentInput.setOnClickListener(new CommentFragment$4(this, holder));

		holder.commentInput.addTextChangedListener(new CommentFragment$5(this, holder));

		// getCommentInput returns null until the view has been created.
		commentInput = holder.commentInput;

		holder.timeLabel.setVisibility(View.GONE);
		holder.sendButton.setOnClickListener(new CommentFragment$6(this, holder));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
		// Content stays hidden on every resume until the comment fetch completes.
		setLoading(false);
		com.c.a_2.a().a("comment");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is kept across stops, so the listed comments survive a restart.
		if(commentAdapter == null) {
			commentAdapter = new CommentAdapter(getAppContext(), this);
		}
		setAdapter(commentAdapter);
	}

	@Override
	public final void reload() {
		// Clears the stored comments of this diary before fetching them again.
		CommentDao.getInstance().removeCommentsOfDiary(diaryId);
		load();
	}

}
