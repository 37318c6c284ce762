package in.my365.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Data holder class for grid entries of the calendar
 */
final class CalendarCellHolder {
    /**
     * Views of one calendar cell, cached in the cell view's tag. The adapter shows either the day
     * part or the entry part and sets the other gone.
     */
    private RelativeLayout cellLayout = null;
    private ImageView dayBackground = null;
    /**
     * Shown only for past days, and only when the session check against the calendar's user id
     * passes. It is hidden again on today's cell.
     */
    private ImageView marker = null;
    /**
     * entryLayout and cellLayout are alternatives; each bind makes exactly one visible.
     */
    private RelativeLayout entryLayout = null;
    private ImageView entryIcon = null;
    /**
     * Receives the entry's thumbnail, or its photo when no thumbnail exists. Its background
     * follows the weekday colour.
     */
    private ImageView thumbnail = null;
    private TextView entryLabel = null;
    /**
     * todayIcon and todayLabel appear only on the current date, which then hides the day
     * background and label.
     */
    private ImageView todayIcon = null;
    private TextView todayLabel = null;
    /**
     * Shows the day of month, formatted with the pattern "d".
     */
    private TextView dayLabel = null;

    /**
     * @method getCellLayout
     * @return the cells Layout
     */
    public RelativeLayout getCellLayout() {
        return cellLayout;
    }

    /**
     * @method getDayBackground
     * @return the background image view
     */
    public ImageView getDayBackground() {
        return dayBackground;
    }

    /**
     * @method getMarker
     * @return the marker view
     */
    public ImageView getMarker() {
        return marker;
    }

    /**
     * @method getEntryLayout
     * @return the entry layout
     */
    public RelativeLayout getEntryLayout() {
        return entryLayout;
    }

    /**
     * @method getEntryIcon
     * @return the entry icon
     */
    public ImageView getEntryIcon() {
        return entryIcon;
    }

    /**
     * @method getThumbnail
     * @return the thumbnail
     */
    public ImageView getThumbnail() {
        return thumbnail;
    }

    /**
     * @method getEntryLabel
     * @return the entry label
     */
    public TextView getEntryLabel() {
        return entryLabel;
    }

    /**
     * @method getTodayIcon
     * @return the today icon
     */
    public ImageView getTodayIcon() {
        return todayIcon;
    }

    /**
     * @method getTodayLabel
     * @return today label
     */
    public TextView getTodayLabel() {
        return todayLabel;
    }

    /**
     * @method getDayLabel
     * @return the day label
     */
    public TextView getDayLabel() {
        return dayLabel;
    }

    /**
     * @method setCellLayout
     * @param cellLayout
     */
    public void setCellLayout(RelativeLayout cellLayout) {
        // The setters are called once, when a cell is inflated. The getters then serve every
        // rebind of that view.
        this.cellLayout = cellLayout;
    }

    /**
     * @method setDayBackground
     * @param dayBackground
     */
    public void setDayBackground(ImageView dayBackground) {
        this.dayBackground = dayBackground;
    }

    /**
     * @method setMarker
     * @param marker
     */
    public void setMarker(ImageView marker) {
        this.marker = marker;
    }

    /**
     * @method setEntryLayout
     * @param entryLayout
     */
    public void setEntryLayout(RelativeLayout entryLayout) {
        this.entryLayout = entryLayout;
    }

    /**
     * @method setEntryIcon
     * @param entryIcon
     */
    public void setEntryIcon(ImageView entryIcon) {
        this.entryIcon = entryIcon;
    }

    /**
     * @method setThumbnail
     * @param thumbnail
     */
    public void setThumbnail(ImageView thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @method setEntryLabel
     * @param entryLabel
     */
    public void setEntryLabel(TextView entryLabel) {
        this.entryLabel = entryLabel;
    }

    /**
     * @method setTodayIcon
     * @param todayIcon
     */
    public void setTodayIcon(ImageView todayIcon) {
        this.todayIcon = todayIcon;
    }

    /**
     * @method setTodayLabel
     * @param todayLabel
     */
    public void setTodayLabel(TextView todayLabel) {
        this.todayLabel = todayLabel;
    }

    /**
     * @method setDayLabel
     * @param dayLabel
     */
    public void setDayLabel(TextView dayLabel) {
        this.dayLabel = dayLabel;
    }
}
