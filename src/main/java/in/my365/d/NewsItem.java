/*
 * Holds one notification: its type string, a server data map, a read flag and the user it
 * concerns. getDisplayText and getLink both branch on the type, case-insensitively, and read
 * different data keys for each type. The text comes from string templates of the current activity,
 * and the link comes from FragmentRouter or from the data itself.
 */
package in.my365.d;

import android.app.Activity;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.DateFormatter;
import in.my365.util.FragmentRouter;
import in.my365.util.UserSession;

import java.util.Date;
import java.util.HashMap;

public final class NewsItem extends BaseEntity {

    private long notificationId = 0L;

    private String type = null;

    /**
     * Null is treated as unread by isRead.
     */
    private Boolean read = null;

    private User user = new User();

    private Date created = null;

    /**
     * The keys present depend on the type; the branches below cast or call toString on them.
     */
    private HashMap data = null;

    public final long getNotificationId() {
        return notificationId;
    }

    public final void setUserId(int userId) {
        this.user.setId(userId);
    }

    public final void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public final void setRead(Boolean read) {
        this.read = read;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setData(HashMap data) {
        this.data = data;
    }

    public final String getType() {
        return this.type;
    }

    public final void setCreated(String created) {
        this.created = DateFormatter.parseDate(created);
    }

    public final int getUserId() {
        return user.getIdValue();
    }

    public final String formatCreated(String format) {
        return DateFormatter.formatDate(format, this.created);
    }

    public final String getUserThumbnail() {
        return user.getThumbnail();
    }

    public final void setUserThumbnail(String userThumbnail) {
        this.user.setThumbnail(userThumbnail);
    }


    /**
     * Builds the text shown for this notification
     * from its type and data
     */
    public final String getDisplayText() {
        // The text stays empty when there is no current activity, when the type is null or when
        // the type is not listed below.
        HashMap data = this.data;
        Activity activity = My365Application.getCurrentActivity();
        String displayText = "";

        if (activity != null) {
            if (this.type == null) {
                displayText = "";
            }
            else if (this.type.equalsIgnoreCase("follow")) {
                // The values from data fill the template's format arguments in order.
                displayText = activity.getString(R.string.notification_follow_template, data.get("screen_name"));
            }
            else if (this.type.equalsIgnoreCase("comment") || this.type.equalsIgnoreCase("comment_my_diary")) {
                // Both type spellings map to the same template, and the same pairing is used in
                // getLink.
                displayText = activity.getString(R.string.notification_comment_template, data.get("screen_name"), data.get("text"));
            }
            else if (this.type.equalsIgnoreCase("commentrelation") || this.type.equalsIgnoreCase("comment_everyone_diary")) {
                displayText = activity.getString(R.string.notification_comment_2_template, data.get("screen_name"), data.get("diary_user_screen_name"), data.get("text"));
            }
            else if (this.type.equalsIgnoreCase("like")) {
                displayText = activity.getString(R.string.notification_like_template, data.get("screen_name"), data.get("text"));
            }
            else if (this.type.equalsIgnoreCase("popular")) {
                displayText = activity.getString(R.string.notification_popular_template, data.get("text"));
            }
            else if (this.type.equalsIgnoreCase("filter")) {
                displayText = activity.getString(R.string.notification_filter_template, data.get("name"));
            }
            else if (this.type.equalsIgnoreCase("request")) {
                displayText = activity.getString(R.string.notification_request_template, data.get("screen_name"));
            }
            else if (this.type.equalsIgnoreCase("blog") || this.type.equalsIgnoreCase("event")) {
                // These types show the server's text directly, without a template.
                displayText = data.get("text").toString();
            }
        }

        return displayText;
    }

    public final void setUserScreenName(String userScreenName) {
        user.setScreenName(userScreenName);
    }

    public final String getLink() {
        // The link stays null for filter and unlisted types, but becomes an empty string for a
        // null type.
        String link = null;

        HashMap data = this.data;

        if (this.type == null) {
            link = "";
        }
        else if (this.type.equalsIgnoreCase("follow")) {
            link = FragmentRouter.buildUrl(data.get("screen_name").toString());
        }
        else if (this.type.equalsIgnoreCase("comment") || this.type.equalsIgnoreCase("comment_my_diary")) {
            // Comment, like and popular notifications point at a diary of the session user.
            // diary_id must be stored as an Integer for this cast.
            link = FragmentRouter.getDiaryUrl(UserSession.getInstance().getScreenName(), ((Integer) data.get("diary_id")).intValue());
        }
        else if (this.type.equalsIgnoreCase("commentrelation") || this.type.equalsIgnoreCase("comment_everyone_diary")) {
            // The diary belongs to another user here, so the owner's screen name comes from the
            // data.
            link = FragmentRouter.getDiaryUrl(data.get("diary_user_screen_name").toString(), ((Integer) data.get("diary_id")).intValue());
        }
        else if (this.type.equalsIgnoreCase("like")) {
            link = FragmentRouter.getDiaryUrl(UserSession.getInstance().getScreenName(), ((Integer) data.get("diary_id")).intValue());
        }
        else if (this.type.equalsIgnoreCase("popular")) {
            link = FragmentRouter.getDiaryUrl(UserSession.getInstance().getScreenName(), ((Integer) data.get("diary_id")).intValue());
        }
        else if (this.type.equalsIgnoreCase("filter")) {
            // no link
        }
        else if (this.type.equalsIgnoreCase("request")) {
            link = FragmentRouter.buildUrl(data.get("screen_name").toString());
        }
        else if (this.type.equalsIgnoreCase("blog") || this.type.equalsIgnoreCase("event")) {
            link = data.get("url").toString();
        }

        return link;
    }

    public final String getUserScreenName() {
        return user.getScreenName();
    }

    public final boolean isRead() {
        // Maps a null flag to false.
        return read == null ? false : read.booleanValue();
    }

    public final User getUser() {
        return this.user;
    }

    public final Long getDiaryId() {
        // Parsing via toString accepts a diary_id stored as either a number or text; the method
        // returns null when the key is absent.
        return data.containsKey("diary_id") ? Long.valueOf(data.get("diary_id").toString()) : null;
    }

}
