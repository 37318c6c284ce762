/*
 * Holds one like of a diary: the diary id, the time it was made and a User. The user id, screen
 * name and thumbnail setters and getters all delegate to that embedded User.
 */
package in.my365.d;

import in.my365.util.DateFormatter;

import java.util.Date;

/**
 * A like of a diary, with the user who made it
 */
public final class LikeEntry extends BaseEntity {

    private long diaryId = 0L;

    private Date created = null;

    /**
     * Created eagerly so the delegating setters and getters never meet a null user.
     */
    private User user = new User();

    public final long getDiaryId() {
        return diaryId;
    }

    public final void setUserId(int userId) {
        this.user.setId(userId);
    }

    public final void setDiaryId(long diaryId) {
        this.diaryId = diaryId;
    }

    /**
     * The string is parsed by DateFormatter; the Date overload stores the value as given.
     */
    public final void setCreated(String created) {
        // Stores whatever DateFormatter.parseDate returns for the text.
        this.created = DateFormatter.parseDate(created);
    }

    public final void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Returns the value from the user's getIdValue rather than the nullable id.
     */
    public final int getUserId() {
        return user.getIdValue();
    }

    public final void setScreenName(String screenName) {
        this.user.setScreenName(screenName);
    }

    public final Date  getCreated() {
        return created;
    }

    public final void setThumbnail(String thumbnail) {
        this.user.setThumbnail(thumbnail);
    }

    public final String getScreenName() {
        return user.getScreenName();
    }

    public final String getThumbnail() {
        return user.getThumbnail();
    }

    public final User getUser() {
        return this.user;
    }

}
