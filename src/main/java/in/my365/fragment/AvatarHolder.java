package in.my365.fragment;

import android.widget.ImageView;

/**
 * Holds a single avatar view; it stays null until assigned.
 */
final class AvatarHolder {

    public ImageView avatar = null;

}
