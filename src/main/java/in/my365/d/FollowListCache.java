package in.my365.d;

import android.os.Handler;

import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;
import in.my365.network.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is an internal cache intended to store
 * list data about followers and following
 *
 * Only the ids of the last query are kept here, the
 * user records themselves are kept in UserDao
 */
public final class FollowListCache extends BaseDao {

    /**
     * Singleton instance
     */
    private static FollowListCache instance = new FollowListCache();

    /** internal list of ids this cache represents */
    private List ids = null;

    /** The flag of the query the cached ids belong to */
    private boolean cachedFollowing = false;

    /** Represents the user id of the user we're querying */
    private int cachedUserId = 0;


    /**
     * The instance is built when the class is first loaded, so BaseDao's constructor reads
     * My365Application.getDatabase() on that first access.
     */
    public static FollowListCache getInstance() {
        return instance;
    }


    /**
     * Get the cached users for this user and flag
     *
     * @param userId
     * @param following true to query the users followed, false to query the followers
     * @return the cached users, or null when the cache holds another query
     */
    public final List getUsers(int userId, boolean following) {
        List users = null;
        // Returns null unless the cache holds exactly this user id and flag. After invalidate() it
        // returns null for every query, because ids is null.
        if (this.cachedUserId == userId && this.cachedFollowing == following && this.ids != null) {
            users =  new ArrayList();
            for (Object id : ids) {
                // The ids are cast back to Integer here, so store() must only put Integer values
                // into ids.
                users.add(UserDao.getInstance().findById((Integer) id));
            }
        }
        return users;
    }

    /**
     * Setting ids to null is what empties the cache; getUsers() checks it before the key and
     * flag.
     */
    public final void invalidate() {
        cachedFollowing = true;
        cachedUserId = 0;
        ids = null;
    }

    public final void load(final int userId, final boolean following, final ResultCallback callback) {

        // The Handler binds to the calling thread's Looper, so load() must be called from a thread
        // that has one. All callbacks are posted back to that thread.
        final Handler handler = new Handler();

        final ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void onResponse(HashMap response) {
                if (ApiHelper.isError(response)) {
                    postError(callback, new ApiException(response), handler);
                }
                else {
                    // keeps the client's context current
                    getApiClient();
                    ArrayList json = (ArrayList) ApiClient.getResponse(response);
                    if (json != null) {
                        List users = new ArrayList();
                        // Every entry must carry an Integer "id" and a non-null "thumbnail", or
                        // the cast or toString() throws. "screen_name" may be missing.
                        for (HashMap hash : (ArrayList<HashMap>) json) {
                            User user = new User();
                            user.setId((Integer) hash.get("id"));
                            if (hash.get("screen_name") != null) {
                                user.setScreenName(hash.get("screen_name").toString());
                            }
                            user.setThumbnail(hash.get("thumbnail").toString());
                            users.add(user);
                        }

                        // The cache is stored before the callback is posted, so the callback sees
                        // the new ids.
                        store(userId, following, users);
                        postSuccess(callback, users, handler);
                    }
                    else {
                        postError(callback, new Exception(), handler);
                    }
                }
            }
        };



        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List users = getUsers(userId, following);
                // isStale() also returns true for a null list, so a cache miss always goes to the
                // server.
                if (!isStale(users, userId)) {
                    postSuccess(callback, users, handler);
                }
                else {
                    if (following) {
                        getApiClient().getFollowing(userId, apiCallback);
                    }
                    else {
                        getApiClient().getFollowers(userId, apiCallback);
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Replaces the cached key, flag and id list as a whole. Earlier ids are not merged.
     */
    public final void store(int userId, boolean following, List users) {
        this.cachedFollowing = following;
        this.cachedUserId  = userId;

        List ids = new ArrayList();
        for (User user : (List<User>) users) {
            ids.add(user.getIdValue());
        }
        this.ids = ids;

        UserDao.getInstance().saveAll(users);
    }

    public final boolean isStale(List users, int userId) {
        boolean stale = true;

        // needsRefresh() is checked first so size() is never called on a null list. An empty list
        // always counts as stale.
        if (!super.needsRefresh(users) && users.size() != 0) {
            User model = UserDao.getInstance().findById(userId);
            // The list is fresh only if both the follower and following counts of the queried user
            // are no larger than its size. For example, with 10 cached users, a follower count of 12
            // makes it stale.
            if (model != null && model.getFollowerCountValue() <= users.size() && model.getFollowingCountValue() <= users.size()) {
                stale = false;
            }
        }

        return stale;
    }

}
