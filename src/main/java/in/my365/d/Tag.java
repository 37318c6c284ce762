package in.my365.d;

import java.util.Date;

import in.my365.util.DateFormatter;

public final class Tag {
    private int id;
    private String type;
    private String name;
    private String thumbnail;
    private Boolean enabled;
    private Date created;
    private String description;

    /**
     * Id 0 stands for unset; TagDao.queryTag ignores ids that are not positive.
     */
    public Tag() {
        this.id = 0;
        this.type = null;
        this.name = null;
        this.thumbnail = null;
        this.enabled = null;
        this.created = null;
        this.description = null;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    public final void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setThumbnail(final String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * The string is parsed into a Date here, so only the parsed value is kept.
     */
    public final void setCreated(final String s) {
        this.created = DateFormatter.parseDate(s);
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    /**
     * A null enabled flag counts as false.
     */
    public final boolean isEnabled() {
        if (this.enabled == null) {
            return false;
        }
        return this.enabled;
    }

    public final Date getCreated() {
        return this.created;
    }

    public final String getDescription() {
        return this.description;
    }
}
