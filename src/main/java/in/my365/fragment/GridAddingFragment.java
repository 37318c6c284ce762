/*
 * Loads a photo grid from PhotoGridCache for the inherited place and tagId. A plain load replaces
 * the adapter's items, and scrolling near the end appends the next page, skipping any Diary whose
 * id is already shown. The loading flag blocks overlapping requests, and the loaded flag holds
 * back paging until a load has finished. finishLoad resets both flags, attaches the scroll
 * listener and reveals the content, and onStop clears loaded so paging waits for the next
 * completed load.
 */
package in.my365.fragment;

import android.widget.AbsListView;

import in.my365.c.Reloadable;
import in.my365.d.Diary;
import in.my365.d.PhotoGridCache;
import in.my365.d.ResultCallback;

import java.util.Iterator;
import java.util.List;

public class GridAddingFragment extends PopularFragment implements AbsListView.OnScrollListener, Reloadable {
    /**
     * Becomes true when a load finishes and false again in onStop; onScroll pages only while it is
     * true.
     */
    boolean loaded = false;
    /**
     * True from the start of a request until finishLoad, so scrolling cannot start a second page
     * request in the meantime.
     */
    boolean loading = false;

    public GridAddingFragment() {
        this.pagingEnabled = false;
    }

    private void loadPage(final boolean add) {
        // With add false the adapter is cleared before the results are added; with add true they
        // are appended to what is shown.
        PhotoGridCache.getInstance().load(this.place, this.tagId, add, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public final void onSuccess(Object result) {
                List<Diary> list = (List<Diary>) result;
                if (list != null && adapter != null) {
                    if (!add) {
                        adapter.clear();
                    }
                    Iterator<Diary> it = list.iterator();
                    while (it.hasNext()) {
                        Diary diary = it.next();
                        boolean found = false;
                        // Each incoming diary is compared against every item already in the
                        // adapter, including ones added earlier from this same result, so a
                        // repeated diaryId is added once.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (((Diary)adapter.getItem(i)).getDiaryId() == diary.getDiaryId()) {
                                found = true;
                            }
                        }
                        if (!found) {
                            adapter.add(diary);
                        }
                    }
                }
            }

			@Override
			public final void onComplete() {
                GridAddingFragment.finishLoad(GridAddingFragment.this);
			}
        });
    }

    @Override
    public final void load() {
        this.loading = true;
        loadPage(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // All three counts are divided by four with integer division before the test, so it works
        // in groups of four items.
        firstVisibleItem /= 4;
        visibleItemCount /= 4;
        totalItemCount /= 4;
        // Example: totalItemCount 40 becomes 10, above 7, so the target is 9; firstVisibleItem 24
        // becomes 6 and visibleItemCount 14 becomes 3, and 6 plus 3 is 9, so the next page loads.
        // Fewer than 28 items gives a total below 7, so no paging happens.
        if (!this.loading && this.loaded && totalItemCount >= 7 && firstVisibleItem + visibleItemCount == (totalItemCount > 7 ? totalItemCount - 1 : totalItemCount)) {
            this.loading = true;
            loadPage(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    static void finishLoad(GridAddingFragment fragment) {
        if (fragment.pullList != null) {
            fragment.pullList.onRefreshComplete();
        }
        // The listener is attached only on the first completion since creation or the last onStop,
        // while loaded is still false.
        if (fragment.getGridView() != null && !fragment.loaded) {
            fragment.getGridView().setOnScrollListener(fragment);
        }
        fragment.loading = false;
        fragment.loaded = true;
        fragment.setContentShown(true);
        fragment.hideLoading();
    }

    @Override
    public void onStop() {
        this.loaded = false;
        super.onStop();
    }
}
