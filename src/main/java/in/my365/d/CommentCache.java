package in.my365.d;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import in.my365.network.ApiCallback;
import in.my365.network.ApiHelper;

public final class CommentCache extends BaseDao {

    HashMap idsByKey;

    private HashMap itemsById = new HashMap();
    HashMap<String, Integer> counts;

    private static CommentCache instance;

    public static CommentCache getInstance() {
        return CommentCache.instance;
    }

    public CommentCache() {
        this.pageSize = 60;
        this.idsByKey = new HashMap();
        this.moreByKey = new HashMap();
        this.counts = new HashMap();
    }

    static {
        CommentCache.instance = new CommentCache();
    }

    HashMap moreByKey;
    private final int pageSize;

    /**
     * Replaces any existing list for the key with a new empty one; the old list object is not
     * touched.
     */
    private void initKeyList(final String s) {
        this.idsByKey.put(s, new ArrayList());
    }

    public final HashMap<String, Integer> getCounts() {
        return this.counts;
    }

    public final void bindCounts(final TextView textView, final TextView textView2) {
        // An empty map means nothing has been fetched yet. Both views stay hidden until the server
        // reports a count above zero.
        if (this.counts.isEmpty()) {
            textView.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.INVISIBLE);
            this.getApiClient().getNewsCount(new ApiCallback() {
                @Override
                public void onResponse(final HashMap hashMap) {
                    if (CommentCache.this.getApiClient().hasError(hashMap)) {
                        return;
                    }
                    final HashMap hashMap2 = (HashMap) CommentCache.this.getApiClient().getResponse(hashMap);
                    // The server's "comment_my_diary" count is stored under the key "comment", so
                    // later reads and decrements use "comment".
                    final int value = Integer.valueOf(hashMap2.get("comment_my_diary").toString());
                    final int value2 = Integer.valueOf(hashMap2.get("information").toString());
                    if (value > 0) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (value2 > 0) {
                        textView2.setVisibility(View.VISIBLE);
                    }
                    CommentCache.this.counts.put("comment", value);
                    CommentCache.this.counts.put("information", value2);
                    textView.setText(String.valueOf(value));
                    textView2.setText(String.valueOf(value2));
                }
            });
            return;
        }
        // The cached path only ever hides a view and never makes one visible. A key with no entry
        // is left as it is and prints "null".
        if (this.counts.get("comment") != null && (int) this.counts.get("comment") <= 0) {
            textView.setVisibility(View.INVISIBLE);
        }
        textView.setText(String.valueOf(this.counts.get("comment")));

        if (this.counts.get("information") != null && (int) this.counts.get("information") <= 0) {
            textView2.setVisibility(View.INVISIBLE);
        }
        textView2.setText(String.valueOf(this.counts.get("information")));
    }

    public final void decrementCount(final String s) {
        if (!this.counts.isEmpty() && this.counts.get(s) != null) {
            final int n = (int) this.counts.get(s) - 1;
            this.counts.put(s, n);
        }
    }

    public final void load(final String s, final int n, final ResultCallback resultCallback) {
        // Pages above 3 return here without ever invoking the callback.
        if (n > 3) {
            return;
        }
        // The Handler binds to the calling thread's Looper, so load must be called from a thread
        // that has one. Results are posted back to that thread.
        final Handler handler = new Handler();
        final ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onResponse(final HashMap hashMap) {
                if (ApiHelper.isError(hashMap)) {
                    CommentCache.this.postError(resultCallback, new ApiException(hashMap), handler);
                    return;
                }
                final HashMap hashMap2 = (HashMap) CommentCache.this.getApiClient().getResponse(hashMap);
                if (hashMap2 == null) {
                    CommentCache.this.postError(resultCallback, new Exception(), handler);
                    return;
                }
                final ArrayList list = (ArrayList<Object>) hashMap2.get("feed");
                if (list != null) {
                    CommentCache.this.moreByKey.put(s, (Boolean) hashMap2.get("more"));
                    // Page 3 reaches the 60-item cap, so no further page is offered whatever the
                    // server says.
                    if (n >= 3) {
                        CommentCache.this.moreByKey.put(s, false);
                    }
                    final ArrayList<Notification2> list2 = new ArrayList<Notification2>();
                    for (final HashMap hashMap3 : (ArrayList<HashMap>) list) {
                        final Notification2 notification = new Notification2();
                        notification.setNotificationId(Long.valueOf(hashMap3.get("id").toString()));
                        notification.setType(hashMap3.get("type").toString());
                        if (hashMap3.get("user_id") != null) {
                            // user_id must arrive as an Integer; the cast does not convert it.
                            notification.setUserId((int) hashMap3.get("user_id"));
                        }
                        if (hashMap3.get("screen_name") != null) {
                            notification.setUserScreenName(hashMap3.get("screen_name").toString());
                        }
                        notification.setUserThumbnail(hashMap3.get("thumbnail").toString());
                        notification.setRead((Boolean)hashMap3.get("opened"));
                        notification.setData(hashMap3);
                        notification.setCreated(hashMap3.get("created").toString());
                        list2.add(notification);
                    }
                    CommentCache.this.addItems(s, list2);
                    CommentCache.this.postSuccess(resultCallback, list2, handler);
                    return;
                }
                CommentCache.this.postError(resultCallback, new Exception(), handler);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // serve the cached ids when they already cover the requested page
                if (CommentCache.this.idsByKey.containsKey(s) && CommentCache.this.idsByKey.get(s) != null) {
                    // Each page is 20 items and the cache holds at most 60, which is 3 pages.
                    // Example: n=2 gives 40; with 50 cached ids, 40 < 50 and 40 < 60, so more is
                    // set to true.
                    final int count = n * 20;
                    if (count < ((ArrayList) CommentCache.this.idsByKey.get(s)).size() && count < 60) {
                        CommentCache.this.moreByKey.put(s, true);
                    }
                    // Only page n of the cached list is served. If count exceeds the cached size,
                    // moreByKey must hold an entry for s, because unboxing a missing entry throws.
                    if (count <= ((ArrayList) CommentCache.this.idsByKey.get(s)).size() || !(boolean) CommentCache.this.moreByKey.get(s)) {
                        final List list = (List) CommentCache.this.idsByKey.get(s);
                        final ArrayList<Notification2> list2 = new ArrayList<Notification2>();
                        for (int i = count - 20; i < list.size() && i < count; ++i) {
                            final Notification2 item = CommentCache.this.getItem((Long) list.get(i));
                            if (item != null) {
                                list2.add(item);
                            }
                        }
                        CommentCache.this.postSuccess(resultCallback, list2, handler);
                        return;
                    }
                }
                CommentCache.this.getApiClient().getNews(s, n, apiCallback);
            }
        }).start();
    }

    public final void markDiaryCommentsRead(final String s, final Long n) {
        if (n == null || n == 0L) {
            return;
        }
        final ArrayList<Notification2> list = new ArrayList<Notification2>();
        if (this.idsByKey.get(s) != null) {
            // Ids are collected first and the list is cleared only after the loop. Clearing inside
            // the loop would throw ConcurrentModificationException.
            for (final Long key : (ArrayList<Long>) CommentCache.this.idsByKey.get(s)) {
                Notification2 item = CommentCache.this.getItem(key);
                // Ids whose item is missing are dropped from the rebuilt list.
                if (item == null) {
                    continue;
                }
                if (!item.isRead() && item.getType().equalsIgnoreCase("comment_my_diary") && n.equals(item.getDiaryId())) {
                    item.setRead(true);
                    this.markOpened(key);
                    CommentCache.instance.decrementCount("comment");
                }
                list.add(item);
            }
            ((ArrayList) this.idsByKey.get(s)).clear();
            // Re-adding keeps the existing objects in itemsById and saves their users again.
            this.addItems(s, list);
        }
    }

    public final void addItems(final String s, final List list) {
        if (list != null && list.size() > 0) {
            ArrayList<Long> list2;
            if (this.idsByKey.containsKey(s)) {
                list2 = (ArrayList<Long>) this.idsByKey.get(s);
            } else {
                this.initKeyList(s);
                list2 = (ArrayList<Long>) this.idsByKey.get(s);
            }
            for (final Object next : list) {
                // An id already present is not appended again, and itemsById keeps its first
                // object.
                if (!list2.contains(((Notification2) next).getNotificationId())) {
                    list2.add(((Notification2) next).getNotificationId());
                }
                if (!this.itemsById.containsKey(((Notification2) next).getNotificationId())) {
                    this.itemsById.put(((Notification2) next).getNotificationId(), next);
                }
            }
            this.idsByKey.put(s, list2);
            // Reaching 60 ids ends paging for this key.
            if (((ArrayList) this.idsByKey.get(s)).size() >= this.pageSize) {
                this.moreByKey.put(s, false);
            }
            final ArrayList list3 = new ArrayList();
            final Iterator<Object> iterator2 = list.iterator();
            while (iterator2.hasNext()) {
                list3.add(((Notification2) iterator2.next()).getUser());
            }
            UserDao.getInstance().saveAll(list3);
        }
    }

    public final Notification2 getItem(Long n) {
        if (this.itemsById.containsKey(n)) {
            return (Notification2) this.itemsById.get(n);
        }
        return null;
    }

    /**
     * moreByKey is not cleared, so hasMore keeps its earlier answers.
     */
    public final void clear() {
        if (this.idsByKey != null && this.itemsById != null) {
            this.idsByKey.clear();
            this.itemsById.clear();
        }
        this.counts.clear();
    }

    public final boolean hasMore(final String s) {
        // Throws for a key that has no entry yet, because null cannot unbox.
        return (boolean) this.moreByKey.get(s);
    }

    public final void markOpened(final Long n) {
        // Nothing is done with the response.
        this.getApiClient().openNews(n, new ApiCallback());
    }

    public final void refresh(final String s) {
        this.clearKey(s);
    }

    /**
     * Removes the cached items behind this key's ids. Another key holding the same ids then
     * gets null from getItem.
     */
    public final void clearKey(final String s) {
        if (this.idsByKey.get(s) != null) {
            for (final Object next : (ArrayList) this.idsByKey.get(s)) {
                if (this.itemsById.containsKey(next)) {
                    this.itemsById.remove(next);
                }
            }
            ((ArrayList) this.idsByKey.get(s)).clear();
            this.moreByKey.put(s, true);
            this.initKeyList(s);
        }
    }
}
