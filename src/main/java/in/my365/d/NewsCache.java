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

public final class NewsCache extends BaseDao {

    HashMap idsByKey;

    private HashMap itemsById = new HashMap();
    HashMap<String, Integer> counts;

    private static NewsCache instance;

    public static NewsCache getInstance() {
        return NewsCache.instance;
    }

    public NewsCache() {
        this.maxItems = 60;
        this.idsByKey = new HashMap();
        this.moreByKey = new HashMap();
        this.counts = new HashMap();
    }

    static {
        NewsCache.instance = new NewsCache();
    }

    HashMap moreByKey;
    private final int maxItems;

    /**
     * Replaces any existing list for the key with a new empty one; the old list object is not
     * touched.
     */
    private void initKeyList(final String key) {
        this.idsByKey.put(key, new ArrayList());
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
                    if (NewsCache.this.getApiClient().hasError(hashMap)) {
                        return;
                    }
                    final HashMap hashMap2 = (HashMap) NewsCache.this.getApiClient().getResponse(hashMap);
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
                    NewsCache.this.counts.put("comment", value);
                    NewsCache.this.counts.put("information", value2);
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

    public final void decrementCount(final String key) {
        if (!this.counts.isEmpty() && this.counts.get(key) != null) {
            final int count = (int) this.counts.get(key) - 1;
            this.counts.put(key, count);
        }
    }

    public final void load(final String type, final int page, final ResultCallback resultCallback) {
        // Pages above 3 return here without ever invoking the callback.
        if (page > 3) {
            return;
        }
        // The Handler binds to the calling thread's Looper, so load must be called from a thread
        // that has one. Results are posted back to that thread.
        final Handler handler = new Handler();
        final ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onResponse(final HashMap hashMap) {
                if (ApiHelper.isError(hashMap)) {
                    NewsCache.this.postError(resultCallback, new ApiException(hashMap), handler);
                    return;
                }
                final HashMap hashMap2 = (HashMap) NewsCache.this.getApiClient().getResponse(hashMap);
                if (hashMap2 == null) {
                    NewsCache.this.postError(resultCallback, new Exception(), handler);
                    return;
                }
                final ArrayList list = (ArrayList<Object>) hashMap2.get("feed");
                if (list != null) {
                    NewsCache.this.moreByKey.put(type, (Boolean) hashMap2.get("more"));
                    // Page 3 reaches the 60-item cap, so no further page is offered whatever the
                    // server says.
                    if (page >= 3) {
                        NewsCache.this.moreByKey.put(type, false);
                    }
                    final ArrayList<NewsItem> list2 = new ArrayList<NewsItem>();
                    for (final HashMap hashMap3 : (ArrayList<HashMap>) list) {
                        final NewsItem notification = new NewsItem();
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
                    NewsCache.this.addItems(type, list2);
                    NewsCache.this.postSuccess(resultCallback, list2, handler);
                    return;
                }
                NewsCache.this.postError(resultCallback, new Exception(), handler);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // serve the cached ids when they already cover the requested page
                if (NewsCache.this.idsByKey.containsKey(type) && NewsCache.this.idsByKey.get(type) != null) {
                    // Each page is 20 items and the cache holds at most 60, which is 3 pages.
                    // Example: page=2 gives 40; with 50 cached ids, 40 < 50 and 40 < 60, so more is
                    // set to true.
                    final int count = page * 20;
                    if (count < ((ArrayList) NewsCache.this.idsByKey.get(type)).size() && count < 60) {
                        NewsCache.this.moreByKey.put(type, true);
                    }
                    // Only that page of the cached list is served. If count exceeds the cached
                    // size, moreByKey must hold an entry for type, because unboxing a missing entry
                    // throws.
                    if (count <= ((ArrayList) NewsCache.this.idsByKey.get(type)).size() || !(boolean) NewsCache.this.moreByKey.get(type)) {
                        final List list = (List) NewsCache.this.idsByKey.get(type);
                        final ArrayList<NewsItem> list2 = new ArrayList<NewsItem>();
                        for (int i = count - 20; i < list.size() && i < count; ++i) {
                            final NewsItem item = NewsCache.this.getItem((Long) list.get(i));
                            if (item != null) {
                                list2.add(item);
                            }
                        }
                        NewsCache.this.postSuccess(resultCallback, list2, handler);
                        return;
                    }
                }
                NewsCache.this.getApiClient().getNews(type, page, apiCallback);
            }
        }).start();
    }

    public final void markDiaryCommentsRead(final String key, final Long diaryId) {
        if (diaryId == null || diaryId == 0L) {
            return;
        }
        final ArrayList<NewsItem> list = new ArrayList<NewsItem>();
        if (this.idsByKey.get(key) != null) {
            // Ids are collected first and the list is cleared only after the loop. Clearing inside
            // the loop would throw ConcurrentModificationException.
            for (final Long id : (ArrayList<Long>) NewsCache.this.idsByKey.get(key)) {
                NewsItem item = NewsCache.this.getItem(id);
                // Ids whose item is missing are dropped from the rebuilt list.
                if (item == null) {
                    continue;
                }
                if (!item.isRead() && item.getType().equalsIgnoreCase("comment_my_diary") && diaryId.equals(item.getDiaryId())) {
                    item.setRead(true);
                    this.markOpened(id);
                    NewsCache.instance.decrementCount("comment");
                }
                list.add(item);
            }
            ((ArrayList) this.idsByKey.get(key)).clear();
            // Re-adding keeps the existing objects in itemsById and saves their users again.
            this.addItems(key, list);
        }
    }

    public final void addItems(final String key, final List list) {
        if (list != null && list.size() > 0) {
            ArrayList<Long> list2;
            if (this.idsByKey.containsKey(key)) {
                list2 = (ArrayList<Long>) this.idsByKey.get(key);
            } else {
                this.initKeyList(key);
                list2 = (ArrayList<Long>) this.idsByKey.get(key);
            }
            for (final Object next : list) {
                // An id already present is not appended again, and itemsById keeps its first
                // object.
                if (!list2.contains(((NewsItem) next).getNotificationId())) {
                    list2.add(((NewsItem) next).getNotificationId());
                }
                if (!this.itemsById.containsKey(((NewsItem) next).getNotificationId())) {
                    this.itemsById.put(((NewsItem) next).getNotificationId(), next);
                }
            }
            this.idsByKey.put(key, list2);
            // Reaching 60 ids ends paging for this key.
            if (((ArrayList) this.idsByKey.get(key)).size() >= this.maxItems) {
                this.moreByKey.put(key, false);
            }
            final ArrayList list3 = new ArrayList();
            final Iterator<Object> iterator2 = list.iterator();
            while (iterator2.hasNext()) {
                list3.add(((NewsItem) iterator2.next()).getUser());
            }
            UserDao.getInstance().saveAll(list3);
        }
    }

    public final NewsItem getItem(Long id) {
        if (this.itemsById.containsKey(id)) {
            return (NewsItem) this.itemsById.get(id);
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

    public final boolean hasMore(final String key) {
        // Throws for a key that has no entry yet, because null cannot unbox.
        return (boolean) this.moreByKey.get(key);
    }

    public final void markOpened(final Long id) {
        // Nothing is done with the response.
        this.getApiClient().openNews(id, new ApiCallback());
    }

    public final void refresh(final String key) {
        this.clearKey(key);
    }

    /**
     * Removes the cached items behind this key's ids. Another key holding the same ids then
     * gets null from getItem.
     */
    public final void clearKey(final String key) {
        if (this.idsByKey.get(key) != null) {
            for (final Object next : (ArrayList) this.idsByKey.get(key)) {
                if (this.itemsById.containsKey(next)) {
                    this.itemsById.remove(next);
                }
            }
            ((ArrayList) this.idsByKey.get(key)).clear();
            this.moreByKey.put(key, true);
            this.initKeyList(key);
        }
    }
}
