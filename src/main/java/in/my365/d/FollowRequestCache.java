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
 * just the ids of a list of users, the user records
 * themselves are kept in UserDao
 */
public final class FollowRequestCache extends BaseDao {

    /**
     * Singleton instance
     */
    private static FollowRequestCache instance = new FollowRequestCache();

    /** internal list of ids this cache represents */
    private List ids = new ArrayList();

    /**
     * Return whether a list is null or empty
     *
     * @param list list which needs to be checked
     * @return true if the list is null or empty
     */
    public static boolean isListEmpty(List list) {
        // Both null and empty count as "no data", which is what needsRefresh() relies on.
        return list == null || list.size() == 0;
    }

    public static FollowRequestCache getInstance() {
        return instance;
    }

    /**
     * Return the users whose ids are cached
     *
     * @return list of users in List<User>
     */
    public final List getUsers() {
        // ids starts non-null, so this returns an empty list, never null, when nothing is cached.
        List users =  new ArrayList();
        for (Object id : ids) {
            users.add(UserDao.getInstance().findById((Integer) id));
        }
        return users;
    }

    public final void removeId(int id) {
        for (Object object : ids) {
            if (id == (Integer) object) {
                // The loop breaks right after removing, which avoids a
                // ConcurrentModificationException from the iterator. Only the first matching id is
                // removed.
                ids.remove(object);
                break;
            }
        }
    }

    public final void load(final ResultCallback callback) {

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
                        for (HashMap hash : (ArrayList<HashMap>) json) {
                            User user = new User();
                            // "id" is parsed through toString(), so either a number or a numeric
                            // string is accepted. "screen_name", "thumbnail" and "status" must all
                            // be present.
                            user.setId(Integer.valueOf(hash.get("id").toString()));
                            user.setScreenName(hash.get("screen_name").toString());
                            user.setThumbnail(hash.get("thumbnail").toString());
                            // Only the status "public" (in any case) makes the user visible; any
                            // other value hides it.
                            user.setPublicAccount(hash.get("status").toString().equalsIgnoreCase("public"));
                            user.setRequestReceived(true);
                            users.add(user);
                        }

                        replace(users);
                        postSuccess(callback, users, handler);
                    }
                    else {
                        postError(callback, new Exception(), handler);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                postError(callback, error, handler);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List users = getUsers();
                // An empty cache is treated as stale, so an empty result is fetched again on every
                // load.
                if (!needsRefresh(users)) {
                    postSuccess(callback, users, handler);
                }
                else {
                    getApiClient().getFollowRequests(apiCallback);
                }
            }
        });
        // Unlike the cache lookup, this runs on a separate thread, and results come back through
        // the Handler.
        thread.start();
    }

    public final void replace(List users) {
        // The old ids are cleared first, so the cache mirrors only the latest response.
        clear();

        for (User user : (List<User>) users) {
            ids.add(user.getIdValue());
        }

        UserDao.getInstance().saveAll(users);
    }

    @Override
    public final boolean needsRefresh(Object object) {
        return isListEmpty((List) object);
    }

    public final void clear() {
        ids.clear();
    }

}
