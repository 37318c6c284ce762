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
     * part or the event part and sets the other gone.
     */
    private RelativeLayout cellLayout = null;
    private ImageView dayBackground = null;
    /**
     * Shown only for past days, and only when the session check against the calendar's user id
     * passes. It is hidden again on today's cell.
     */
    private ImageView marker = null;
    /**
     * eventLayout and cellLayout are alternatives; each bind makes exactly one visible.
     */
    private RelativeLayout eventLayout = null;
    private ImageView eventStartIcon = null;
    /**
     * Receives the entry's thumbnail, or its photo when no thumbnail exists. Its background
     * follows the weekday colour.
     */
    private ImageView eventEndIcon = null;
    private TextView eventLabel = null;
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
     * @method getEventLayout
     * @return the event Layout
     */
    public RelativeLayout getEventLayout() {
        return eventLayout;
    }

    /**
     * @method getEventStartIcon
     * @return the event start icon
     */
    public ImageView getEventStartIcon() {
        return eventStartIcon;
    }

    /**
     * @method getEventEndIcon
     * @return the event end icon
     */
    public ImageView getEventEndIcon() {
        return eventEndIcon;
    }

    /**
     * @method getEventLabel
     * @return the event label
     */
    public TextView getEventLabel() {
        return eventLabel;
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
     * @method setEventLayout
     * @param eventLayout
     */
    public void setEventLayout(RelativeLayout eventLayout) {
        this.eventLayout = eventLayout;
    }

    /**
     * @method setEventStartIcon
     * @param eventStartIcon
     */
    public void setEventStartIcon(ImageView eventStartIcon) {
        this.eventStartIcon = eventStartIcon;
    }

    /**
     * @method setEventEndIcon
     * @param eventEndIcon
     */
    public void setEventEndIcon(ImageView eventEndIcon) {
        this.eventEndIcon = eventEndIcon;
    }

    /**
     * @method setEventLabel
     * @param eventLabel
     */
    public void setEventLabel(TextView eventLabel) {
        this.eventLabel = eventLabel;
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
