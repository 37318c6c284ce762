/*
 * Shows one diary entry, fetched by id through DiaryDao, as the single expanded row of a list. The
 * id comes from the constructor or, when that left it at 0 or below, from the "id" argument in
 * onCreate. load reads the cached copy or fetches anew depending on fresh, which the page
 * callbacks toggle. loadDiary records a footprint and refreshes once that completes. reload
 * deletes the stored copy, records the footprint again and loads.
 */
package in.my365.fragment;

import android.os.Bundle;

import in.my365.R;
import in.my365.adapter.DiaryAdapter;
import in.my365.c.Reloadable;
import in.my365.d.Diary;
import in.my365.d.DiaryDao;
import in.my365.d.ResultCallback;
import in.my365.d.TagDao;
import in.my365.positionholder.ListViewPositionHolder;

public class DiaryFragment extends MyListFragment implements Reloadable {
    /**
     * Created once in onStart and kept across restarts, so a rebuilt view reuses the same adapter.
     */
    DiaryAdapter adapter = null;
    /**
     * onPageHidden clears this and onPageShown sets it. So a load() while the page is hidden reads
     * the cache, and onCreate skips loadDiary.
     */
    protected boolean fresh = true;
    /**
     * 0 means unset, in which case onCreate reads the id from the arguments.
     */
    private long diaryId = 0;
    /**
     * Cleared in onStart and set by each completed load. The first result after a start therefore
     * skips capturing the scroll position, while later ones capture it.
     */
    boolean pendingRefresh = false;

    public DiaryFragment() {
        layoutId = R.layout.my365_diary;
        emptyTextRes = R.string.page_loading;
    }

    /**
     * A null id throws here when longValue unboxes it.
     */
    public DiaryFragment(Long diaryId) {
        layoutId = R.layout.my365_diary;
        emptyTextRes = R.string.diary_loading;
        this.diaryId = diaryId.longValue();
    }

    /**
     * Refresh is tied to completion of addFootprint, so the list refresh follows each recorded
     * footprint.
     */
    private void loadDiary() {
        DiaryDao.getInstance().addFootprint(diaryId,
                new ResultCallback() {

                    @Override
                    public void onComplete() {
                        DiaryFragment.this.refresh();
                    }
                });

    }

    @Override
    public final void load() {
        ResultCallback cb = new ResultCallback() {
            // Both onSuccess and onResult route here, so cached and fetched results are handled
            // alike.
            private void handleDiary(Diary diary) {
                if (getListView() != null && pendingRefresh) {
                    // The position is captured before the adapter is cleared, which lets the
                    // scroll be restored once the row is added back.
                    positionHolder = new ListViewPositionHolder(getListView());
                }
                if (diary != null && diary.getTagId() > 0) {
                    TagDao tagDao = TagDao.getInstance();
                    // The followed state is whether TagDao's tag list contains this diary's tag
                    // id. Tag ids of 0 or less skip this step.
                    setTagFollowed(tagDao.getTags().contains(
                            diary.getTagId()));
                }
                if (adapter != null) {
                    // Ads show only when the diary was loaded fresh, that is, while the page is
                    // shown.
                    adapter.setShowAds(fresh);
                    adapter.clear();
                    diary.setExpanded(true);
                    adapter.add(diary);
                }
            }

            @Override
            public void onComplete() {
                pendingRefresh = true;
                setContentShown(true);
                hideLoading();
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onSuccess(Object result) {
                Diary diary = (Diary) result;
                handleDiary(diary);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showError();
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onResult(Object result) {
                Diary diary = (Diary) result;
                handleDiary(diary);
            }
        };
        // Example: after onPageHidden, fresh is false, so a load reads the cached copy and makes
        // no new fetch.
        if (!fresh)
            DiaryDao.getInstance().fetchCached(diaryId, cb);
        else
            DiaryDao.getInstance().fetchDiary(diaryId, cb);
    }

    @Override
    public final void onPageHidden() {
        fresh = false;
        super.onPageHidden();
        // Set after super.onPageHidden, which marks the fragment to load again on resume.
        reloadOnResume = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An id given to the constructor wins over the argument.
            if (diaryId <= 0)
                diaryId = getArguments().getLong("id");
        }
        if (fresh) {
            loadDiary();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContentShown(false);
        com.c.a_2.a().a(
                "diary");
    }

    @Override
    public void onStart() {
        super.onStart();
        pendingRefresh = false;
        if (adapter == null) {
            adapter = new DiaryAdapter(
                    getMyActivity(), R.layout.my365_diary, this);
        }
        setAdapter(adapter);
    }

    @Override
    public final void reload() {

        // Deletes the stored diary before loading again. An id of 0 or less skips the delete.
        if (diaryId > 0) {
            DiaryDao.getInstance().deleteById(diaryId);
        }
        loadDiary();
        load();
    }

    @Override
    public final void onPageShown() {
        fresh = true;
        super.onPageShown();
    }
}
