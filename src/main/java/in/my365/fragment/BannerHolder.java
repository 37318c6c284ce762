package in.my365.fragment;

import android.widget.ImageView;

/**
 * Holds the event banner's image view; it stays null until assigned.
 */
final class BannerHolder {

    public ImageView bannerImage = null;

}
