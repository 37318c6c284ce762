package in.my365.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @class DropDownHolder
 * Data holding object for dropdowns
 */
final class DropDownHolder {
    /**
     * Cached views of one dropdown row, stored as the row view's tag.
     */
    TextView label;
    ImageView icon;
}
