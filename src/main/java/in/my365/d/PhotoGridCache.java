/*
 * Caches, per place and tag, the ordered ids of diaries fetched from the API, while the Diary
 * records themselves are kept in DiaryDao. load runs on a new thread. If a cached id list exists
 * and add is false, it posts the stored diaries. Otherwise it requests popular or new diaries, and
 * the ApiCallback turns the feed into Diary objects, saves them, records their ids and, for tags
 * above 0, an offset for the next page. Results and errors are handed the Handler created on the
 * calling thread. The two maps are read on the worker thread and written in the callback.
 */
package in.my365.d;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;

public final class PhotoGridCache
        extends BaseDao {
    /**
     * Maps a cache key to a List of Long diary ids, in the order the feed returned them.
     */
    HashMap idsByKey;
    private static PhotoGridCache instance = new PhotoGridCache();
    /**
     * Maps a cache key to the offset String sent as the paging value of the next "new" request.
     */
    HashMap offsetByKey;

    public static PhotoGridCache getInstance() {
        return PhotoGridCache.instance;
    }

    public PhotoGridCache() {
        idsByKey = new HashMap();
        offsetByKey = new HashMap();
    }

    /**
     * Offsets are kept; only remove(key) drops both maps' entries.
     */
    public final void clear() {
        this.idsByKey.clear();
    }

    public final void remove(String key) {
        idsByKey.remove(key);
        offsetByKey.remove(key);
    }

    /**
     * Passes add as false, so a cached id list is used whenever one exists.
     */
    public final void load(final String place, final int tagId, final ResultCallback resultCallback) {
        this.load(place, tagId, false, resultCallback);
    }

    /**
     * add true always sends a request. For "new" it also sends the stored offset and keeps the
     * earlier ids in front of the new ones.
     */
    public final void load(final String place, final int tagId, final boolean add, final ResultCallback resultCallback) {
        // Tags above 0 are cached under "place_tagId", for example "new_2". Tag 0 is cached under
        // the place name alone.
        final String cacheKey = place + "_" + String.valueOf(tagId);
        // Built on the calling thread, so that thread must have a Looper, or Android's Handler
        // constructor throws.
        final Handler handler = new Handler();
        final ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onResponse(final HashMap hashMap) {
                if (ApiHelper.isError(hashMap)) {
                    PhotoGridCache.this.postError(resultCallback, new ApiException(hashMap), handler);
                    return;
                } else {
                    // Each element of the payload is one diary record, read by key below.
                    final ArrayList feed = (ArrayList<HashMap>) PhotoGridCache.this.getApiClient().getResponse(hashMap);
                    if (feed != null) {
                        final ArrayList diaries = new ArrayList();
                        List ids = new ArrayList();

                        // For "new", earlier ids under the same key come first and the new results
                        // are appended after them.
                        if (tagId > 0 && place.equalsIgnoreCase("new")) {
                            List oldIds = (List)idsByKey.get(cacheKey);

                            if (oldIds != null) {
                                for (Long lng: (List<Long>)oldIds) {
                                    ids.add(lng);
                                }
                            }
                        }

                        for (final HashMap m: (ArrayList<HashMap>)feed) {
                            final Diary diary = new Diary();
                            // The id goes through toString, so any numeric form parses. "date",
                            // "text", "created" and "photo" must be present, while "language",
                            // "screen_name" and "thumbnail" are optional.
                            diary.setDiaryId(Long.valueOf(m.get("id").toString()));
                            // user_id and photo_id must arrive as Integers, because the casts do
                            // not convert them.
                            diary.setUserId((int) m.get("user_id"));
                            diary.setDateFromString(m.get("date").toString());
                            diary.setPhotoId((int)m.get("photo_id"));
                            diary.setText(m.get("text").toString());
                            diary.setCreated(m.get("created").toString());
                            if (m.get("language") != null) {
                                diary.setLanguage(m.get("language").toString());
                            }
                            if (m.get("screen_name") != null) {
                                diary.setUserScreenName(m.get("screen_name").toString());
                            }
                            if (m.get("thumbnail") != null) {
                                diary.setUserThumbnail(m.get("thumbnail").toString());
                            }
                            diary.setThumbnail(m.get("photo").toString());
                            diaries.add(diary);
                            ids.add(diary.getDiaryId());
                        }

                        // The diaries are saved before their ids are stored, so a later cache hit
                        // can rebuild them with findByIds.
                        DiaryDao.getInstance().saveAll(diaries);

                        if (tagId > 0) {
                            // Replaces the previous list. For "popular" the earlier ids are
                            // dropped, and for "new" the list already holds them.
                            idsByKey.put(cacheKey, ids);

                            // The offset is the index of the last id. Example: 25 ids give "24",
                            // and no ids give "0".
                            int offset = ids.size() - 1;

                            if (ids.isEmpty()) {
                                offset = 0;
                            }

                            offsetByKey.put(cacheKey, String.valueOf(offset));

                        } else {
                            // No offset is recorded for these keys.
                            idsByKey.put(place, ids);
                        }


                        // Only diaries parsed from this response are posted. Example: with 20
                        // cached ids and 10 new results, ids holds 30 and the callback gets 10.
                        postSuccess(resultCallback, diaries, handler);
                        return;
                    }
                    // A null payload is reported as a plain Exception with no API details.
                    PhotoGridCache.this.postError(resultCallback, new Exception(), handler);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List list;
                // The key is chosen the same way as when the ids are stored in the callback.
                if (tagId > 0) {
                    list = (List) idsByKey.get(cacheKey);
                } else {
                    list = (List) idsByKey.get(place);
                }

                // A place other than "popular" or "new" sends no request, so the callback is never
                // invoked.
                if (list == null || add) {
                    if (place.equalsIgnoreCase("popular")) {
                        // For "popular", add only forces the refetch, and no offset is sent.
                        PhotoGridCache.this.getApiClient().getPopular(tagId, apiCallback);
                    } else if (place.equalsIgnoreCase("new")) {

                        String offset = null;

                        if (add) {
                            // The stored offset is sent only when adding; otherwise null is passed.
                            offset = (String) offsetByKey.get(cacheKey);
                        }

                        PhotoGridCache.this.getApiClient().getNewDiaries(tagId, offset, apiCallback);
                    }
                } else {
                    // On a cache hit there is no network call, and the diaries come from DiaryDao
                    // by their cached ids.
                    postSuccess(resultCallback, DiaryDao.getInstance().findByIds(list), handler);
                }
            }
        }).start();

    }
}
