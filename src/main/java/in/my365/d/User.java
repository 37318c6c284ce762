package in.my365.d;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user, as a row of the user table or an API answer. Nullable fields mean "unset". Unset fields
 * can be filled from another record by mergeFrom, and the primitive-returning accessors give
 * defaults for them.
 */
public final class User extends BaseEntity {
    /**
     * Starts at 0, but setId accepts null, so callers wanting a primitive should use
     * getIdValue.
     */
    private Integer id = Integer.valueOf(0);
    private String screenName = null;
    private String thumbnail = null;
    private Boolean publicAccount = null;
    /**
     * A primitive int, so it can never be unset and mergeFrom leaves it alone.
     */
    private int photoCount = 0;
    private Boolean following = null ;
    private Boolean blocked = null ;
    private Boolean requestSent = null ;
    private Boolean requestReceived = null ;
    private Boolean official = null ;
    private Boolean premium = null ;

    private Integer diaryCount = null;
    private Integer followingCount = null;
    private Integer followerCount = null;
    private String description = null;
    private Date localCreated = null;
    private String url = null;
    private List photos = new ArrayList();
    private boolean selected = false;
    
    /**
     * Fills each null field of target from source and returns the same target object, which is
     * mutated in place. A non-null target value always wins, so a Boolean.FALSE in target is kept
     * over TRUE in source. id, photoCount, url, photos and selected are never merged. source is read
     * only for fields that are null in target, so a null source fails only when such a field
     * exists. A null target fails at the first check.
     */
    public static User mergeFrom(User source, User target) {
        if (target.description == null) {
            target.description = source.description;
        }
        if (target.diaryCount == null) {
            target.diaryCount = source.diaryCount;
        }
        if (target.followerCount == null) {
            target.followerCount = source.followerCount;
        }
        if (target.followingCount == null) {
            target.followingCount = source.followingCount;
        }
        if (target.following == null) {
            target.following = source.following;
        }
        if (target.requestSent == null) {
            target.requestSent = source.requestSent;
        }
        if (target.requestReceived == null) {
            target.requestReceived = source.requestReceived;
        }
        if (target.blocked == null) {
            target.blocked = source.blocked;
        }
        if (target.official == null) {
            target.official = source.official;
        }
        if (target.premium == null) {
            target.premium = source.premium;
        }
        if (target.publicAccount == null) {
            target.publicAccount = source.publicAccount;
        }
        if (target.screenName == null) {
            target.screenName = source.screenName;
        }
        if (target.thumbnail == null) {
            target.thumbnail = source.thumbnail;
        }
        // Only the reference is copied, so both records then hold the same Date object.
        if (target.localCreated == null) {
            target.localCreated = source.localCreated;
        }
        
        return target;
    }
    
    /**
     * @return the localCreated
     */
    public final Date getLocalCreated() {
        return localCreated;
    }
    /**
     * @return the photos
     */
    public final List getPhotos() {
        // Returns the held list itself, so changes made by the caller show in this record.
        return photos;
    }
    /**
     * @return the selected
     */
    public final boolean isSelected() {
        return selected;
    }
    /**
     * @return the id
     */
    public final Integer getId() {
        return id;
    }
    /**
     * @param photoCount the photoCount to set
     */
    public final void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }
    /**
     * @param publicAccount the publicAccount to set
     */
    public final void setPublicAccount(Boolean publicAccount) {
        this.publicAccount = publicAccount;
    }
    /**
     * @param id the id to set
     */
    public final void setId(Integer id) {
        this.id = id;
    }
    /**
     * @param screenName the screenName to set
     */
    public final void setScreenName(String screenName) {
        this.screenName = screenName;
    }
    /**
     * @param localCreated the localCreated to set
     */
    public final void setLocalCreated(Date localCreated) {
        this.localCreated = localCreated;
    }
    /**
     * @param photos the photos to set
     */
    public final void setPhotos(List photos) {
        // Keeps the given list itself. Later changes to that list by the caller show here.
        this.photos = photos;
    }
    /**
     * @param selected the selected to set
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * @return the id, or 0 if unset
     */
    public final int getIdValue() {
        // Maps a null id to 0. For example, id null gives 0, and id 5 gives 5.
        return (id == null) ? 0 : id.intValue(); }
    /**
     * @param following the following to set
     */
    public final void setFollowing(Boolean following) {
        this.following = following;
    }
    /**
     * @param followingCount the followingCount to set
     */
    public final void setFollowingCount(Integer followingCount) {
        this.followingCount = followingCount;
    }
    /**
     * @param thumbnail the thumbnail to set
     */
    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    /**
     * @return the screenName
     */
    public final String getScreenName() {
        return screenName;
    }
    /**
     * @param blocked the blocked to set
     */
    public final void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }
    /**
     * @param followerCount the followerCount to set
     */
    public final void setFollowerCount(Integer followerCount) {
        this.followerCount = followerCount;
    }
    /**
     * @param description the description to set
     */
    public final void setDescription(String description) {
        this.description = description;
    }
    /**
     * @return the thumbnail
     */
    public final String getThumbnail() {
        return thumbnail;
    }
    /**
     * @param requestSent the requestSent to set
     */
    public final void setRequestSent(Boolean requestSent) {
        this.requestSent = requestSent;
    }
    /**
     * @param diaryCount the diaryCount to set
     */
    public final void setDiaryCount(Integer diaryCount) {
        this.diaryCount = diaryCount;
    }
    /**
     * @param url the url to set
     */
    public final void setUrl(String url) {
        this.url = url;
    }
    /**
     * @return the publicAccount
     */
    public final Boolean getPublicAccount() {
        return publicAccount;
    }
    /**
     * @param requestReceived the requestReceived to set
     */
    public final void setRequestReceived(Boolean requestReceived) {
        this.requestReceived = requestReceived;
    }
    /**
     * @param localCreatedString text parsed into the localCreated date
     */
    public final void setLocalCreatedFromString(String localCreatedString) {
        // Always overwrites localCreated with the parse result, replacing any value set earlier or
        // filled by mergeFrom.
        this.localCreated = in.my365.util.DateFormatter.parseDate(localCreatedString);
    }
    /**
     * @return the publicAccount, or true if unset
     */
    public final boolean isPublicAccount() {
        // Unlike the other flags, an unset publicAccount reads as true. A null publicAccount is also what lets
        // mergeFrom fill it from the source.
        return (publicAccount == null) ? true : publicAccount.booleanValue(); }
    /**
     * @return the photoCount
     */
    public final int getPhotoCount() {
        return photoCount;
    }
    /**
     * @param official the official to set
     */
    public final void setOfficial(Boolean official) {
        this.official = official;
    }
    /**
     * @return the following
     */
    public final Boolean getFollowing() {
        return following;
    }
    /**
     * @param premium the premium to set
     */
    public final void setPremium(Boolean premium) {
        this.premium = premium;
    }
    /**
     * @return the following
     */
    public final boolean isFollowing() {
        // An unset following reads as false. The same null-to-false rule holds for blocked, requestSent,
        // requestReceived and official.
        return (following == null) ? false : following.booleanValue(); }
    /**
     * @return the blocked
     */
    public final Boolean getBlocked() {
        return blocked;
    }
    /**
     * @return the blocked
     */
    public final boolean isBlocked() {
        return (blocked == null) ? false : blocked.booleanValue(); }
    /**
     * @return the requestSent
     */
    public final Boolean getRequestSent() {
        return requestSent;
    }
    /**
     * @return the requestSent
     */
    public final boolean isRequestSent() {
        return (requestSent == null) ? false : requestSent.booleanValue(); }
    /**
     * @return the requestReceived
     */
    public final Boolean getRequestReceived() {
        return requestReceived;
    }
    /**
     * @return the requestReceived
     */
    public final boolean isRequestReceived() {
        return (requestReceived == null) ? false : requestReceived.booleanValue(); }
    /**
     * @return the official
     */
    public final Boolean getOfficial() {
        return official;
    }
    /**
     * @return the official
     */
    public final boolean isOfficial() {
        return (official == null) ? false : official.booleanValue(); }
    /**
     * @return the premium
     */
    public final Boolean getPremium() {
        return premium;
    }
    /**
     * @return the followingCount
     */
    public final Integer getFollowingCount() {
        return followingCount;
    }
    /**
     * @return the followingCount, or 0 if unset
     */
    public final int getFollowingCountValue() {
        return (followingCount == null) ? 0 : followingCount.intValue(); }
    /**
     * @return the followerCount
     */
    public final Integer getFollowerCount() {
        return followerCount;
    }
    /**
     * @return the followerCount, or 0 if unset
     */
    public final int getFollowerCountValue() {
        return (followerCount == null) ? 0 : followerCount.intValue(); }
    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }
    /**
     * @return the diaryCount
     */
    public final Integer getDiaryCount() {
        return diaryCount;
    }
    /**
     * @return the diaryCount, or 0 if unset
     */
    public final int getDiaryCountValue() {
        return (diaryCount == null) ? 0 : diaryCount.intValue(); }
    /**
     * @return the url
     */
    public final String getUrl() {
        return url;
    }
}
