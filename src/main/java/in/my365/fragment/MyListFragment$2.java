package in.my365.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener set on every list by ensureList. A click does nothing here.
 */
final class MyListFragment$2 implements AdapterView.OnItemClickListener {
	final MyListFragment	fragment;
	
	MyListFragment$2(final MyListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long itemId) {
		MyListFragment.doNothing();
	}
}
