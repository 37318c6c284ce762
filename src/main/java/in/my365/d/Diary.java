/*
 * Holds one diary entry as DiaryDao and the API parser build it. Nullable wrapper fields mark
 * values that are not known yet, so mergeFrom can fill gaps from a stored copy and callers can
 * tell missing data apart from false or zero. The author's profile lives in an owned User object,
 * and the user id, screen name and avatar methods route through it. The ...Value getters and is...
 * checks turn null into 0 or false for display code.
 */
package in.my365.d;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class Diary {

    // Fills every field that dst has not set with the value from src.
    public static Diary mergeFrom(Diary src, Diary dst) {
        if (dst.date == null) dst.date = src.date;
        if (dst.text == null) dst.text = src.text;
        if (dst.language == null) dst.language = src.language;
        if (dst.footprint == null) dst.footprint = src.footprint;
        if (dst.like == null) dst.like = src.like;
        if (dst.commentCount == null) dst.commentCount = src.commentCount;
        if (dst.photo == null) dst.photo = src.photo;
        if (dst.thumbnail == null) dst.thumbnail = src.thumbnail;
        if (dst.footprintCount == null) dst.footprintCount = src.footprintCount;
        if (dst.likeCount == null) dst.likeCount = src.likeCount;
        if (dst.tags == null) dst.tags = src.tags;
        if (dst.footprints == null) dst.footprints = src.footprints;
        if (dst.tagId == 0) dst.tagId = src.tagId;
        if (dst.localCreated == null) dst.localCreated = src.localCreated;

        return dst;
    }

    /**
     * 0 means no id has been assigned; DiaryDao.loadDetails skips any diary whose id is 0 or less.
     */
    private long id = 0;
    private String text = null;
    private Date date = null;
    private Date created = null;
    private Boolean footprint = null;
    private String thumbnail;
    private Integer footprintCount = null;
    private String language = null;
    private Boolean like = null;
    private Integer likeCount = null;
    private Integer commentCount = null;
    private List tags = null;
    private List footprints = null;
    private int tagId = 0;
    private List likes = null;
	private List comments = null;
	
	private int photoId = 0;
	private String photo = null;
	/**
	 * Each Diary starts with its own User, so the delegating user methods have an object to work
	 * on unless setUser is later given null.
	 */
	private User user = new User();
	private boolean expanded = false;
	private Date localCreated = null;

	public Date getLocalCreated() {
		return localCreated;
	}

	public long getDiaryId() {
		return id;
	}
	
	public void setDiaryId(long id) {
		this.id = id;
	}

	public void setFootprint(Boolean footprint) {
		this.footprint = footprint;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * The user id is kept as the user record's id; getUserId reads it back through getIdValue.
	 */
	public void setUserId(int userId) {
		user.setId(userId);
	}
	
	public void setFootprintCount(Integer footprintCount) {
		this.footprintCount = footprintCount;
	}
	
	public void setTags(List tags) {
		this.tags = tags;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public int getUserId() {
		return user.getIdValue();
	}
	
	public void setLike(Boolean like) {
		this.like = like;
	}
	
	public void setLocalCreated(Date localCreated) {
		this.localCreated = localCreated;
	}
	
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}
	
	public void setLikes(List likes) {
		this.likes = likes;
	}

	/**
	 * Parses a day-only string in the default time zone; "2013-04-05" gives midnight of that day.
	 * If the string is malformed, the stack trace is printed and date keeps its previous value.
	 */
	public void setDateFromString(String dateString) {
		try {
			this.date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * date must be set before this is called; the pattern is applied by a new SimpleDateFormat in
	 * the default locale and time zone.
	 */
	public String formatDate(String format) {
		return new SimpleDateFormat(format).format(this.date);
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public void setComments(List comments) {
		this.comments = comments;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Boolean getFootprint() {
		return this.footprint;
	}
	
	public void setUserThumbnail(String thumbnail) {
		user.setThumbnail(thumbnail);
	}
	
	/**
	 * Null reads as false here, while getFootprint keeps the three-way value.
	 */
	public boolean isFootprint() {
        return this.footprint != null && this.footprint;
	}
	
	public void setUserScreenName(String displayName) {
		user.setScreenName(displayName);
	}

	public Integer getFootprintCount() {
		return this.footprintCount;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Gives 0 when the count is unknown, so a null count displays as 0 and 5 displays as 5.
	 */
	public int getFootprintCountValue() {
		return this.footprintCount == null ? 0 : this.footprintCount;
	}

	/**
	 * created is parsed and later formatted by DateFormatter, so formatCreated uses the same
	 * helper that read the value in.
	 */
	public void setCreated(String createdString) {
		this.created = in.my365.util.DateFormatter.parseDate(createdString);
	}

	public Boolean getLike() {
		return this.like;
	}

	public String formatCreated(String format) {
		return in.my365.util.DateFormatter.formatDate(format, this.created);
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	/**
	 * getLike keeps null, and DiaryDao.isStale treats a null like as a reason to refetch.
	 */
	public boolean isLike() {
        return this.like != null && this.like;
	}

	public Integer getLikeCount() {
		return this.likeCount;
	}

	public void setLocalCreatedFromString(String localCreatedString) {
		this.localCreated = in.my365.util.DateFormatter.parseDate(localCreatedString);
	}

	public int getLikeCountValue() {
		return this.likeCount == null ? 0 : this.likeCount;
	}

	public Integer getCommentCount() {
		return this.commentCount;
	}

	public int getCommentCountValue() {
		return this.commentCount == null ? 0 : this.commentCount;
	}

	public List getTags() {
		return this.tags;
	}

	public int getTagId() {
		return this.tagId;
	}

	public List getLikes() {
		return this.likes;
	}

	public List getComments() {
		return this.comments;
	}

	public String getPhoto() {
		return this.photo;
	}

	public String getUserDisplayName() {
		return user.getScreenName();
	}
	
	public String getUserAvatar() {
		return user.getThumbnail();
	}

	public String getLanguage() {
		return this.language;
	}

	/**
	 * The comparison ignores case, so "JA" also counts, and a null language gives false.
	 */
	public boolean isJapanese() {
		return this.language != null && this.language.equalsIgnoreCase("ja") ? true : false;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public Date getCreated() {
		return this.created;
	}
	
	public String getThumbnail() {
		return this.thumbnail;
	}

	public User getUser() {
		return this.user;
	}
}
