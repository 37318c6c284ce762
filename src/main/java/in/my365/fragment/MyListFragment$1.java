package in.my365.fragment;

final class MyListFragment$1 implements Runnable {
	final MyListFragment	fragment;
	
	MyListFragment$1(final MyListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		// Posted from ensureList, so listView is set whenever this runs before onDestroyView.
		fragment.listView.focusableViewAvailable(fragment.listView);
	}
}
