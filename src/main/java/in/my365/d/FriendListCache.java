/*
 * Caches lists of users fetched by name (recommended, twitter, facebook, star and search) as id
 * lists, while the User records go to UserDao and any photos go to DiaryDao. load() looks up the
 * named list on a new thread and serves it unless needsRefresh rejects it. Otherwise it calls the
 * matching API method, parses each entry into a User, saves the users, records their ids under the
 * name and posts the users back through a Handler made on the calling thread. getUsers() rebuilds
 * a list from those ids, restoring photo counts for recommended and reversed photos for star.
 * followAllFriends() goes straight to the server and skips the cache.
 */
package in.my365.d;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;

public final class FriendListCache
        extends BaseDao
{
    /**
     * Set once in the static block below; objects made with the public constructor have their own
     * separate maps.
     */
    private static FriendListCache instance;
    /**
     * Maps a list name to its List of Integer user ids, keyed exactly as the name was passed to
     * load(), so lookups are case-sensitive even though the name checks ignore case.
     */
    HashMap userIdsByList;
    /**
     * Maps a user id to a photo count, filled only from entries that carry "count"; getUsers()
     * reads it back for the recommended list.
     */
    HashMap photoCountByUserId;
    public List selectedIds;

    public FriendListCache()
    {
        this.userIdsByList = new HashMap();
        this.photoCountByUserId = new HashMap();
        this.selectedIds = new ArrayList();
    }

    static
    {
        instance = new FriendListCache();
    }

    public static FriendListCache getInstance(){
         return instance;
    }

    /**
     * The match is case-sensitive, and a null query throws.
     */
    public static List filter(final List list, final String query) {
        // Builds a new list in the input order; the input list is left unchanged.
        final List list2 = new ArrayList();
        for (final User user : (List<User>) list) {
            // contains() matches anywhere in the name, so the query "ab" keeps both "abc" and
            // "xaby".
            if (user.getScreenName().contains(query)) {
                list2.add(user);
            }
        }
        return list2;
    }

    /**
     * Rebuilds the users for a list name from the cached ids, in stored order, reading each record
     * from UserDao.
     */
    public final List getUsers(final String listName) {
        // Returns null when the key was never loaded. Ids that UserDao no longer finds are
        // skipped.
        final List list = (List) this.userIdsByList.get(listName);
        if (list != null) {
            final ArrayList<User> list2 = new ArrayList<User>();
            for (final Integer n : (List<Integer>) list) {
                final User byId = UserDao.getInstance().findById(n.intValue());
                if (byId != null) {
                    if (listName.equalsIgnoreCase("recommended")) {
                        // Restores the count recorded during load. photoCountByUserId is keyed by
                        // the user id.
                        final Integer n2 = (Integer) this.photoCountByUserId.get(byId.getIdValue());
                        if (n2 != null) {
                            byId.setPhotoCount(n2.intValue());
                        }
                    }
                    // For star, each user gets its diaries from DiaryDao attached as photos; a
                    // null result from findByUserId is attached as it is.
                    if (listName.equalsIgnoreCase("star")) {
                        final List byUserId = DiaryDao.getInstance().findByUserId(n.intValue());
                        if (byUserId != null) {
                            // Reverses the list returned by findByUserId in place.
                            Collections.reverse(byUserId);
                        }
                        byId.setPhotos(byUserId);
                    }
                    list2.add(byId);
                }
            }
            return list2;
        }
        return null;
    }

    public final void clear() {
        this.userIdsByList.clear();
    }

    /**
     * The recommended list has no query, so null is passed.
     */
    public final void loadRecommended(final ResultCallback resultCallback) {
        this.load("recommended", null, resultCallback);
    }

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to it, and all results
     * are posted back there. The query is used only for the search list.
     */
    public final void load(final String listName, final String query, final ResultCallback resultCallback) {
        final Handler handler = new Handler();
        final ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onError(final Throwable t) {
                // Transport errors are also posted through the Handler, so they reach the caller
                // on its own thread.
                FriendListCache.this.postError(resultCallback, t, handler);
            }

            @Override
            public void onResponse(final HashMap hashMap) {
                if (ApiHelper.isError(hashMap)) {
                    FriendListCache.this.postError(resultCallback, new ApiException(hashMap), handler);
                    return;
                }
                // The list is read straight from "response" instead of through getResponse.
                final List<HashMap> list = (List<HashMap>) hashMap.get("response");
                if (list != null) {
                    final ArrayList<User> list2 = new ArrayList<User>();
                    final ArrayList<Integer> list3 = new ArrayList<Integer>();
                    for (final HashMap hashMap2 : list) {
                        final User user = new User();
                        // id is parsed through toString(), so a number or a numeric string works.
                        // screen_name and thumbnail must be present, or toString() throws.
                        user.setId(Integer.valueOf(hashMap2.get("id").toString()));
                        user.setScreenName(hashMap2.get("screen_name").toString());
                        user.setThumbnail(hashMap2.get("thumbnail").toString());
                        if (hashMap2.get("status") != null) {
                            // Only the value "public" (ignoring case) marks a user visible.
                            user.setPublicAccount(Boolean.valueOf(hashMap2.get("status").toString().equalsIgnoreCase("public")));
                        }
                        // The count is parsed from text and remembered per user id, so getUsers()
                        // can put it back on recommended users.
                        if (hashMap2.get("count") != null) {
                            user.setPhotoCount(Integer.valueOf(hashMap2.get("count").toString()));
                            FriendListCache.this.photoCountByUserId.put(user.getIdValue(), user.getPhotoCount());
                        }
                        if (hashMap2.get("follow") != null) {
                            // follow, request, official and premium must arrive as Booleans; the
                            // casts do not convert.
                            user.setFollowing((Boolean)hashMap2.get("follow"));
                        }
                        if (hashMap2.get("request") != null) {
                            user.setRequestSent((Boolean)hashMap2.get("request"));
                        }
                        if (hashMap2.get("official") != null) {
                            user.setOfficial((Boolean)hashMap2.get("official"));
                        }
                        if (hashMap2.get("premium") != null) {
                            user.setPremium((Boolean)hashMap2.get("premium"));
                        }
                        // Each photo entry needs id, user_id, date, text, created and photo.
                        if (hashMap2.get("photos") != null) {
                            final List photos = (List)hashMap2.get("photos");
                            final ArrayList<Diary> tags = new ArrayList<Diary>();
                            for (final HashMap hashMap3 : (List<HashMap>)photos) {
                                final Diary diary = new Diary();
                                diary.setDiaryId(Long.valueOf(hashMap3.get("id").toString()));
                                // The (int) cast from Object unboxes an Integer, so user_id must
                                // not arrive as any other number type.
                                diary.setUserId((int) hashMap3.get("user_id"));
                                diary.setDateFromString(hashMap3.get("date").toString());
                                diary.setText(hashMap3.get("text").toString());
                                diary.setCreated(hashMap3.get("created").toString());
                                diary.setThumbnail(hashMap3.get("photo").toString());
                                tags.add(diary);
                            }
                            user.setPhotos(tags);
                            // Photos are stored in DiaryDao and also attached to the user as tags.
                            DiaryDao.getInstance().saveAll(tags);
                        }
                        list2.add(user);
                        list3.add(Integer.valueOf(user.getIdValue()));
                    }
                    // Users are saved before their ids are stored, so getUsers(), which skips ids
                    // UserDao cannot find, sees every user of the new list.
                    UserDao.getInstance().saveAll(list2);
                    // Results are cached by list name only, so every search query shares the
                    // single "search" entry.
                    FriendListCache.this.userIdsByList.put(listName, list3);
                    FriendListCache.this.postSuccess(resultCallback, list2, handler);
                    return;
                }
                // A missing "response" list is reported as a plain Exception.
                FriendListCache.this.postError(resultCallback, new Exception(), handler);
            }
        };
        // Both the cache check and the API call run on this new thread instead of the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List users = FriendListCache.this.getUsers(listName);
                // Cached users are served unless needsRefresh rejects them.
                if (!FriendListCache.this.needsRefresh(users)) {
                    FriendListCache.this.postSuccess(resultCallback, users, handler);
                    return;
                }
                // Names match ignoring case. Any name other than these five makes no request, so
                // nothing is posted to the callback.
                if (listName.equalsIgnoreCase("recommended")) {
                    FriendListCache.this.getApiClient().getRecommendedFriends(apiCallback);
                } else if (listName.equalsIgnoreCase("twitter")) {
                    FriendListCache.this.getApiClient().getTwitterFriends(apiCallback);
                } else if (listName.equalsIgnoreCase("facebook")) {
                    FriendListCache.this.getApiClient().getFacebookFriends(apiCallback);
                } else if (listName.equalsIgnoreCase("star")) {
                    FriendListCache.this.getApiClient().getStars(apiCallback);
                } else if (listName.equalsIgnoreCase("search")) {
                    // The query goes to the server unchanged; the other lists pass null here.
                    FriendListCache.this.getApiClient().searchUser(query, apiCallback);
                }
            }
        }).start();
    }

    public final void search(final String query, final ResultCallback resultCallback) {
        this.load("search", query, resultCallback);
    }

    /**
     * Returns the live list; nothing in this class adds to it.
     */
    public final List getSelectedIds() {
        return this.selectedIds;
    }

    /**
     * Starred users come from getStars(), and getUsers() later attaches their photos in reversed
     * order.
     */
    public final void loadStarred(final ResultCallback resultCallback) {
        this.load("star", null, resultCallback);
    }

    /**
     * photoCountByUserId keeps the entries recorded for this key.
     */
    public final void remove(final String listName) {
        if (this.userIdsByList.containsKey(listName)) {
            this.userIdsByList.remove(listName);
        }
    }

    /**
     * service is passed to the API unchanged; the cache is neither read nor updated.
     */
    public final void followAllFriends(final String service, final ResultCallback resultCallback) {
        // Callbacks run directly on the ApiCallback's thread, without a Handler. Success carries
        // null.
        this.getApiClient().followAllFriends(service, new ApiCallback() {
            @Override
            public void onError(final Throwable t) {
                resultCallback.onError(t);
            }

            @Override
            public void onComplete() {
                resultCallback.onComplete();
            }

            @Override
            public void onResponse(final HashMap hashMap) {
                if (ApiHelper.isError(hashMap)) {
                    resultCallback.onError(new ApiException(hashMap));
                    return;
                }
                resultCallback.onSuccess((Object) null);
            }
        });
    }
}
