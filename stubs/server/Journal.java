// Part of the stand-in for the app's API server: users, diaries, comments, likes, follows, news, tags and filters kept in memory, one method per api/<name>.
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Journal {
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        final int id;
        String screenName, password, mail = "", description = "", url = "", language = "ja", status = "public";
        String thumbnail = "image/thumbnail.png";
        boolean official, premium;
        final Set<Integer> following = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
        /** Follow requests made to this user: requester id to "ignored" (put off for later). */
        final Map<Integer, Boolean> requestsIn = new LinkedHashMap<>();
        Long twitterId;
        String facebookToken, mixiToken, mixiRefreshToken;
        final Map<String, Boolean> notification = new LinkedHashMap<>();
        final Map<String, String> pushTokens = new LinkedHashMap<>();

        User(int id, String screenName, String password) {
            this.id = id;
            this.screenName = screenName;
            this.password = password;
            for (String key : NOTIFICATION_KEYS) {
                notification.put(key, true);
            }
        }
    }

    static final class Diary {
        final int id, userId, photoId;
        final String photo;
        String date, text, language;
        final long created = System.currentTimeMillis();
        int tagId, filterId;
        final Map<Integer, Long> likes = new LinkedHashMap<>();
        final Set<Integer> footprints = new LinkedHashSet<>();

        Diary(int id, int userId, int photoId, String photo) {
            this.id = id;
            this.userId = userId;
            this.photoId = photoId;
            this.photo = photo;
        }
    }

    static final class Comment {
        final int id, diaryId, userId;
        final String text;
        final long created = System.currentTimeMillis();

        Comment(int id, int diaryId, int userId, String text) {
            this.id = id;
            this.diaryId = diaryId;
            this.userId = userId;
            this.text = text;
        }
    }

    static final class News {
        final int id, userId;
        final String type;
        Integer actorId, diaryId;
        String text, name, diaryOwner, url;
        boolean opened;
        final long created = System.currentTimeMillis();

        News(int id, int userId, String type) {
            this.id = id;
            this.userId = userId;
            this.type = type;
        }
    }

    static final String[] NOTIFICATION_KEYS = {"like", "comment_my_diary", "popular", "follow", "request", "comment_everyone_diary"};
    static final Set<String> RESERVED = new HashSet<>(Arrays.asList("api", "welcome", "login", "register", "terms",
            "privacypolicy", "help", "faq", "inquiry", "config", "connect", "recovery", "page", "feed", "post", "password",
            "mypage", "hogehoge", "image", "photo", "filter", "twitter", "collector", "airtrack", "deliver", "operator"));
    private static final int PAGE = 20, GRID = 30;

    private final OutsideServices outside;
    private final Path photoDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new LinkedHashMap<>();
    private final Map<Integer, Diary> diaries = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<News> news = new ArrayList<>();
    /** User id to the page of a notice that the user's next answer carries (login and register answers carry none: the app reads no notice there). */
    private final Map<Integer, String> notices = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> tags = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> filters = new LinkedHashMap<>();
    /** Filter id to the number of diaries a user must have posted before it unlocks. */
    private final Map<Integer, Integer> filterUnlock = new LinkedHashMap<>();
    private int nextUser = 1, nextDiary = 1, nextPhoto = 1, nextComment = 1, nextNews = 1;

    Journal(OutsideServices outside, Path photoDir) {
        this.outside = outside;
        this.photoDir = photoDir;
        String now = created(System.currentTimeMillis());
        addTag(1, "Sky", "Photos of the sky", now);
        addTag(2, "Food", "What you ate today", now);
        addTag(3, "Cats", "Cats of the day", now);

        addFilter(1, "Sepia", 0, list(map("filter", "rgb", "params", curves(
                new int[][] {{100, 89, 69}, {196, 175, 136}, {48, 43, 33}}))));
        addFilter(2, "Soft", 0, list(map("filter", "smooth", "params", list(list(3, 3), list(5, 5)), "alpha", 0.6)));
        addFilter(3, "Paper", 0, list(map("filter", "texture", "params", "paper.png", "mask", "vignette.png",
                "alpha", 0.5, "blend", "overlay")));
        addFilter(4, "Sky", 0, list(map("filter", "rgb", "params", curves(
                new int[][] {{200, 0, 0}, {0, 230, 0}, {0, 0, 255}})), map("filter", "tag", "params", map("tag_id", 1))));
        addFilter(5, "Warm", 3, list(map("filter", "rgb", "params", curves(
                new int[][] {{255, 0, 0}, {0, 220, 0}, {0, 0, 180}}), "blend", "softlight", "alpha", 0.8)));
        addFilter(6, "Night", 7, list(map("filter", "smooth", "params", list(list(2, 2), list(3, 3))),
                map("filter", "rgb", "params", curves(new int[][] {{120, 0, 0}, {0, 130, 0}, {0, 0, 170}}),
                        "mask", "vignette.png", "blend", "darken")));
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Map<String, Object> call(String name, Request r) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object response = dispatch(name, r, envelope);
            envelope.put("error", map("code", 200, "message", ""));
            envelope.put("response", response);
            User me = viewer(r);
            if (me != null && !name.equals("login") && !name.equals("register") && notices.containsKey(me.id)) {
                envelope.put("notification", map("url", notices.remove(me.id)));
            }
        } catch (ApiError e) {
            envelope.clear();
            envelope.put("error", map("code", e.code, "message", e.getMessage()));
        }
        return envelope;
    }

    /** What the service's staff do from its back office: "notice" puts a page before every user (or the one named) once, "blog" tells them of a post. */
    synchronized Map<String, Object> operate(String name, Request r) {
        try {
            if (!name.equals("notice") && !name.equals("blog")) {
                throw new ApiError(404, "Unknown operation: " + name);
            }
            String url = required(r, "url", "The url is missing.");
            String text = name.equals("blog") ? required(r, "text", "The text is missing.") : null;
            for (User u : users.values()) {
                if (r.get("screen_name") != null && !r.get("screen_name").equals(u.screenName)) {
                    continue;
                }
                if (text == null) {
                    notices.put(u.id, url);
                } else {
                    News n = news(u, "blog", null);
                    n.text = text;
                    n.url = url;
                }
            }
            return map("error", map("code", 200, "message", ""), "response", map());
        } catch (ApiError e) {
            return map("error", map("code", e.code, "message", e.getMessage()));
        }
    }

    private Object dispatch(String name, Request r, Map<String, Object> envelope) throws ApiError {
        User me = viewer(r);
        switch (name) {
            case "register": return register(r);
            case "login": return login(r);
            case "user": return userFull(userParam(r), me, r.base);
            case "follow": return follow(need(me), user(r, "id"));
            case "unfollow": return unfollow(need(me), user(r, "id"));
            case "following": return userRefs(user(r, "id"), me, true, r.base);
            case "follower": return userRefs(user(r, "id"), me, false, r.base);
            case "follow_request": return r.get("id") == null ? followRequests(need(me), r.base) : requestFollow(need(me), user(r, "id"));
            case "delete_follow_request": return deleteFollowRequest(need(me), user(r, "id"));
            case "accept_follow_request": return acceptFollowRequest(need(me), user(r, "id"));
            case "ignore_follow_request": return ignoreFollowRequest(need(me), user(r, "id"));
            case "block": return block(need(me), user(r, "id"));
            case "delete_block": need(me).blocks.remove(user(r, "id").id); return map();
            case "status": return updateStatus(need(me), r.get("status"));
            case "screen_name": checkScreenName(r.get("screen_name"), need(me)); me.screenName = r.get("screen_name"); return map();
            case "mail": return updateMail(need(me), r.get("mail"));
            case "profile": return updateProfile(need(me), r);
            case "password": return r.get("current_password") != null || r.get("user_id") == null ? changePassword(need(me), r) : resetPassword(r);
            case "notification": return notificationSettings(need(me), r);
            case "c2dmtoken": need(me).pushTokens.put(required(r, "token", "The token is missing."), String.valueOf(r.get("language"))); return map();
            case "delete_c2dmtoken":
                if (need(me).pushTokens.remove(String.valueOf(r.get("token"))) == null) {
                    throw new ApiError(404, "The token is not registered.");
                }
                return map();
            case "diary": return r.files.containsKey("photo") || r.get("id") == null ? postDiary(need(me), r) : diaryFull(visible(diary(r, "id"), me), me, r.base);
            case "delete_diary": return deleteDiary(need(me), diary(r, "id"));
            case "edit_diary": return editDiary(need(me), diary(r, "id"), r);
            case "comment": return r.params.containsKey("text") ? postComment(need(me), visible(diary(r, "diary_id"), me), r.get("text")) : commentList(visible(diary(r, "diary_id"), me), r.base);
            case "delete_comment": return deleteComment(need(me), r);
            case "like": return "GET".equals(r.method) ? likeList(visible(diary(r, "id"), me), r.base) : like(need(me), visible(diary(r, "id"), me));
            case "unlike": diary(r, "id").likes.remove(need(me).id); return map();
            case "footprint": return footprint(need(me), visible(diary(r, "id"), me));
            case "news": return newsPage(need(me), r);
            case "news_count": return newsCount(need(me));
            case "open_news": return openNews(need(me), r);
            case "feed": return feed(need(me), r);
            case "calendar": return calendar(me, r, envelope);
            case "last_diary_date": return lastDiaryDate(user(r, "user_id"));
            case "new": return newDiaries(me, r);
            case "popular": return popular(me, r);
            case "star": return star(me, r.base);
            case "interesting": return interesting(r.base);
            case "search_user": return searchUser(me, r);
            case "suggest_screen_name": return map("screen_name", suggestScreenName(r.get("screen_name"), r.get("birthday")));
            case "recommended_friend": return recommended(need(me), r.base);
            case "twitter_friend": return socialFriends(need(me), "twitter", r.base);
            case "facebook_friend": return socialFriends(need(me), "facebook", r.base);
            case "social_profile": return map("description", socialName(need(me), r.get("from")));
            case "connect_twitter": return connectTwitter(need(me), r);
            case "connect_facebook": need(me).facebookToken = required(r, "access_token", "The Facebook access token is missing."); return map();
            case "connect_mixi": return connectMixi(need(me), r);
            case "disconnect_twitter": need(me).twitterId = null; return map();
            case "disconnect_facebook": need(me).facebookToken = null; return map();
            case "disconnect_mixi": need(me).mixiToken = null; me.mixiRefreshToken = null; return map();
            case "follow_all_friends": return followAllFriends(need(me), r.get("from"));
            case "thumbnail": return thumbnail(need(me), r);
            case "delete_thumbnail": need(me).thumbnail = "image/thumbnail.png"; return map();
            case "tag": return tagList(r.get("type"), r.base);
            case "filter": return filterList(me, r);
            case "locked_filter": return lockedFilters(me);
            default: throw new ApiError(404, "Unknown API: " + name);
        }
    }

    // ------------------------------------------------------------------ accounts

    private User viewer(Request r) {
        String sid = r.cookies.get("PHPSESSID");
        if (sid == null) {
            sid = r.cookies.get("SESSID");
        }
        Integer id = sid == null ? null : sessions.get(sid);
        if (id == null && r.get("api_token") != null) {
            id = sessions.get(r.get("api_token"));
        }
        return id == null ? null : users.get(id);
    }

    private static User need(User me) throws ApiError {
        if (me == null) {
            throw new ApiError(401, "Please log in.");
        }
        return me;
    }

    private Object register(Request r) throws ApiError {
        String name = r.get("screen_name"), password = r.get("password");
        checkScreenName(name, null);
        checkPassword(password);
        User u = new User(nextUser++, name, password);
        if (r.get("lang") != null) {
            u.language = r.get("lang");
        }
        users.put(u.id, u);
        return startSession(u, r);
    }

    private Object login(Request r) throws ApiError {
        String login = r.get("user"), password = r.get("password");
        User u = byScreenName(login);
        if (u == null && login != null && !login.isEmpty()) {
            for (User other : users.values()) {
                if (login.equalsIgnoreCase(other.mail)) {
                    u = other;
                }
            }
        }
        if (u == null || !u.password.equals(password)) {
            throw new ApiError(401, "The screen name or password is wrong.");
        }
        return startSession(u, r);
    }

    private Object startSession(User u, Request r) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b));
        }
        sessions.put(sid.toString(), u.id);
        r.setCookie = "PHPSESSID=" + sid + "; Path=/";
        return userFull(u, u, r.base);
    }

    private void checkScreenName(String name, User self) throws ApiError {
        if (name == null || name.isEmpty()) {
            throw new ApiError(400, "Please enter a screen name.");
        }
        if (!name.matches("[A-Za-z0-9_]{3,20}")) {
            throw new ApiError(400, "A screen name is 3 to 20 letters, digits or underscores.");
        }
        if (RESERVED.contains(name.toLowerCase())) {
            throw new ApiError(400, "This screen name cannot be used.");
        }
        User other = byScreenName(name);
        if (other != null && other != self) {
            throw new ApiError(409, "This screen name is already taken.");
        }
    }

    private static void checkPassword(String password) throws ApiError {
        if (password == null || password.length() < 4) {
            throw new ApiError(400, "The password must be at least 4 characters.");
        }
    }

    private Object updateStatus(User me, String status) throws ApiError {
        if (!"public".equals(status) && !"private".equals(status)) {
            throw new ApiError(400, "The status must be public or private.");
        }
        me.status = status;
        return map();
    }

    private Object updateMail(User me, String mail) throws ApiError {
        if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+")) {
            throw new ApiError(400, "Please enter a valid mail address.");
        }
        for (User other : users.values()) {
            if (other != me && mail.equalsIgnoreCase(other.mail)) {
                throw new ApiError(409, "This mail address is already used.");
            }
        }
        me.mail = mail;
        return map();
    }

    private Object updateProfile(User me, Request r) throws ApiError {
        String description = r.get("description");
        if (description != null && description.length() > 160) {
            throw new ApiError(400, "The description must be 160 characters or fewer.");
        }
        if (description != null) {
            me.description = description;
        }
        if (r.get("language") != null) {
            me.language = r.get("language");
        }
        return map();
    }

    private Object changePassword(User me, Request r) throws ApiError {
        if (!me.password.equals(r.get("current_password"))) {
            throw new ApiError(403, "The current password is wrong.");
        }
        checkPassword(r.get("new_password"));
        me.password = r.get("new_password");
        return map("screen_name", me.screenName);
    }

    /** A reset is proven by the tokens of a social account that the user linked before. */
    private Object resetPassword(Request r) throws ApiError {
        User u = user(r, "user_id");
        String access = r.get("access_token"), refresh = r.get("refresh_token");
        boolean mixi = access != null && access.equals(u.mixiToken) && (refresh == null || refresh.equals(u.mixiRefreshToken));
        boolean facebook = access != null && access.equals(u.facebookToken);
        if (!mixi && !facebook) {
            throw new ApiError(403, "The reset link is invalid.");
        }
        checkPassword(r.get("new_password"));
        u.password = r.get("new_password");
        return map("screen_name", u.screenName);
    }

    private Object notificationSettings(User me, Request r) {
        for (String key : NOTIFICATION_KEYS) {
            String value = r.get(key);
            if (value != null) {
                me.notification.put(key, "1".equals(value) || "true".equalsIgnoreCase(value));
            }
        }
        return new LinkedHashMap<String, Object>(me.notification);
    }

    private String suggestScreenName(String wanted, String birthday) {
        String base = wanted == null ? "" : wanted.replaceAll("[^A-Za-z0-9_]", "");
        if (base.length() > 16) {
            base = base.substring(0, 16);
        }
        while (base.length() < 3) {
            base += "_";
        }
        if (byScreenName(base) == null && !RESERVED.contains(base.toLowerCase())) {
            return base;
        }
        String year = birthday == null ? "" : birthday.replaceAll("[^0-9]", "");
        if (year.length() >= 4 && byScreenName(base + year.substring(0, 4)) == null) {
            return base + year.substring(0, 4);
        }
        int n = 1;
        while (byScreenName(base + n) != null) {
            n++;
        }
        return base + n;
    }

    // ------------------------------------------------------------------ social accounts

    private Object connectTwitter(User me, Request r) throws ApiError {
        long twitterId;
        try {
            twitterId = Long.parseLong(String.valueOf(r.get("twitter_id")));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "The Twitter id is missing.");
        }
        if (!outside.isTwitterToken(twitterId, r.get("oauth_token"), r.get("oauth_token_secret"))) {
            throw new ApiError(403, "Twitter did not accept this access token.");
        }
        for (User other : users.values()) {
            if (other != me && Long.valueOf(twitterId).equals(other.twitterId)) {
                throw new ApiError(409, "This Twitter account is linked to another user.");
            }
        }
        me.twitterId = twitterId;
        if ("1".equals(r.get("follow"))) {
            followAllFriends(me, "twitter");
        }
        return map();
    }

    private Object connectMixi(User me, Request r) throws ApiError {
        me.mixiToken = required(r, "access_token", "The mixi access token is missing.");
        me.mixiRefreshToken = required(r, "refresh_token", "The mixi refresh token is missing.");
        return map();
    }

    private static boolean linked(User u, String service) {
        switch (String.valueOf(service)) {
            case "twitter": return u.twitterId != null;
            case "facebook": return u.facebookToken != null;
            case "mixi": return u.mixiToken != null;
            default: return false;
        }
    }

    private static void needLink(User me, String service) throws ApiError {
        if (!"twitter".equals(service) && !"facebook".equals(service) && !"mixi".equals(service)) {
            throw new ApiError(400, "Unknown service: " + service);
        }
        if (!linked(me, service)) {
            throw new ApiError(400, "Your account is not linked with " + service + ".");
        }
    }

    private String socialName(User me, String from) throws ApiError {
        needLink(me, from);
        return "twitter".equals(from) ? "@" + outside.twitterScreenName(me.twitterId) : "";
    }

    private Object socialFriends(User me, String service, String base) throws ApiError {
        needLink(me, service);
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && linked(u, service) && !hidden(u, me)) {
                out.add(userItem(u, me, base));
            }
        }
        return out;
    }

    private Object followAllFriends(User me, String from) throws ApiError {
        needLink(me, from);
        for (User u : new ArrayList<>(users.values())) {
            if (u != me && linked(u, from) && !hidden(u, me) && !me.following.contains(u.id)) {
                if ("public".equals(u.status)) {
                    follow(me, u);
                } else {
                    requestFollow(me, u);
                }
            }
        }
        return map();
    }

    private Object thumbnail(User me, Request r) throws ApiError {
        String from = r.get("from");
        if ("data".equals(from) || r.files.containsKey("photo")) {
            Request.Upload upload = r.files.get("photo");
            if (upload == null) {
                throw new ApiError(400, "Please choose an image.");
            }
            me.thumbnail = storePhoto(upload, nextPhoto++);
        } else {
            needLink(me, from);
            me.thumbnail = "image/social_" + from + ".png";
        }
        return map("thumbnail", r.base + me.thumbnail);
    }

    // ------------------------------------------------------------------ follows and blocks

    private Object follow(User me, User u) throws ApiError {
        checkCanFollow(me, u);
        if (!me.following.contains(u.id)) {
            if (!"public".equals(u.status)) {
                throw new ApiError(403, "This account is private. Send a follow request.");
            }
            me.following.add(u.id);
            u.followers.add(me.id);
            news(u, "follow", me);
        }
        return map();
    }

    private void checkCanFollow(User me, User u) throws ApiError {
        if (u == me) {
            throw new ApiError(400, "You cannot follow yourself.");
        }
        if (u.blocks.contains(me.id)) {
            throw new ApiError(403, "You cannot follow this user.");
        }
        if (me.blocks.contains(u.id)) {
            throw new ApiError(400, "You have blocked this user.");
        }
    }

    private Object unfollow(User me, User u) {
        me.following.remove(u.id);
        u.followers.remove(me.id);
        return map();
    }

    private Object requestFollow(User me, User u) throws ApiError {
        checkCanFollow(me, u);
        if ("public".equals(u.status)) {
            return follow(me, u);
        }
        if (!me.following.contains(u.id) && !u.requestsIn.containsKey(me.id)) {
            u.requestsIn.put(me.id, false);
            news(u, "request", me);
        }
        return map();
    }

    private Object followRequests(User me, String base) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> e : me.requestsIn.entrySet()) {
            User u = users.get(e.getKey());
            if (!e.getValue() && u != null) {
                out.add(map("id", u.id, "screen_name", u.screenName, "thumbnail", base + u.thumbnail, "status", u.status));
            }
        }
        return out;
    }

    private Object deleteFollowRequest(User me, User u) throws ApiError {
        if (u.requestsIn.remove(me.id) == null) {
            throw new ApiError(404, "There is no such follow request.");
        }
        return map();
    }

    private Object acceptFollowRequest(User me, User u) throws ApiError {
        if (me.requestsIn.remove(u.id) == null) {
            throw new ApiError(404, "There is no such follow request.");
        }
        u.following.add(me.id);
        me.followers.add(u.id);
        return map();
    }

    private Object ignoreFollowRequest(User me, User u) throws ApiError {
        if (!me.requestsIn.containsKey(u.id)) {
            throw new ApiError(404, "There is no such follow request.");
        }
        me.requestsIn.put(u.id, true);
        return map();
    }

    private Object block(User me, User u) throws ApiError {
        if (u == me) {
            throw new ApiError(400, "You cannot block yourself.");
        }
        me.blocks.add(u.id);
        unfollow(me, u);
        unfollow(u, me);
        me.requestsIn.remove(u.id);
        u.requestsIn.remove(me.id);
        return map();
    }

    /** True when either user blocks the other. */
    private static boolean hidden(User u, User me) {
        return me != null && (u.blocks.contains(me.id) || me.blocks.contains(u.id));
    }

    private static boolean canSee(User owner, User me) {
        if (hidden(owner, me)) {
            return false;
        }
        return "public".equals(owner.status) || (me != null && (me == owner || owner.followers.contains(me.id)));
    }

    // ------------------------------------------------------------------ diaries

    private Object postDiary(User me, Request r) throws ApiError {
        Request.Upload upload = r.files.get("photo");
        if (upload == null || upload.data.length == 0) {
            throw new ApiError(400, "Please choose a photo.");
        }
        String date = r.get("date") == null ? day(System.currentTimeMillis()) : checkDate(r.get("date"));
        int filterId = number(r.get("filter_id"), 0), tagId = number(r.get("tag_id"), 0);
        if (filterId > 0 && !filters.containsKey(filterId)) {
            throw new ApiError(400, "Unknown filter.");
        }
        if (filterId > 0 && filterUnlock.get(filterId) > diaryCount(me)) {
            throw new ApiError(403, "This filter is still locked.");
        }
        if (tagId > 0 && !tags.containsKey(tagId)) {
            throw new ApiError(400, "Unknown tag.");
        }
        int photoId = nextPhoto++;
        Diary d = new Diary(nextDiary++, me.id, photoId, storePhoto(upload, photoId));
        d.date = date;
        d.text = r.get("text") == null ? "" : r.get("text");
        d.language = me.language;
        d.tagId = tagId;
        d.filterId = filterId;
        diaries.put(d.id, d);
        if (r.get("comment") != null && !r.get("comment").trim().isEmpty()) {
            postComment(me, d, r.get("comment"));
        }
        int count = diaryCount(me);
        for (Map.Entry<Integer, Integer> e : filterUnlock.entrySet()) {
            if (e.getValue() == count && count > 0) {
                news(me, "filter", null).name = filters.get(e.getKey()).get("name").toString();
            }
        }
        return diaryFull(d, me, r.base);
    }

    private Object deleteDiary(User me, Diary d) throws ApiError {
        own(me, d);
        diaries.remove(d.id);
        comments.values().removeIf(c -> c.diaryId == d.id);
        try {
            Files.deleteIfExists(photoDir.resolve(d.photo.substring("photo/".length())));
        } catch (IOException ignored) {
        }
        return map();
    }

    private Object editDiary(User me, Diary d, Request r) throws ApiError {
        own(me, d);
        if (r.get("date") == null && r.get("text") == null) {
            throw new ApiError(400, "Nothing to change.");
        }
        if (r.get("date") != null) {
            d.date = checkDate(r.get("date"));
        }
        if (r.get("text") != null) {
            d.text = r.get("text");
        }
        return map();
    }

    private static void own(User me, Diary d) throws ApiError {
        if (d.userId != me.id) {
            throw new ApiError(403, "This is not your diary.");
        }
    }

    private Diary visible(Diary d, User me) throws ApiError {
        User owner = users.get(d.userId);
        if (!canSee(owner, me)) {
            throw new ApiError(403, "This diary is private.");
        }
        return d;
    }

    private Object postComment(User me, Diary d, String text) throws ApiError {
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, "Please enter a comment.");
        }
        if (text.length() > 500) {
            throw new ApiError(400, "A comment is at most 500 characters.");
        }
        Set<Integer> earlier = new LinkedHashSet<>();
        for (Comment c : comments.values()) {
            if (c.diaryId == d.id) {
                earlier.add(c.userId);
            }
        }
        Comment c = new Comment(nextComment++, d.id, me.id, text);
        comments.put(c.id, c);
        User owner = users.get(d.userId);
        if (owner != me) {
            News n = news(owner, "comment_my_diary", me);
            n.diaryId = d.id;
            n.text = text;
        }
        for (int userId : earlier) {
            if (userId != me.id && userId != owner.id) {
                News n = news(users.get(userId), "comment_everyone_diary", me);
                n.diaryId = d.id;
                n.text = text;
                n.diaryOwner = owner.screenName;
            }
        }
        return map("id", c.id);
    }

    private Object deleteComment(User me, Request r) throws ApiError {
        Comment c = comments.get(number(r.get("id"), -1));
        if (c == null) {
            throw new ApiError(404, "The comment was not found.");
        }
        Diary d = diaries.get(c.diaryId);
        if (c.userId != me.id && (d == null || d.userId != me.id)) {
            throw new ApiError(403, "You cannot delete this comment.");
        }
        comments.remove(c.id);
        return map();
    }

    private Object like(User me, Diary d) {
        if (!d.likes.containsKey(me.id)) {
            d.likes.put(me.id, System.currentTimeMillis());
            if (d.userId != me.id) {
                News n = news(users.get(d.userId), "like", me);
                n.diaryId = d.id;
                n.text = d.text;
            }
        }
        return map();
    }

    private Object footprint(User me, Diary d) {
        if (d.userId != me.id) {
            d.footprints.add(me.id);
        }
        return map();
    }

    private Object commentList(Diary d, String base) {
        List<Object> out = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.diaryId == d.id) {
                User u = users.get(c.userId);
                out.add(map("id", c.id, "diary_id", d.id, "user_id", u.id, "text", c.text, "screen_name", u.screenName,
                        "thumbnail", base + u.thumbnail, "created", created(c.created)));
            }
        }
        return out;
    }

    private Object likeList(Diary d, String base) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : d.likes.entrySet()) {
            User u = users.get(e.getKey());
            out.add(map("id", d.id, "user_id", u.id, "screen_name", u.screenName, "thumbnail", base + u.thumbnail,
                    "created", created(e.getValue())));
        }
        return out;
    }

    // ------------------------------------------------------------------ lists

    private Object feed(User me, Request r) {
        int limit = Math.max(1, number(r.get("limit"), PAGE));
        int before = number(r.get("diary_ids"), Integer.MAX_VALUE);
        List<Diary> all = new ArrayList<>();
        for (Diary d : newestFirst()) {
            if (d.id < before && (d.userId == me.id || me.following.contains(d.userId)) && canSee(users.get(d.userId), me)) {
                all.add(d);
            }
        }
        List<Object> feed = new ArrayList<>();
        String cursor = before == Integer.MAX_VALUE ? "" : String.valueOf(before);
        for (Diary d : all.subList(0, Math.min(limit, all.size()))) {
            feed.add(diaryFull(d, me, r.base));
            cursor = String.valueOf(d.id);
        }
        return map("feed", feed, "more", all.size() > limit, "diary_ids", cursor);
    }

    private Object calendar(User me, Request r, Map<String, Object> envelope) throws ApiError {
        User u = user(r, "id");
        String month = r.get("month");
        if (month == null || !month.matches("\\d{4}-\\d{2}")) {
            throw new ApiError(400, "The month must be given as yyyy-MM.");
        }
        if (!canSee(u, me)) {
            throw new ApiError(403, "This account is private.");
        }
        List<Diary> found = new ArrayList<>();
        for (Diary d : diaries.values()) {
            if (d.userId == u.id && d.date.startsWith(month + "-")) {
                found.add(d);
            }
        }
        found.sort((a, b) -> a.date.compareTo(b.date));
        List<Object> out = new ArrayList<>();
        for (Diary d : found) {
            out.add(map("id", d.id, "user_id", d.userId, "date", d.date, "text", d.text, "photo", r.base + d.photo,
                    "created", created(d.created)));
        }
        List<Object> addons = new ArrayList<>();
        // The cover slideshow add-on is the user's (two or more diaries), the same for every month.
        if (diaryCount(u) >= 2) {
            addons.add(map("type", "calendar", "name", "coverslideshow"));
        }
        envelope.put("meta", map("params", map("month", month)));
        return map("diaries", out, "addons", addons);
    }

    private Object lastDiaryDate(User u) {
        String last = "";
        for (Diary d : diaries.values()) {
            if (d.userId == u.id && d.date.compareTo(last) > 0) {
                last = d.date;
            }
        }
        return map("date", last);
    }

    private Object newDiaries(User me, Request r) {
        int tagId = number(r.get("tag_id"), 0);
        int skip = Math.max(0, number(r.get("since_id"), 0));
        List<Object> out = new ArrayList<>();
        int index = 0;
        for (Diary d : newestFirst()) {
            if (isListed(d, me, tagId) && index++ >= skip && out.size() < GRID) {
                out.add(diaryItem(d, r.base));
            }
        }
        return out;
    }

    private Object popular(User me, Request r) {
        int tagId = number(r.get("tag_id"), 0);
        List<Diary> list = new ArrayList<>();
        for (Diary d : newestFirst()) {
            if (isListed(d, me, tagId)) {
                list.add(d);
            }
        }
        list.sort((a, b) -> b.likes.size() - a.likes.size());
        List<Object> out = new ArrayList<>();
        for (Diary d : list.subList(0, Math.min(GRID, list.size()))) {
            out.add(diaryItem(d, r.base));
        }
        return out;
    }

    private boolean isListed(Diary d, User me, int tagId) {
        User owner = users.get(d.userId);
        return "public".equals(owner.status) && !hidden(owner, me) && (tagId <= 0 || d.tagId == tagId);
    }

    private Object star(User me, String base) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if ("public".equals(u.status) && diaryCount(u) > 0 && !hidden(u, me)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> b.followers.size() - a.followers.size());
        return userItems(list.subList(0, Math.min(PAGE, list.size())), me, base);
    }

    private Object recommended(User me, String base) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && "public".equals(u.status) && !me.following.contains(u.id) && !hidden(u, me)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> diaryCount(b) - diaryCount(a));
        return userItems(list.subList(0, Math.min(PAGE, list.size())), me, base);
    }

    private Object searchUser(User me, Request r) {
        String query = r.get("screen_name") == null ? "" : r.get("screen_name").trim().toLowerCase();
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!query.isEmpty() && u.screenName.toLowerCase().contains(query) && !hidden(u, me)) {
                list.add(u);
            }
        }
        return userItems(list, me, r.base);
    }

    private Object interesting(String base) {
        List<Object> tabs = new ArrayList<>();
        tabs.add(map("api_name", "popular", "type", "Grid", "name", "Popular"));
        tabs.add(map("api_name", "new", "type", "Grid", "name", "New"));
        tabs.add(map("api_name", "star", "type", "PhotoWithUser", "name", "User"));
        Map<String, Object> event = tags.get(1);
        tabs.add(map("api_name", "new", "type", "PhotoWithBanner", "name", event.get("name"),
                "params", map("banner", base + "image/banner_1.png", "url", base + "page/tag/1"),
                "query", map("tag_id", 1)));
        return map("tabs", tabs);
    }

    private Object userRefs(User u, User me, boolean following, String base) throws ApiError {
        if (!canSee(u, me)) {
            throw new ApiError(403, "This account is private.");
        }
        List<Object> out = new ArrayList<>();
        for (int id : following ? u.following : u.followers) {
            User other = users.get(id);
            out.add(map("id", other.id, "screen_name", other.screenName, "thumbnail", base + other.thumbnail));
        }
        return out;
    }

    // ------------------------------------------------------------------ news

    private News news(User to, String type, User actor) {
        News n = new News(nextNews++, to.id, type);
        n.actorId = actor == null ? null : actor.id;
        news.add(n);
        return n;
    }

    private static String category(String type) {
        return type.startsWith("comment") ? "comment_my_diary" : "information";
    }

    private List<News> newsOf(User me, String type) {
        List<News> out = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0; i--) {
            News n = news.get(i);
            User actor = n.actorId == null ? null : users.get(n.actorId);
            if (n.userId == me.id && (n.actorId == null || (actor != null && !hidden(actor, me)))
                    && ("all".equals(type) || category(n.type).equals(type))) {
                out.add(n);
            }
        }
        return out;
    }

    private Object newsPage(User me, Request r) throws ApiError {
        String type = r.get("type") == null ? "all" : r.get("type");
        if (!type.equals("all") && !type.equals("comment_my_diary") && !type.equals("information")) {
            throw new ApiError(400, "Unknown news type: " + type);
        }
        int page = Math.max(1, number(r.get("page"), 1));
        List<News> all = newsOf(me, type);
        List<Object> feed = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            feed.add(newsItem(all.get(i), r.base));
        }
        return map("feed", feed, "more", all.size() > page * PAGE);
    }

    private Object newsCount(User me) {
        int comment = 0, information = 0;
        for (News n : newsOf(me, "all")) {
            if (!n.opened) {
                if (category(n.type).equals("comment_my_diary")) {
                    comment++;
                } else {
                    information++;
                }
            }
        }
        return map("all", comment + information, "comment_my_diary", comment, "information", information);
    }

    private Object openNews(User me, Request r) throws ApiError {
        int id = number(r.get("id"), -1);
        for (News n : news) {
            if (n.id == id && n.userId == me.id) {
                n.opened = true;
                return map();
            }
        }
        throw new ApiError(404, "The news item was not found.");
    }

    private Map<String, Object> newsItem(News n, String base) {
        Map<String, Object> m = map("id", n.id, "type", n.type, "opened", n.opened, "created", created(n.created));
        User actor = n.actorId == null ? null : users.get(n.actorId);
        if (actor != null) {
            m.put("user_id", actor.id);
            m.put("screen_name", actor.screenName);
            m.put("thumbnail", base + actor.thumbnail);
        } else {
            m.put("thumbnail", base + "image/thumbnail.png");
        }
        if (n.diaryId != null) {
            m.put("diary_id", n.diaryId);
        }
        if (n.text != null) {
            m.put("text", n.text);
        }
        if (n.diaryOwner != null) {
            m.put("diary_user_screen_name", n.diaryOwner);
        }
        if (n.name != null) {
            m.put("name", n.name);
        }
        if (n.url != null) {
            m.put("url", n.url);
        }
        return m;
    }

    // ------------------------------------------------------------------ tags and filters

    private void addTag(int id, String name, String description, String created) {
        tags.put(id, map("id", id, "type", "community", "name", name, "enabled", "true", "created", created,
                "description", description));
    }

    private Map<String, Object> tag(int id, String base) {
        Map<String, Object> t = new LinkedHashMap<>(tags.get(id));
        t.put("thumbnail", base + "image/tag_" + id + ".png");
        return t;
    }

    private Object tagList(String type, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : tags.values()) {
            if (type == null || type.equals(t.get("type"))) {
                out.add(tag((Integer) t.get("id"), base));
            }
        }
        return out;
    }

    private void addFilter(int id, String name, int unlockAt, List<Object> definition) {
        filters.put(id, map("id", id, "name", name, "definition", definition));
        filterUnlock.put(id, unlockAt);
    }

    /** Curves for an "rgb" definition: weights[src][dst] is the output that a full source channel gives. */
    private static Map<String, Object> curves(int[][] weights) {
        String[] ch = {"r", "g", "b"};
        Map<String, Object> params = map();
        for (int src = 0; src < 3; src++) {
            Map<String, Object> row = map();
            for (int dst = 0; dst < 3; dst++) {
                row.put(ch[dst], list(list(0, 0), list(255, weights[src][dst])));
            }
            params.put(ch[src], row);
        }
        return params;
    }

    private Object filterList(User me, Request r) throws ApiError {
        int count = me == null ? 0 : diaryCount(me);
        if (r.get("id") != null) {
            int id = number(r.get("id"), -1);
            if (!filters.containsKey(id) || filterUnlock.get(id) > count) {
                throw new ApiError(404, "The filter was not found.");
            }
            return filters.get(id);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> e : filters.entrySet()) {
            if (filterUnlock.get(e.getKey()) <= count) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    private Object lockedFilters(User me) {
        int count = me == null ? 0 : diaryCount(me);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> e : filters.entrySet()) {
            int needed = filterUnlock.get(e.getKey());
            if (needed > count) {
                out.add(map("id", e.getKey(), "name", e.getValue().get("name"),
                        "text", "Post " + needed + " diaries to unlock (" + (needed - count) + " to go)."));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ photos

    private String storePhoto(Request.Upload upload, int photoId) throws ApiError {
        byte[] b = upload.data;
        String ext;
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            ext = "png";
        } else if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            ext = "jpg";
        } else if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            ext = "gif";
        } else if (b.length > 12 && b[0] == 'R' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') {
            ext = "webp";
        } else {
            throw new ApiError(400, "The photo is not an image.");
        }
        String name = photoId + "." + ext;
        try {
            Files.write(photoDir.resolve(name), b);
        } catch (IOException e) {
            throw new ApiError(500, "The photo could not be stored.");
        }
        return "photo/" + name;
    }

    /** The bytes of an uploaded photo or thumbnail, or null. */
    byte[] photo(String name) {
        if (!name.matches("\\d+\\.(png|jpg|gif|webp)")) {
            return null;
        }
        try {
            Path p = photoDir.resolve(name);
            return Files.exists(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ shapes

    private Map<String, Object> userFull(User u, User me, String base) {
        boolean meSet = me != null;
        return map("id", u.id, "screen_name", u.screenName, "thumbnail", base + u.thumbnail, "status", u.status,
                "follow", meSet && me.following.contains(u.id), "block", meSet && me.blocks.contains(u.id),
                "request", meSet && u.requestsIn.containsKey(me.id), "requested", meSet && me.requestsIn.containsKey(u.id),
                "official", u.official, "premium", u.premium, "diary_count", diaryCount(u),
                "following_count", u.following.size(), "follower_count", u.followers.size(),
                "description", u.description, "url", u.url, "facebook", u.facebookToken != null,
                "twitter", u.twitterId != null, "mixi", u.mixiToken != null, "mail", me == u ? u.mail : "");
    }

    private Map<String, Object> userItem(User u, User me, String base) {
        List<Object> photos = new ArrayList<>();
        if (canSee(u, me)) {
            for (Diary d : newestFirst()) {
                if (d.userId == u.id && photos.size() < 3) {
                    photos.add(map("id", d.id, "user_id", u.id, "date", d.date, "text", d.text,
                            "created", created(d.created), "photo", base + d.photo));
                }
            }
        }
        return map("id", u.id, "screen_name", u.screenName, "thumbnail", base + u.thumbnail, "status", u.status,
                "count", diaryCount(u), "follow", me != null && me.following.contains(u.id),
                "request", me != null && u.requestsIn.containsKey(me.id), "official", u.official, "premium", u.premium,
                "photos", photos);
    }

    private List<Object> userItems(List<User> list, User me, String base) {
        List<Object> out = new ArrayList<>();
        for (User u : list) {
            out.add(userItem(u, me, base));
        }
        return out;
    }

    private Map<String, Object> diaryItem(Diary d, String base) {
        User u = users.get(d.userId);
        return map("id", d.id, "user_id", d.userId, "date", d.date, "photo_id", d.photoId, "text", d.text,
                "created", created(d.created), "photo", base + d.photo, "language", d.language,
                "screen_name", u.screenName, "thumbnail", base + u.thumbnail);
    }

    private Map<String, Object> diaryFull(Diary d, User me, String base) {
        User u = users.get(d.userId);
        List<Object> tagList = new ArrayList<>();
        if (d.tagId > 0) {
            tagList.add(tag(d.tagId, base));
        }
        return map("id", d.id, "screen_name", u.screenName, "user_id", u.id, "thumbnail", base + u.thumbnail,
                "photo", base + d.photo, "text", d.text, "date", d.date, "created", created(d.created),
                "footprint_count", d.footprints.size(), "like", me != null && d.likes.containsKey(me.id),
                "like_count", d.likes.size(), "comment_count", ((List<?>) commentList(d, base)).size(),
                "photo_id", d.photoId, "language", d.language, "footprint", me != null && d.footprints.contains(me.id),
                "tags", tagList, "likes", likeList(d, base), "comment", commentList(d, base));
    }

    // ------------------------------------------------------------------ helpers

    private int diaryCount(User u) {
        int n = 0;
        for (Diary d : diaries.values()) {
            if (d.userId == u.id) {
                n++;
            }
        }
        return n;
    }

    private List<Diary> newestFirst() {
        List<Diary> list = new ArrayList<>(diaries.values());
        Collections.reverse(list);
        return list;
    }

    private User byScreenName(String name) {
        for (User u : users.values()) {
            if (u.screenName.equalsIgnoreCase(String.valueOf(name))) {
                return u;
            }
        }
        return null;
    }

    private User userParam(Request r) throws ApiError {
        if (r.get("id") != null) {
            return user(r, "id");
        }
        User u = byScreenName(r.get("screen_name"));
        if (u == null) {
            throw new ApiError(404, "The user was not found.");
        }
        return u;
    }

    private User user(Request r, String key) throws ApiError {
        User u = users.get(number(r.get(key), -1));
        if (u == null) {
            throw new ApiError(404, "The user was not found.");
        }
        return u;
    }

    private Diary diary(Request r, String key) throws ApiError {
        Diary d = diaries.get(number(r.get(key), -1));
        if (d == null) {
            throw new ApiError(404, "The diary was not found.");
        }
        return d;
    }

    private static String required(Request r, String key, String message) throws ApiError {
        String v = r.get(key);
        if (v == null || v.isEmpty()) {
            throw new ApiError(400, message);
        }
        return v;
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String checkDate(String date) throws ApiError {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                f.parse(date);
                return date;
            }
        } catch (ParseException ignored) {
        }
        throw new ApiError(400, "The date must be given as yyyy-MM-dd.");
    }

    private static SimpleDateFormat japan(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        return f;
    }

    static String created(long millis) {
        return japan("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String day(long millis) {
        return japan("yyyy-MM-dd").format(new Date(millis));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
