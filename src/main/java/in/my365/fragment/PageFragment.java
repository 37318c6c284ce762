/*
 * Shows the URL from the "url" argument in a MyWebView and registers that web view with the
 * hosting activity while the page is visible. onResume loads the page, hands the web view and a
 * hidden temporary web view to the activity, and refreshes ads. Under MainActivity it also sets
 * the tag-follow state when a positive tagId is given, or otherwise hides the bottom bar. onStop
 * unregisters the web view, shows the bottom bar again and hides the second ad view.
 */
package in.my365.fragment;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

import in.my365.R;
import in.my365.activity.MainActivity;
import in.my365.d.TagDao;
import in.my365.view.MyWebView;
import in.my365.view.TemporaryWebView;

import jp.co.cyberagent.AMoAdView;

public class PageFragment extends MyFragment {

	public PageFragment() {
		super();
		layoutId = R.layout.myweb_fragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refreshWebViewMenuItem:
			// Reloads the activity's current web view after resetting the page URL to the current
			// one; returns false when there is no web view.
			if (getMyActivity().getWebView() != null) {
				getMyActivity().setPageUrl(getMyActivity().getCurrentUrl());
				getMyActivity().getWebView().reload();
				return true;
			}
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		com.c.a_2.a().a("webPage");
		if ((getMyActivity() instanceof MainActivity)) {
			if (getArguments().getInt("tagId") > 0)
				setTagFollowed(TagDao
						.getInstance()
						.getTags()
						.contains(Integer.valueOf(getArguments().getInt("tagId"))));
			else
				getMyActivity().findViewById(R.id.myBottomBar).setVisibility(
						View.GONE);
		}

		MyWebView webView = (MyWebView) getView().findViewById(R.id.myWebView);

		webView.setTag("fragment");
		// Runs on every resume, so returning to the page loads the URL again.
		webView.loadUrl(getArguments().getString("url"));
		webView.setVisibility(View.VISIBLE);
		getMyActivity().setWebView(webView);

		getMyActivity().setTemporaryWebView(
				(TemporaryWebView) getView().findViewById(R.id.myTempWebView));
		getView().findViewById(R.id.myTempWebView).setVisibility(View.GONE);

		getMyActivity().refreshAds();

	}

	@Override
	public void onStop() {
		super.onStop();
		// The hidden page's web view no longer takes Back or blocks the activity's routes.
		getMyActivity().setWebView(null);
		if ((getMyActivity() instanceof MainActivity)) {
			getMyActivity().findViewById(R.id.myBottomBar).setVisibility(
					View.VISIBLE);
			AMoAdView adView = ((AMoAdView) getMyActivity().findViewById(
					R.id.myAdView2));

			if (adView != null)
				adView.setVisibility(View.GONE);
		}

	}
}
