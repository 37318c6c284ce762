/*
 * Shows an ad banner whose loading image is removed once an ad arrives, and hidden while keeping
 * its space when an empty ad or an error comes back.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.my365.R;

import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;

public class AdFragment extends MyFragment {
	private TextView label = null;
	/**
	 * label stays null until onCreateView has run, so this may only be called after the view
	 * exists.
	 */
	public final void setLabel(String text) {
		label.setText(text);
	}
	
	public AdFragment() {
		super();
		layoutId = R.layout.ad_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout directly rather than going through the superclass.
		final View surface = inflater.inflate(getLayoutId(), container, false);
		final AMoAdView adView = (AMoAdView)surface.findViewById(R.id.ad_view);
		final ImageView adLoader = (ImageView)surface.findViewById(R.id.ad_loader);
		
		label = (TextView)surface.findViewById(R.id.ad_label);
		adView.setSid(getString(R.string.ad_moba_id));
		adView.setCallback(new AdCallback() {
			@Override
			public void didReceiveEmptyAd() {
				// Empty and failed results stop the rotation and hide the loader with INVISIBLE,
				// while a received ad uses GONE.
				adView.stopRotation();
				adLoader.setVisibility(View.INVISIBLE);
			}

			@Override
			public void didReceiveAd() {
				adLoader.setVisibility(View.GONE);
			}

			@Override
			public void didFailToReceiveAdWithError() {
				adView.stopRotation();
				adLoader.setVisibility(View.INVISIBLE);
			}
		});
		
		return surface;
	}
}
