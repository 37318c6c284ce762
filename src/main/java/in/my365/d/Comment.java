package in.my365.d;

import in.my365.util.DateFormatter;

import java.util.Date;

/**
 * A diary comment. User id, screen name and thumbnail live in the author User, not on
 * the comment.
 */
public final class Comment extends BaseEntity {

  private Long id = null;

  private long diaryId = 0;

  private String text = null;

  private Date created = null;

  private boolean deleted = false;

  private User author = new User();

  public final Long getId() {
    return id;
  }

  /**
   * The user id is kept as the author's id; getUserId reads it back from there.
   */
  public final void setUserId(int userId) {
    this.author.setId(userId);
  }

  public final void setDiaryId(long diaryId) {
    this.diaryId = diaryId;
  }

  public final void setId(Long id) {
    this.id = id;
  }

  public final void setText(String text) {
    this.text = text;
  }

  public final void setDeleted(boolean isDeleted) {
    this.deleted = isDeleted;
  }

  public final int getUserId() {
    return this.author.getIdValue();
  }

  public final void setCreated(String created) {
    this.created = DateFormatter.parseDate(created);
  }

  public final long getDiaryId() {
    return this.diaryId;
  }

  public final String formatCreated(String format) {
    return DateFormatter.formatDate(format, this.created);
  }

  public final String getText() {
    return this.text;
  }

  /**
   * Screen name and thumbnail are kept in the author record.
   */
  public final void setScreenName(String screenName) {
    this.author.setScreenName(screenName);
  }

  public final Date getCreated() {
    return this.created;
  }

  public final void setThumbnail(String thumbnail) {
    this.author.setThumbnail(thumbnail);
  }

  public final String getScreenName() {
    return this.author.getScreenName();
  }

  public final String getThumbnail() {
    return this.author.getThumbnail();
  }

  public final boolean isDeleted() {
    return this.deleted;
  }

  public final User getAuthor() {
    return this.author;
  }

}
