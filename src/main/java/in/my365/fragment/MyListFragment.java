/*
 * Manages a ListView inside the fragment's content view, switching between a progress container
 * and a list container and keeping a scroll-position holder across pauses and saved state.
 * ensureList looks up the views from getView() on first use, installs the empty view and click
 * listener, re-applies any adapter set before the views existed, and posts a focus request;
 * getListView, setAdapter and setListShown all depend on it. Fades run only when the view is
 * attached to a window. onDestroyView drops the view references so the next ensureList looks them
 * up again; onPause and onSaveInstanceState write the position, and onActivityCreated reads it
 * back.
 */
package in.my365.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.my365.R;
import in.my365.positionholder.ListViewPositionHolder;

public class MyListFragment extends MyFragment {

	/**
	 * Replaced by the parcel in onActivityCreated and by a fresh snapshot in onSaveInstanceState;
	 * it becomes null when a restored bundle has no "positionHolder" entry, which is why every use
	 * checks for null.
	 */
	protected ListViewPositionHolder positionHolder = new ListViewPositionHolder();

	public MyListFragment() {
		super();
		layoutId = R.layout.list_content;
		hasOptionsMenu = true;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; used only to post and cancel
	 * focusRunnable.
	 */
	final private Handler handler = new Handler();

	final private Runnable focusRunnable = new FocusRequest(this);
	final private AdapterView.OnItemClickListener itemClickListener = new IgnoredItemClickListener(this);
	/**
	 * Put into emptyText by ensureList when the layout has no android.R.id.empty view.
	 */
	CharSequence emptyMessage;
	ListAdapter adapter;
	ListView listView;
	View progressContainer;
	View emptyView;
	TextView emptyText;
	View listContainer;
	/**
	 * True while the list container is the visible one; onDestroyView resets it so the next view
	 * starts from scratch.
	 */
	boolean listShown;

	public static void doNothing() {
		return;
	}

	/**
	 * The adapter is stored even before the views exist, and ensureList applies it later. The list
	 * is revealed only when it is hidden and no adapter was set before. For example, ensureList
	 * with no adapter shows progress, and a later setAdapter(a) shows the list, fading in only if
	 * the root view has a window token.
	 */
	public final void setAdapter(ListAdapter listAdapter) {
		boolean hasListAdapter = adapter != null;
		adapter = listAdapter;
		if (listView != null) {
			listView.setAdapter(listAdapter);
			if (!listShown && !hasListAdapter) {
				setListShown(true,getView().getWindowToken()!=null);
			}
		}
	}

	/**
	 * Throws when the root is itself a ListView or the layout lacks a progressContainer. It
	 * returns early when the state is unchanged, so repeated calls start no new animation.
	 */
	private void setListShown(boolean shown, boolean animate) {
		ensureList();
		if (progressContainer == null) {
			throw new IllegalStateException(
					"Can't be used with a custom content view");
		}
		if (listShown == shown) {
			return;
		}
		listShown = shown;
		if (shown) {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), android.R.anim.fade_out));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			} else {
				// Cancels any fade still running so the visibility switch takes effect at once.
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), android.R.anim.fade_in));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public final void restorePosition(boolean force) {
		ListView listView = getListView();
		if (listView != null && positionHolder != null) {
			positionHolder.restorePosition(listView, force);
		}
	}

	/**
	 * Any exception from ensureList is swallowed and turns into null: view not created yet, or a
	 * missing or wrong android.R.id.list. Callers must therefore check for null rather than catch.
	 */
	public final ListView getListView() {
		ListView listView = null;
		try {
			ensureList();
			listView = this.listView;
		} catch (Exception e) {
		}
		return listView;
	}

	private void ensureList() {
		if (listView != null) {
			return;
		}

		// Make sure view hierarchy has been completely created
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		// A root ListView has no containers or empty views, so the later setListShown(false,
		// false) is skipped and an explicit setListShown call throws.
		if (root instanceof ListView) {
			listView = (ListView) root;
		} else {
			// emptyTextView is preferred; when present it starts hidden and android.R.id.empty is
			// not looked up.
			emptyText = (TextView) root.findViewById(R.id.emptyTextView);
			if (emptyText == null) {
				emptyView = root.findViewById(android.R.id.empty);
			} else {
				emptyText.setVisibility(View.GONE);
			}
			progressContainer = root.findViewById(R.id.progressContainer);
			listContainer = root.findViewById(R.id.listContainer);
			View rawListView = root.findViewById(android.R.id.list);
			// Also throws when no view has that id, since null fails instanceof.
			if (!(rawListView instanceof ListView)) {
				throw new RuntimeException(
						"Content has view with id attribute 'android.R.id.list' "
								+ "that is not a ListView class");
			}
			listView = (ListView) rawListView;
			if (listView == null) {
				throw new RuntimeException(
						"Your content must have a ListView whose id attribute is "
								+ "'android.R.id.list'");
			}
			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			} else if (emptyMessage != null) {
				emptyText.setText(emptyMessage);
				listView.setEmptyView(emptyText);
			}
		}
		// The list is assumed shown; without an adapter the next branch switches to progress
		// without animation.
		listShown = true;
		listView.setOnItemClickListener(itemClickListener);
		if (adapter != null) {
			// Re-applies an adapter set before the views existed, now that listView is known; the
			// list stays visible because listShown was just set.
			ListAdapter adapter = this.adapter;
			this.adapter = null;
			setAdapter(adapter);
		} else {
			if (progressContainer != null) {
				setListShown(false, false);
			}
		}
		// Posted rather than run inline. onDestroyView removes it before clearing listView, which
		// the runnable reads.
		handler.post(focusRunnable);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceStates) {
		if (savedInstanceStates != null)
			positionHolder = savedInstanceStates
					.getParcelable("positionHolder");
		super.onActivityCreated(savedInstanceStates);
	}

	@Override
	public void onDestroyView() {
		// Cancelled first so a pending focus request never runs against the listView cleared
		// below.
		handler.removeCallbacks(focusRunnable);
		this.listView = null;
		this.listShown = false;
		this.listContainer = null;
		this.progressContainer = null;
		this.emptyView = null;
		this.emptyText = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes into the existing holder; nothing is saved while the holder is null.
		if (getListView() != null) {
			if (positionHolder != null)
				positionHolder.savePosition(getListView());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		ListView listView = getListView();
		if (listView != null) {
			// A fresh snapshot of the current position replaces the holder. Without a list, the
			// holder that onPause filled is saved.
			positionHolder = new ListViewPositionHolder(listView);
		}
		bundle.putParcelable("positionHolder", positionHolder);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Run through the handler after ensureList; it offers listView to its own
	 * focusableViewAvailable.
	 */
	static final class FocusRequest implements Runnable {
		final MyListFragment	fragment;

		FocusRequest(final MyListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void run() {
			fragment.listView.focusableViewAvailable(fragment.listView);
		}
	}

	/**
	 * Installed on every list by ensureList; each click goes to doNothing and has no effect.
	 */
	static final class IgnoredItemClickListener implements AdapterView.OnItemClickListener {
		final MyListFragment	fragment;

		IgnoredItemClickListener(final MyListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long itemId) {
			MyListFragment.doNothing();
		}
	}
}
