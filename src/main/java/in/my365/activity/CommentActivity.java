/*
 * Hosts the comment screen for one diary entry: an input box with a character counter above a
 * CommentFragment that lists the entry's comments. onCreate reads diaryId from the activity bundle
 * and hands it both to the fragment and to the post call. It also starts loading the signed-in
 * user's thumbnail and restores any unsent draft. A tap on the send button posts the text through
 * CommentDao. On success the cached comments for this diary are dropped and the fragment is
 * reloaded, so the new comment appears in the list.
 */
package in.my365.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.my365.R;
import in.my365.d.CommentDao;
import in.my365.d.ResultCallback;
import in.my365.d.ApiException;
import in.my365.fragment.CommentFragment;
import in.my365.network.ApiCallback;
import in.my365.util.ImageLoadTask;
import in.my365.util.UserSession;

import java.util.HashMap;

public class CommentActivity extends MyActivity implements TextWatcher, View.OnClickListener {

    Button              sendButton          = null;
    public EditText     commentInput        = null;
    private TextView    counterView         = null;
    /**
     * Taken from the launching bundle in onCreate; shared by the fragment arguments and every
     * postComment call.
     */
    long                diaryId             = 0;
    boolean             posted              = false;
    CommentFragment     commentFragment     = null;

    public CommentActivity() {
        super();
        layoutId = R.layout.comment;
        menuId = R.menu.option_menu;
        reloadOnResume = false;
    }

    // ---------------------------------------------------------
    // 入力時のテキスト監視
    // ---------------------------------------------------------
    public void afterTextChanged(Editable s) { }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onCreate forces the keyboard open, so it is switched to always hidden when a started
        // activity returns, before the base class handles the result.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // -----------------------------------------------------------
    // onClick
    // -----------------------------------------------------------
    public void onClick(View view) {

        // The keyboard is hidden for any click, before the sender is checked.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // 送信時の処理（コメント投稿）
        if (view == sendButton) {
            // The button stays disabled until the input is rejected or the post finishes, so
            // repeated taps cannot send the same comment twice while a request is running.
            sendButton.setEnabled(false);
            // Runs of newlines collapse to a single one: "a\n\n\nb" becomes "a\nb", and "\n\n\n"
            // becomes "\n", which the next check rejects.
            String comment = commentInput.getText().toString().replaceAll("\n+", "\n");
            if (comment.length() == 0 || comment.compareTo("\n") == 0) {
                sendButton.setEnabled(true);
                return;
            }

            // Both callback branches re-enable the send button, so a finished request always frees
            // it again.
            CommentDao.getInstance().postComment(diaryId, comment, new ResultCallback() {
                @Override
                public void onComplete() {
                    if (commentInput != null) {
                        commentInput.setText("");
                    }
                    posted = true;
                    if (CommentActivity.this.commentFragment != null) {
                        // Cached comments for this diary are removed before the reload so that the
                        // fragment fetches the list again, including the new comment.
                        CommentDao.getInstance().removeCommentsOfDiary(diaryId);
                        CommentActivity.this.commentFragment.reload();
                    }
                    sendButton.setEnabled(true);
                }
                @Override
                public void onError(Throwable e) {
                    // Only ApiException carries a user-facing message; any other error just
                    // re-enables the button.
                    if (e instanceof ApiException) {
                        showMessage(((ApiException) e).getErrorMessage());
                    }
                    sendButton.setEnabled(true);
                }
            });
        }
    }

    // -----------------------------------------------------------
    // onCreate
    // -----------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ThreadPolicy
        if (Build.VERSION.SDK_INT >= 11) {
            // Relaxes the thread policy so that all operations are permitted on the main thread
            // (API 11 and up).
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // ソフトキーボードを常に表示する
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // 自分のサムネイル読み込み
        final ImageView thumbnailView = (ImageView)findViewById(R.id.comment_photo);
        // Asynchronous lookup of the signed-in user by screen name; the thumbnail fills in
        // whenever the response arrives.
        getApiClient().getUserByScreenName(UserSession.getInstance().getScreenName(), new ApiCallback() {
            public void onResponse(HashMap response) {
                MyActivity activity = CommentActivity.this;
                // An error response shows its message and leaves the thumbnail unset.
                if (activity.getApiClient().hasError(response)) {
                    showMessage(activity.getApiClient().getErrorMessage(response));
                    return;
                }
                HashMap data = (HashMap)activity.getApiClient().getResponse(response);
                String thumbnailUrl = (String)data.get("thumbnail");
                ImageLoadTask.load(CommentActivity.this, thumbnailUrl, thumbnailView, null);
            }
        });

        // Restores text saved by onSaveInstanceState under the same "editText" key; a fresh start
        // begins empty.
        String draft = (savedInstanceState != null) ? savedInstanceState.getString("editText") : "";

        sendButton = (Button)findViewById(R.id.comment_send);
        sendButton.setOnClickListener(this);
        commentInput = (EditText)findViewById(R.id.comment_input);
        commentInput.setBackgroundColor(Color.WHITE);
        commentInput.setText(draft);
        // Puts the cursor after any restored draft.
        commentInput.setSelection(commentInput.getText().length());
        commentInput.addTextChangedListener(this);

        // 長押しメニューを無効にする
        commentInput.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the text field's long-press menu never
            // opens.
            public boolean onLongClick(View layout) { return true; }
        });
        counterView = (TextView)findViewById(R.id.comment_counter);

        // Must be set before the fragment arguments are built below.
        diaryId = getBundle().getLong("diaryId");


        // Fragment
        Bundle args = new Bundle();
        args.putLong("diaryId", diaryId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        commentFragment = new CommentFragment();
        commentFragment.setArguments(args);
        ft.replace(R.id.fragment_container, commentFragment);
        ft.commit();
    }

    // -----------------------------------------------------------
    // onSaveInstanceState
    // -----------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the unsent text so it comes back when onCreate runs again after recreation.
        bundle.putString("editText", commentInput.getText().toString());
        super.onSaveInstanceState(bundle);
    }

    // ---------------------------------------------------------
    // 入力時のテキスト監視
    // ---------------------------------------------------------
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Newlines do not count toward the limit; the counter shows what is left of 100. Example:
        // "ab\n\ncd" becomes "abcd", so the counter shows 96.
        String str = s.toString().replaceAll("\n+", "");
        counterView.setText(String.valueOf(100 - str.length()));
    }

}
