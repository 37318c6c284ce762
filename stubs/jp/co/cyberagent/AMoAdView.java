// Stand-in for the ad SDK's banner view: an empty view that shows no ad, loads nothing and reports nothing.
package jp.co.cyberagent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMoAdView extends FrameLayout {
    public AMoAdView(Context context) {
        super(context);
    }

    public AMoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSid(String sid) {
    }

    public void setCallback(AdCallback callback) {
    }

    public void requestFreshAd() {
    }

    public void stopRotation() {
    }
}
