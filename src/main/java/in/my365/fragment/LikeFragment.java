/*
 * Shows a diary's likes. onCreate reads the diary id, and onStart binds a single LikeListAdapter
 * to the list. The load that MyFragment starts on resume asks LikeDao for the likes and refills
 * the adapter. reload first drops this diary's stored likes, then loads again.
 */
package in.my365.fragment;

import android.os.Bundle;

import in.my365.adapter.LikeListAdapter;
import in.my365.c.Reloadable;
import in.my365.d.LikeDao;
import in.my365.d.LikeEntry;
import in.my365.d.ResultCallback;

import java.util.List;

/**
 * Lists the users who liked the diary in the "diaryId" argument, which LikeActivity gives as an
 * int and the fragment route as a long. A tapped row opens that user.
 */
public class LikeFragment extends MyListFragment implements Reloadable {
    LikeListAdapter adapter = null;
    /**
     * Stays 0 when the argument is missing or not a Number; an Integer 42 becomes 42L.
     */
    long diaryId = 0;

    public LikeFragment() {
        super();
    }

    @Override
    public final void load() {
        LikeDao.getInstance().loadByDiaryId(diaryId, new ResultCallback() {
            // The cached likers come through onResult, the server's through onSuccess.
            private void applyLikes(List likes) {
                // A null list is ignored, and so is a result that arrives before onStart has
                // created the adapter; otherwise the rows are replaced, not appended.
                if (likes != null && adapter != null) {
                    adapter.clear();
                    for (Object like : likes) {
                        adapter.add((LikeEntry) like);
                    }
                }
            }

            @Override
            public final void onResult(Object result) {
                applyLikes((List) result);
            }

            @Override
            public final void onSuccess(Object result) {
                applyLikes((List) result);
            }

            @Override
            public final void onError(Throwable error) {
                showError();
            }

            @Override
            public final void onComplete() {
                hideLoading();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().get("diaryId") instanceof Number) {
            diaryId = ((Number) getArguments().get("diaryId")).longValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the loading state after super has posted the load; hideLoading in onComplete ends
        // it.
        setContentShown(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter outlives a stop and start, so loaded rows are kept; it is rebound on each
        // start because the list view may have been rebuilt.
        if (adapter == null) {
            adapter = new LikeListAdapter(getAppContext(), this);
        }
        setAdapter(adapter);
    }

    @Override
    public final void reload() {
        LikeDao.getInstance().deleteByDiaryId(diaryId);
        load();
    }
}
