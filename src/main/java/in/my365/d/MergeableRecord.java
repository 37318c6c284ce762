package in.my365.d;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Record whose nullable fields mean "unset". Unset fields can be filled from another record by
 * mergeFrom, and the primitive-returning accessors give defaults for them.
 */
public final class MergeableRecord extends BaseEntity {
    /**
     * Starts at 0, but setRank accepts null, so callers wanting a primitive should use
     * getRankValue.
     */
    private Integer rank = Integer.valueOf(0);
    private String title = null;
    private String author = null;
    private Boolean visible = null;
    /**
     * A primitive int, so it can never be unset and mergeFrom leaves it alone.
     */
    private int position = 0;
    private Boolean starred = null ;
    private Boolean archived = null ;
    private Boolean pinned = null ;
    private Boolean locked = null ;
    private Boolean hidden = null ;
    private Boolean shared = null ;

    private Integer width = null;
    private Integer height = null;
    private Integer depth = null;
    private String link = null;
    private Date published = null;
    private String note = null;
    private List tags = new ArrayList();
    private boolean dirty = false;
    
    /**
     * Fills each null field of target from source and returns the same target object, which is
     * mutated in place. A non-null target value always wins, so a Boolean.FALSE in target is kept
     * over TRUE in source. rank, position, note, tags and dirty are never merged. source is read
     * only for fields that are null in target, so a null source fails only when such a field
     * exists. A null target fails at the first check.
     */
    public static MergeableRecord mergeFrom(MergeableRecord source, MergeableRecord target) {
        if (target.link == null) {
            target.link = source.link;
        }
        if (target.width == null) {
            target.width = source.width;
        }
        if (target.depth == null) {
            target.depth = source.depth;
        }
        if (target.height == null) {
            target.height = source.height;
        }
        if (target.starred == null) {
            target.starred = source.starred;
        }
        if (target.pinned == null) {
            target.pinned = source.pinned;
        }
        if (target.locked == null) {
            target.locked = source.locked;
        }
        if (target.archived == null) {
            target.archived = source.archived;
        }
        if (target.hidden == null) {
            target.hidden = source.hidden;
        }
        if (target.shared == null) {
            target.shared = source.shared;
        }
        if (target.visible == null) {
            target.visible = source.visible;
        }
        if (target.title == null) {
            target.title = source.title;
        }
        if (target.author == null) {
            target.author = source.author;
        }
        // Only the reference is copied, so both records then hold the same Date object.
        if (target.published == null) {
            target.published = source.published;
        }
        
        return target;
    }
    
    /**
     * @return the published
     */
    public final Date getPublished() {
        return published;
    }
    /**
     * @return the tags
     */
    public final List getTags() {
        // Returns the held list itself, so changes made by the caller show in this record.
        return tags;
    }
    /**
     * @return the dirty
     */
    public final boolean isDirty() {
        return dirty;
    }
    /**
     * @return the rank
     */
    public final Integer getRank() {
        return rank;
    }
    /**
     * @param position the position to set
     */
    public final void setPosition(int position) {
        this.position = position;
    }
    /**
     * @param visible the visible to set
     */
    public final void setVisible(Boolean visible) {
        this.visible = visible;
    }
    /**
     * @param rank the rank to set
     */
    public final void setRank(Integer rank) {
        this.rank = rank;
    }
    /**
     * @param pageTitle the pageTitle to set
     */
    public final void setTitle(String pageTitle) {
        this.title = pageTitle;
    }
    /**
     * @param published the published to set
     */
    public final void setPublished(Date published) {
        this.published = published;
    }
    /**
     * @param tags the tags to set
     */
    public final void setTags(List tags) {
        // Keeps the given list itself. Later changes to that list by the caller show here.
        this.tags = tags;
    }
    /**
     * @param dirty the dirty to set
     */
    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    /**
     * @return the rank, or 0 if unset
     */
    public final int getRankValue() {
        // Maps a null rank to 0. For example, rank null gives 0, and rank 5 gives 5.
        return (rank == null) ? 0 : rank.intValue(); }
    /**
     * @param starred the starred to set
     */
    public final void setStarred(Boolean starred) {
        this.starred = starred;
    }
    /**
     * @param height the height to set
     */
    public final void setHeight(Integer height) {
        this.height = height;
    }
    /**
     * @param authorName the authorName to set
     */
    public final void setAuthor(String authorName) {
        this.author = authorName;
    }
    /**
     * @return the pageTitle
     */
    public final String getTitle() {
        return title;
    }
    /**
     * @param archived the archived to set
     */
    public final void setArchived(Boolean archived) {
        this.archived = archived;
    }
    /**
     * @param depth the depth to set
     */
    public final void setDepth(Integer depth) {
        this.depth = depth;
    }
    /**
     * @param pageLink the pageLink to set
     */
    public final void setLink(String pageLink) {
        this.link = pageLink;
    }
    /**
     * @return the authorName
     */
    public final String getAuthor() {
        return author;
    }
    /**
     * @param pinned the pinned to set
     */
    public final void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }
    /**
     * @param width the width to set
     */
    public final void setWidth(Integer width) {
        this.width = width;
    }
    /**
     * @param note the note to set
     */
    public final void setNote(String note) {
        this.note = note;
    }
    /**
     * @return the visible
     */
    public final Boolean getVisible() {
        return visible;
    }
    /**
     * @param locked the locked to set
     */
    public final void setLocked(Boolean locked) {
        this.locked = locked;
    }
    /**
     * @param publishedDateString text parsed into the published date
     */
    public final void setPublishedText(String publishedDateString) {
        // Always overwrites published with the parse result, replacing any value set earlier or
        // filled by mergeFrom.
        this.published = in.my365.util.DateFormatter.parseDate(publishedDateString);
    }
    /**
     * @return the visible, or true if unset
     */
    public final boolean isVisible() {
        // Unlike the other flags, an unset visible reads as true. A null visible is also what lets
        // mergeFrom fill it from the source.
        return (visible == null) ? true : visible.booleanValue(); }
    /**
     * @return the position
     */
    public final int getPosition() {
        return position;
    }
    /**
     * @param hidden the hidden to set
     */
    public final void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }
    /**
     * @return the starred
     */
    public final Boolean getStarred() {
        return starred;
    }
    /**
     * @param shared the shared to set
     */
    public final void setShared(Boolean shared) {
        this.shared = shared;
    }
    /**
     * @return the starred
     */
    public final boolean isStarred() {
        // An unset starred reads as false. The same null-to-false rule holds for archived, pinned,
        // locked and hidden.
        return (starred == null) ? false : starred.booleanValue(); }
    /**
     * @return the archived
     */
    public final Boolean getArchived() {
        return archived;
    }
    /**
     * @return the archived
     */
    public final boolean isArchived() {
        return (archived == null) ? false : archived.booleanValue(); }
    /**
     * @return the pinned
     */
    public final Boolean getPinned() {
        return pinned;
    }
    /**
     * @return the pinned
     */
    public final boolean isPinned() {
        return (pinned == null) ? false : pinned.booleanValue(); }
    /**
     * @return the locked
     */
    public final Boolean getLocked() {
        return locked;
    }
    /**
     * @return the locked
     */
    public final boolean isLocked() {
        return (locked == null) ? false : locked.booleanValue(); }
    /**
     * @return the hidden
     */
    public final Boolean getHidden() {
        return hidden;
    }
    /**
     * @return the hidden
     */
    public final boolean isHidden() {
        return (hidden == null) ? false : hidden.booleanValue(); }
    /**
     * @return the shared
     */
    public final Boolean getShared() {
        return shared;
    }
    /**
     * @return the height
     */
    public final Integer getHeight() {
        return height;
    }
    /**
     * @return the height, or 0 if unset
     */
    public final int getHeightValue() {
        return (height == null) ? 0 : height.intValue(); }
    /**
     * @return the depth
     */
    public final Integer getDepth() {
        return depth;
    }
    /**
     * @return the depth, or 0 if unset
     */
    public final int getDepthValue() {
        return (depth == null) ? 0 : depth.intValue(); }
    /**
     * @return the link
     */
    public final String getLink() {
        return link;
    }
    /**
     * @return the width
     */
    public final Integer getWidth() {
        return width;
    }
    /**
     * @return the width, or 0 if unset
     */
    public final int getWidthValue() {
        return (width == null) ? 0 : width.intValue(); }
    /**
     * @return the note
     */
    public final String getNote() {
        return note;
    }
}
