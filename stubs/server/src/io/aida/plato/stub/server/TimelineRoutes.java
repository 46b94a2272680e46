/*
 * The stand-in backend's timeline routes: a feature's items page by page (newest first, pinned
 * ones on top), hidden social items for admins only, hashtag search over the stored texts, likes
 * counted per user, posts edited or deleted by their author or an admin, and social items hidden
 * or shown by an admin. Items live in the "timeline_items" collection, users in "users". A
 * timeline feature's feed carries the polls of the app's polls features too ("polls"), each with
 * its own feature id and its question as the text; they are liked like the items.
 */
package io.aida.plato.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimelineRoutes {

    private static final String ITEMS = "timeline_items";

    private TimelineRoutes() {
    }

    public static void register(StubServer s) {
        s.route("GET", "/api/timeline/{feature}", r -> feed(s, r));
        s.route("GET", "/api/timeline_items/{id}/likes", r -> {
            JSONArray users = new JSONArray();
            JSONArray ids = s.require(ITEMS, r.param("id")).optJSONArray("liker_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) users.put(publicUser(s, ids.getString(i)));
            return new JSONObject().put("items", users).put("total", users.length());
        });
        s.route("POST", "/api/timeline_items/{id}/like", r -> like(s, r, true));
        s.route("POST", "/api/timeline_items/{id}/unlike", r -> like(s, r, false));
        s.route("PUT", "/api/timeline_items/{id}", r -> {
            JSONObject item = s.require(ITEMS, r.param("id"));
            requireAuthorOrAdmin(s, item, r.body.optString("user_id", null));
            if (r.body.has("description")) item.put("description", r.body.getString("description"));
            return shown(s, item);
        });
        s.route("DELETE", "/api/timeline_items/{id}", r -> {
            JSONObject item = s.require(ITEMS, r.param("id"));
            requireAuthorOrAdmin(s, item, r.param("user_id"));
            s.delete(ITEMS, r.param("id"));
            return new JSONObject().put("deleted", true);
        });
        s.route("POST", "/api/timeline_items/{id}/hide", r -> hide(s, r, true));
        s.route("POST", "/api/timeline_items/{id}/show", r -> hide(s, r, false));
    }

    private static JSONObject feed(StubServer s, StubServer.Request r) throws JSONException {
        boolean admin = isAdmin(s, r.param("user_id"));
        String hashtag = r.param("hashtag");
        Pattern tag = hashtag == null || hashtag.isEmpty() ? null
            : Pattern.compile("(^|\\W)" + Pattern.quote(hashtag) + "(\\W|$)", Pattern.CASE_INSENSITIVE);
        List<JSONObject> hits = new ArrayList<>();
        JSONArray items = s.collection(ITEMS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (!r.param("feature").equals(o.optString("feature_id"))) continue;
            if (o.optBoolean("hidden", false) && !admin) continue;
            if (tag != null && !tag.matcher(o.optString("description", "")).find()) continue;
            hits.add(o);
        }
        JSONObject feature = s.find("features", r.param("feature"));
        JSONArray polls = feature != null && "Timeline".equals(feature.optString("type")) ? s.collection("polls") : new JSONArray();
        for (int i = 0; i < polls.length(); i++) {
            JSONObject o = pollItem(polls.getJSONObject(i));
            JSONObject own = s.find("features", o.optString("feature_id"));
            if (own == null || !"Polls".equals(own.optString("type"))) continue;
            if (tag != null && !tag.matcher(o.optString("description", "")).find()) continue;
            hits.add(o);
        }
        hits.sort((a, b) -> {
            int pinned = Boolean.compare(b.optBoolean("pinned", false), a.optBoolean("pinned", false));
            return pinned != 0 ? pinned : Double.compare(b.optDouble("time", 0), a.optDouble("time", 0));
        });
        int page = Math.max(1, Integer.parseInt(r.param("page") == null ? "1" : r.param("page")));
        int perPage = Math.max(1, Integer.parseInt(r.param("per_page") == null ? "20" : r.param("per_page")));
        int from = Math.min(hits.size(), (page - 1) * perPage);
        int to = Math.min(hits.size(), from + perPage);
        JSONArray out = new JSONArray();
        for (JSONObject o : hits.subList(from, to)) out.put(shown(s, o));
        return new JSONObject().put("items", out).put("total", hits.size());
    }

    private static JSONObject like(StubServer s, StubServer.Request r, boolean like) throws JSONException {
        String userId = r.body.optString("user_id", null);
        if (userId == null || s.find("users", userId) == null) throw new StubServer.HttpError(403, "unknown user");
        JSONObject poll = s.find(ITEMS, r.param("id")) == null ? s.find("polls", r.param("id")) : null;
        JSONObject item = poll != null ? poll : s.require(ITEMS, r.param("id"));
        String type = poll != null ? "Poll" : item.optString("type");
        if (!type.equals("Post") && !type.equals("Notification") && !type.equals("Poll")) {
            throw new StubServer.HttpError(400, type + " items can't be liked");
        }
        JSONArray ids = item.optJSONArray("liker_ids");
        if (ids == null) item.put("liker_ids", ids = new JSONArray());
        int at = -1;
        for (int i = 0; i < ids.length(); i++) if (ids.getString(i).equals(userId)) at = i;
        if (like && at < 0) ids.put(userId);
        if (!like && at >= 0) ids.remove(at);
        return shown(s, poll != null ? pollItem(poll) : item);
    }

    private static JSONObject hide(StubServer s, StubServer.Request r, boolean hidden) throws JSONException {
        if (!isAdmin(s, r.body.optString("user_id", null))) throw new StubServer.HttpError(403, "admins only");
        JSONObject item = s.require(ITEMS, r.param("id"));
        String type = item.optString("type");
        if (!type.equals("Instagram") && !type.equals("Tweet")) throw new StubServer.HttpError(400, type + " items can't be hidden");
        item.put("hidden", hidden);
        return shown(s, item);
    }

    private static void requireAuthorOrAdmin(StubServer s, JSONObject item, String userId) {
        if (userId == null || !(userId.equals(item.optString("user_id")) || isAdmin(s, userId) || PostRoutes.isModerator(s, item, userId))) {
            throw new StubServer.HttpError(403, "only the author, an admin or a forum's moderator may change this post");
        }
    }

    private static boolean isAdmin(StubServer s, String userId) {
        JSONObject user = userId == null ? null : s.find("users", userId);
        return user != null && user.optBoolean("is_admin", false);
    }

    /** A user as others see them: no secrets. */
    static JSONObject publicUser(StubServer s, String id) throws JSONException {
        JSONObject user = s.find("users", id);
        JSONObject out = new JSONObject().put("id", id);
        if (user == null) return out;
        for (String key : new String[] {"name", "image_url", "designation", "company", "is_admin", "points", "status", "standing"}) {
            if (user.has(key)) out.put(key, user.get(key));
        }
        return out;
    }

    /** A poll as a feed item: a copy typed "Poll", its question as the text. */
    private static JSONObject pollItem(JSONObject poll) throws JSONException {
        JSONObject o = new JSONObject(poll.toString()).put("type", "Poll");
        if (!o.has("description")) o.put("description", poll.optString("question"));
        return o;
    }

    /** An item as sent: its author, like count and first two likers computed from the store. */
    private static JSONObject shown(StubServer s, JSONObject item) throws JSONException {
        JSONObject out = new JSONObject(item.toString());
        out.remove("liker_ids");
        JSONArray ids = item.optJSONArray("liker_ids");
        int count = ids == null ? 0 : ids.length();
        JSONArray likers = new JSONArray();
        for (int i = 0; i < Math.min(2, count); i++) likers.put(publicUser(s, ids.getString(i)));
        out.put("like_count", count).put("likers", likers);
        if (item.has("user_id")) out.put("user", publicUser(s, item.getString("user_id")));
        return out;
    }

}
