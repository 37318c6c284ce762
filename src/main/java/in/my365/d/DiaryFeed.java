/*
 * Pages the feed. feedIds gathers diary ids in server order across calls, diaryIds keeps the
 * server's "diary_ids" value to pass back to getFeed, and hasMore records whether more can be
 * fetched. fetchFeed serves a request from the local table when enough ids are held, and otherwise
 * asks the API for the shortfall. It then merges fresh and stored diaries, saves the fresh ones
 * and posts the combined list. A separate map remembers which diaries are expanded.
 */
package in.my365.d;

import android.os.Handler;

import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DiaryFeed extends BaseDao {

    private static DiaryFeed instance = new DiaryFeed();

    public static DiaryFeed getInstance() {
        return instance;
    }

    String diaryIds = null;
	boolean hasMore = true;
	/**
	 * A copy-on-write list lets worker threads iterate it while API callbacks append to it.
	 */
	CopyOnWriteArrayList feedIds = new CopyOnWriteArrayList();  
	private HashMap expandedMap = new HashMap();

	public void fetchFeed(final int size, final ResultCallback callback) {
		final Handler handler = new Handler();
		
		final ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onResponse(HashMap responseMap) {
				HashMap response = null;

				if (!(getApiClient().getResponse(responseMap) instanceof Map)) {
					postError(callback, new ApiException(responseMap), handler);
					return;
				}

				response = (HashMap) getApiClient().getResponse(responseMap);
				if (response == null) {
					postError(callback, new Exception(), handler);
					return;
				}
				
				final ArrayList feed = (ArrayList) response.get("feed");
				if (feed == null) {
					postError(callback, new Exception(), handler);
					return;
				}
				
				hasMore = (Boolean) response.get("more");
				diaryIds = response.get("diary_ids").toString();
				
				final List fetched = new ArrayList();
				
				for (int i = 0; i < feed.size(); i++) {
					HashMap result = (HashMap) feed.get(i);
					Diary diary = ApiHelper.parseDiary(result);
					
					fetched.add(diary);
					feedIds.add(diary.getDiaryId());
				}
				
				// Paging stops once 200 ids are held, whatever the server's flag says.
				if (feedIds.size() >= 200) hasMore = false;
				
				new Thread(new Runnable() {
					public void run() {
						List results = new ArrayList();
						
						List stored = DiaryDao.getInstance().findByIds(feedIds);
						Iterator idit = feedIds.iterator();

						// prefer the freshly fetched diary, fall back to the stored one
						while (idit.hasNext()) {
							long id = ((Long) idit.next()).longValue();
							
							Diary matched = null;
							Iterator fetchedit = fetched.iterator();
							while (fetchedit.hasNext()) {
								Diary diary = (Diary) fetchedit.next();
								if (diary.getDiaryId() == id) {
									matched = diary;
									break;
								}
							}
							
							if (matched == null && stored != null) {
								Iterator storedit = stored.iterator();
								while (storedit.hasNext()) {
									Diary diary = (Diary) storedit.next();
									if (diary.getDiaryId() == id) {
										matched = diary;
										break;
									}
								}
							}
							
							// Ids found in neither list are skipped, so results can be shorter
							// than feedIds.
							if (matched != null) results.add(matched);
						}
						
						// saveAll runs on its own thread, so results are posted without waiting
						// for the save.
						DiaryDao.getInstance().saveAll(fetched);
						
						postSuccess(callback, results, handler);
					}
				}).start();
			}
		};

		new Thread(new Runnable() {
			public void run() {
				// Asking for fewer ids than are held, while below the cap, turns paging back on.
				if (size < feedIds.size() && size < 200) hasMore = true;

				// For example, size 40 with 30 ids held and more available asks the API for 10;
				// size 20 with 30 ids held reads the first 20 from the table.
				if (size > feedIds.size() && hasMore) {
					getApiClient().getFeed(diaryIds, size - feedIds.size(), apiCallback);
				} else {
					List subIds = null;
					try {
						subIds = feedIds.subList(0, Math.min(size, feedIds.size()));
					} catch (Exception e) {
						postError(callback, new Exception(), handler);
						return;
					}

					List result = DiaryDao.getInstance().findByIds(subIds);
					postSuccess(callback, result, handler);
				}
			}
		}).start();
	}
	
	public void setExpanded(long diaryId, boolean expanded) {
		// Keys are boxed Long ids, and isExpanded gives false for any id never set.
		expandedMap.put(diaryId, expanded);
	}
	
	public boolean isExpanded(long diaryId) {
		return expandedMap.containsKey(diaryId) ? ((Boolean) expandedMap.get(diaryId)).booleanValue() : false;
	}
	
	/**
	 * Keeps expandedMap; clear also empties it.
	 */
	public void reset() {
		diaryIds = null;
		hasMore = true;
		feedIds = new CopyOnWriteArrayList();
	}

	public boolean hasMore() {
		return hasMore;
	}
	
	public void clear() {
		expandedMap.clear();
		reset();
	}

	public HashMap getExpandedMap() {
		return expandedMap;
	}
	
}
