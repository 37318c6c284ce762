/*
 * Binds Comment items to comment rows and wires each row's taps. The comment's deleted flag
 * doubles as the row's expanded state. A tap on a comment the session user wrote, or on any
 * comment on their diary, expands that row and collapses all others, while taps on other rows open
 * the commenter's page. Mention and reply append an @-mention to the input of the owning
 * CommentFragment. Delete asks the server to remove the comment and then reloads the fragment.
 */
package in.my365.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.my365.R;
import in.my365.activity.MainActivity;
import in.my365.c.Reloadable;
import in.my365.d.Comment;
import in.my365.d.CommentDao;
import in.my365.d.Diary;
import in.my365.d.DiaryDao;
import in.my365.d.ResultCallback;
import in.my365.fragment.CommentFragment;
import in.my365.util.FragmentRouter;
import in.my365.util.UserSession;

public final class CommentAdapter extends AppArrayAdapter {
    public CommentAdapter(final Context context, final Fragment fragment) {
        super(context, R.layout.list_row_comment, fragment);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View vi = convertView;
        CommentViewHolder holder = null;

        if (vi == null) {
            vi = inflater.inflate(R.layout.list_row_diary_comment, null);

            holder = new CommentViewHolder();

            holder.setRootLayout((RelativeLayout)vi.findViewById(R.id.comment_row_wrapper));
            holder.setAvatar((ImageView)vi.findViewById(R.id.comment_avatar));
            holder.setNameLabel((TextView)vi.findViewById(R.id.diary_name));
            holder.setDateLabel((TextView)vi.findViewById(R.id.diary_comment));
            // The diary_comment view shows the created date and the diary_body view the comment
            // text.
            holder.setTextLabel((TextView)vi.findViewById(R.id.diary_body));
            holder.setPhoto((ImageView)vi.findViewById(R.id.diary_photo));

            holder.setActionsLayout((RelativeLayout)vi.findViewById(R.id.comment_actions));
            holder.setReplyButton((Button)vi.findViewById(R.id.diary_comment_reply));
            holder.setProfileButton((Button)vi.findViewById(R.id.diary_profile_action));
            holder.setDeleteButton((Button)vi.findViewById(R.id.diary_comment_favorite));
            holder.setMentionButton((Button)vi.findViewById(R.id.diary_name_action));

            holder.setStatusIcon((ImageView)vi.findViewById(R.id.diary_status_icon));

            vi.setTag(holder);
        } else {
            holder = (CommentViewHolder)vi.getTag();
        }

        final Comment comment = (Comment)getItem(position);

        if (comment != null) {
            // When the flag is set, the row shows its photo, action row and status icon on a
            // transparent background; otherwise these are gone and the normal row background
            // returns, which also resets recycled rows.
            if (comment.isDeleted()) {
                holder.getPhoto().setVisibility(View.VISIBLE);
                holder.getActionsLayout().setVisibility(View.VISIBLE);
                holder.getStatusIcon().setVisibility(View.VISIBLE);
                holder.getRootLayout().setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.getPhoto().setVisibility(View.GONE);
                holder.getActionsLayout().setVisibility(View.GONE);
                holder.getStatusIcon().setVisibility(View.GONE);
                holder.getRootLayout().setBackgroundResource(R.drawable.row_background);
            }

            // No mention or reply on the user's own comments. The name match ignores case, and
            // INVISIBLE keeps the buttons' space so the layout does not shift.
            if (comment.getScreenName().equalsIgnoreCase(UserSession.getInstance().getScreenName())) {
                holder.getMentionButton().setVisibility(View.INVISIBLE);
                holder.getReplyButton().setVisibility(View.INVISIBLE);
            } else {
                holder.getMentionButton().setVisibility(View.VISIBLE);
                holder.getReplyButton().setVisibility(View.VISIBLE);
            }

            loadImage(comment.getThumbnail(), holder.getAvatar(), null);

            holder.getNameLabel().setText(comment.getScreenName());
            holder.getTextLabel().setText(comment.getText());
            holder.getDateLabel().setText(comment.formatCreated(context.getString(R.string.date_format_short)));

            // One listener shared by the avatar, the name and the profile button: it opens the
            // commenter's page and, inside MainActivity, brings back the tab widget.
            final View.OnClickListener profile = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(FragmentRouter.buildUrl(comment.getScreenName()));
                    if (fragment.getMyActivity() instanceof MainActivity) {
                        ((MainActivity)fragment.getMyActivity()).showTabWidget();
                    }
                }
            };

            holder.getAvatar().setOnClickListener(profile);
            holder.getNameLabel().setOnClickListener(profile);
            holder.getProfileButton().setOnClickListener(profile);

            final View.OnClickListener reply = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final EditText input = ((CommentFragment)fragment).getCommentInput();
                    final String content = input.getText().toString();

                    // Appends only if the screen name does not already occur anywhere in the
                    // input. This is a substring test, so the name "ann" is skipped when the text
                    // holds "joanna". The cursor then moves to the end.
                    if (!content.contains(comment.getScreenName())) {
                        input.setText(input.getText() + "@" + comment.getScreenName() + " ");
                        input.setSelection(input.getText().length());
                    }
                }
            };

            holder.getMentionButton().setOnClickListener(reply);
            holder.getReplyButton().setOnClickListener(reply);

            holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is not removed locally; the list only changes once the remote delete
                    // completes and a Reloadable fragment reloads.
                    CommentDao.getInstance().deleteRemoteComment(comment.getId(), new ResultCallback() {
                        @Override
                        public void onComplete() {
                            if (fragment instanceof Reloadable) {
                                ((Reloadable)fragment).load();
                            }
                        }
                    });
                }
            });

            holder.getRootLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The diary is looked up by the comment's diary id; if it cannot be found, the
                    // tap does nothing.
                    final Diary diary = DiaryDao.getInstance().findById(comment.getDiaryId());

                    if (diary != null) {
                        if (comment.getUserId() == UserSession.getInstance().getUserId() || diary.getUserId() == UserSession.getInstance().getUserId()) {
                            final CommentAdapter adapter = CommentAdapter.this;

                            if (!comment.isDeleted()) {
                                // Clearing every item first keeps at most one row expanded: with
                                // row 2 expanded, tapping row 5 clears 2 and sets 5, while tapping
                                // row 2 again only collapses it.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    ((Comment)adapter.getItem(i)).setDeleted(false);
                                }

                                comment.setDeleted(true);
                            } else {
                                comment.setDeleted(false);
                            }

                            // Rebinds all rows so the new flags show.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Taps on comments that are neither by the user nor on the user's
                            // diary behave like the profile listener.
                            openUrl(FragmentRouter.buildUrl(comment.getScreenName()));
                            if (fragment.getMyActivity() instanceof MainActivity) {
                                ((MainActivity)fragment.getMyActivity()).showTabWidget();
                            }
                        }
                    }
                }
            });
        } else {
            vi = null;
        }

        return vi;
    }
}
