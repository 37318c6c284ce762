// Stand-ins for the outside services that the app calls, served beside the API: Twitter's xAuth access-token URL, the install-referrer collector and the airtrack ad server.
package server;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OutsideServices {
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, Object value) {
            try {
                return new Reply(status, "application/json; charset=UTF-8", new ObjectMapper().writeValueAsBytes(value));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class TwitterAccount {
        final long id;
        final String screenName, password, token, secret;

        TwitterAccount(long id, String screenName, String password, String token, String secret) {
            this.id = id;
            this.screenName = screenName;
            this.password = password;
            this.token = token;
            this.secret = secret;
        }
    }

    /** The beacon UUIDs that the ad server targets, each with its campaign. */
    static final String[][] CAMPAIGNS = {
            {"5A4BCFCE-174E-4BAC-A814-092E77F6B7E5", "Station square"},
            {"74278BDA-B644-4520-8F0C-720EAF059935", "Shopping street"}};

    private final SecureRandom random = new SecureRandom();
    private final Map<String, TwitterAccount> twitter = new LinkedHashMap<>();
    private final List<Map<String, String>> referrers = new ArrayList<>();
    private final List<Map<String, String>> sightings = new ArrayList<>();
    private final Map<String, Integer> pings = new LinkedHashMap<>();
    private final List<String> creatives = new ArrayList<>();
    private final List<String> conversions = new ArrayList<>();

    /** Answers the request when its path belongs to one of these services, else null. */
    synchronized Reply handle(Request r) {
        String path = r.path;
        if (path.equals("/twitter/oauth/access_token")) {
            return xAuth(r);
        }
        if (path.equals("/collector") || path.equals("/collector/")) {
            return collect(r);
        }
        if (path.startsWith("/airtrack/")) {
            return airtrack(path.substring("/airtrack/".length()), r);
        }
        return null;
    }

    // ------------------------------------------------------------------ Twitter xAuth

    /** The first sign-in with a user name creates the account; later ones must give its password. */
    private Reply xAuth(Request r) {
        String auth = r.header("Authorization");
        String name = r.get("x_auth_username"), password = r.get("x_auth_password");
        // Only the presence of oauth_consumer_key in the Authorization header is checked, and the
        // OAuth signature is never verified, unlike Twitter, which answers 401 to a request whose
        // signature does not validate.
        if (auth == null || !auth.contains("oauth_consumer_key") || !"client_auth".equals(r.get("x_auth_mode"))) {
            return Reply.text(401, "Failed to validate oauth signature and token");
        }
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return Reply.text(401, "Invalid user name or password");
        }
        TwitterAccount account = twitter.get(name.toLowerCase());
        // A user name not seen before creates an account here with whatever password it brings,
        // whereas Twitter answers a user name or password it does not know with 401 and never
        // creates an account through xAuth.
        if (account == null) {
            // Twitter's user ids are 64-bit and long past the int range.
            long id = 4000000000L + twitter.size() + 1;
            account = new TwitterAccount(id, name, password, id + "-" + secret(), secret());
            twitter.put(name.toLowerCase(), account);
        } else if (!account.password.equals(password)) {
            return Reply.text(401, "Invalid user name or password");
        }
        return Reply.text(200, "oauth_token=" + account.token + "&oauth_token_secret=" + account.secret
                + "&user_id=" + account.id + "&screen_name=" + account.screenName);
    }

    synchronized boolean isTwitterToken(long id, String token, String secret) {
        for (TwitterAccount a : twitter.values()) {
            if (a.id == id) {
                return a.token.equals(token) && a.secret.equals(secret);
            }
        }
        return false;
    }

    synchronized String twitterScreenName(long id) {
        for (TwitterAccount a : twitter.values()) {
            if (a.id == id) {
                return a.screenName;
            }
        }
        return "";
    }

    private String secret() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            s.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return s.toString();
    }

    // ------------------------------------------------------------------ referrer collector

    private Reply collect(Request r) {
        if (!"POST".equals(r.method) || r.get("pkgname") == null || r.get("pkgname").isEmpty()) {
            return Reply.text(400, "error");
        }
        referrers.add(new LinkedHashMap<>(r.params));
        return Reply.text(200, "correct!");
    }

    // ------------------------------------------------------------------ airtrack ad server

    private Reply airtrack(String call, Request r) {
        if (call.startsWith("creative/")) {
            return creativeImage(call.substring("creative/".length()));
        }
        if (call.startsWith("campaign/")) {
            return new Reply(200, "text/html; charset=UTF-8", ApiServer.page("Campaign " + call.substring(9)));
        }
        if (r.get("appid") == null || r.get("appid").isEmpty()) {
            return Reply.json(400, Journal.map("error", "appid is required"));
        }
        switch (call) {
            case "beacon/target": {
                Map<String, Object> uuids = new LinkedHashMap<>();
                for (int i = 0; i < CAMPAIGNS.length; i++) {
                    uuids.put(String.valueOf(i + 1), CAMPAIGNS[i][0]);
                }
                return Reply.json(200, Journal.map("uuid", uuids));
            }
            case "beacon": {
                if (campaign(r.get("beacon_uuid")) < 0) {
                    return Reply.json(400, Journal.map("error", "not a target beacon"));
                }
                sightings.add(new LinkedHashMap<>(r.params));
                return Reply.json(201, Journal.map());
            }
            case "beacon/receive": {
                int c = campaign(r.get("beacon_uuid"));
                if (c < 0) {
                    return Reply.json(404, Journal.map("error", "not a target beacon"));
                }
                return Reply.json(200, Journal.map("cv_url", r.base + "airtrack/campaign/" + (c + 1),
                        "cv_msg", CAMPAIGNS[c][1] + ": beacon " + r.get("beacon_major") + "-" + r.get("beacon_minor") + " is nearby"));
            }
            case "location": {
                try {
                    Double.parseDouble(String.valueOf(r.get("latitude")));
                    Double.parseDouble(String.valueOf(r.get("longitude")));
                } catch (NumberFormatException e) {
                    return Reply.json(400, Journal.map("error", "latitude and longitude are required"));
                }
                sightings.add(new LinkedHashMap<>(r.params));
                return Reply.json(201, Journal.map());
            }
            case "ping": {
                pings.merge(String.valueOf(r.get("device_id")), 1, Integer::sum);
                return Reply.json(201, Journal.map());
            }
            case "trigger": {
                String id = "c" + (creatives.size() + 1);
                creatives.add(id);
                String size = "@2x".equals(r.get("size")) ? "@2x" : "";
                return Reply.json(200, Journal.map("creative_id", id, "image_url", r.base + "airtrack/creative/" + id + size + ".png"));
            }
            case "conversion": {
                String id = r.get("creative_id");
                if (id == null || !creatives.contains(id)) {
                    return Reply.json(400, Journal.map("error", "unknown creative_id"));
                }
                conversions.add(id);
                return Reply.json(201, Journal.map());
            }
            default:
                return Reply.json(404, Journal.map("error", "unknown call " + call));
        }
    }

    private static int campaign(String uuid) {
        for (int i = 0; i < CAMPAIGNS.length; i++) {
            if (CAMPAIGNS[i][0].equalsIgnoreCase(String.valueOf(uuid))) {
                return i;
            }
        }
        return -1;
    }

    private Reply creativeImage(String name) {
        if (!name.matches("c\\d+(@2x)?\\.png") || !creatives.contains(name.replaceAll("(@2x)?\\.png", ""))) {
            return Reply.text(404, "not found");
        }
        int scale = name.contains("@2x") ? 2 : 1;
        int n = Integer.parseInt(name.substring(1, name.indexOf(scale == 2 ? '@' : '.')));
        final int color = new int[] {0xffe0523a, 0xff3a8fe0, 0xff4caf50}[n % 3];
        return new Reply(200, "image/png", Png.encode(320 * scale, 50 * scale,
                (x, y) -> (x / (10 * scale) + y / (10 * scale)) % 2 == 0 ? color : 0xffffffff));
    }
}
