/*
 * Holds a grid cell's image view so TagPickerAdapter.getView can reuse it.
 */
package in.my365.adapter;

import android.widget.ImageView;

final class ImageHolder
{
    ImageView tagImage = null;
}
