/*
 * The stand-in backend's post routes: new posts of a feature (text, an image sent along, or the
 * URL of an uploaded video; an empty post is refused), the hashtags used in a feature's posts by
 * prefix, comments of an item, up and down votes on comments and on posts (one vote per user and
 * item, kept in "votes"), the Cognito identity of a user for uploads and Cognito's session keys
 * for it, and the uploads themselves (the S3 PUT of the AWS SDK, pointed at this server, kept in
 * "uploads"). What was uploaded (a post's image, a video and its thumbnail) is served back by GET
 * at its key.
 * Posts live in "timeline_items" (a forum's posts too, under the forum feature), comments in
 * "comments", users in "users".
 */
package io.aida.plato.stub.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostRoutes {

    private static final String ITEMS = "timeline_items";
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private PostRoutes() {
    }

    public static void register(StubServer s) {
        s.route("POST", "/api/timeline/{feature}/posts", r -> createPost(s, r));
        s.route("GET", "/api/hashtags", r -> hashtags(s, r.param("feature_id"), r.param("prefix")));
        s.route("GET", "/api/timeline_items/{id}/comments", r -> comments(s, r.param("id")));
        s.route("POST", "/api/timeline_items/{id}/comments", r -> addComment(s, r));
        for (String items : new String[] {"comments", ITEMS}) {
            for (String kind : new String[] {"up", "down"}) {
                s.route("POST", "/api/" + items + "/{id}/" + kind + "vote", r -> vote(s, r, items, kind, true));
                s.route("DELETE", "/api/" + items + "/{id}/" + kind + "vote", r -> vote(s, r, items, kind, false));
            }
        }
        s.route("POST", "/api/aws/identity", r -> identity(s, r));
        s.route("POST", "/", r -> cognito(s, r));
        s.route("PUT", "/{bucket}/posts/videos/{store}/{file}", r -> upload(s, r));
        s.route("GET", "/{bucket}/posts/videos/{store}/{file}", r -> uploaded(s, r, r.param("bucket") + "/posts/videos/" + r.param("store") + "/" + r.param("file")));
        s.route("GET", "/posts/images/{file}", r -> uploaded(s, r, "posts/images/" + r.param("file")));
    }

    private static JSONObject user(StubServer s, String id) {
        JSONObject user = id == null ? null : s.find("users", id);
        if (user == null) throw new StubServer.HttpError(403, "unknown user");
        return user;
    }


    private static JSONObject createPost(StubServer s, StubServer.Request r) throws JSONException {
        String userId = r.body.optString("user_id", null);
        user(s, userId);
        if (s.find("features", r.param("feature")) == null) throw new StubServer.HttpError(404, "no feature " + r.param("feature"));
        String text = r.body.optString("description", "").trim();
        String image = r.body.optString("image_data", "");
        String video = r.body.optString("video_path", "");
        if (text.isEmpty() && image.isEmpty() && video.isEmpty()) throw new StubServer.HttpError(422, "an empty post");
        JSONObject post = new JSONObject().put("type", "Post").put("feature_id", r.param("feature")).put("user_id", userId)
            .put("description", text).put("comment_count", 0);
        if (!r.body.optString("title", "").isEmpty()) post.put("title", r.body.getString("title"));
        if (!r.body.optString("category_id", "").isEmpty()) post.put("category_id", r.body.getString("category_id"));
        if (!video.isEmpty()) post.put("video_path", video);
        if (!image.isEmpty()) {
            byte[] bytes = Base64.getDecoder().decode(image);
            // A video's thumbnail comes without a client uuid: it gets a name of its own.
            String name = r.body.optString("client_uuid", java.util.UUID.randomUUID().toString());
            JSONObject upload = s.create("uploads", new JSONObject().put("key", "posts/images/" + name + ".png")
                .put("size", bytes.length).put("content_type", "image/png").put("data", image), userId);
            post.put("image_url", s.baseUrl() + upload.getString("key"));
        }
        JSONObject created = s.create(ITEMS, post, null);
        return new JSONObject(created.toString()).put("user", TimelineRoutes.publicUser(s, userId));
    }

    /** The hashtags in the feature's posts that start with the prefix, most used first. */
    private static JSONObject hashtags(StubServer s, String featureId, String prefix) throws JSONException {
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new LinkedHashMap<>();
        JSONArray items = s.collection(ITEMS);
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (featureId != null && !featureId.equals(o.optString("feature_id"))) continue;
            Matcher m = HASHTAG.matcher(o.optString("description", ""));
            while (m.find()) {
                String tag = m.group(1).toLowerCase(Locale.ROOT);
                if (tag.startsWith(p)) counts.merge(tag, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : sorted) out.put(new JSONObject().put("name", e.getKey()).put("count", e.getValue()));
        return new JSONObject().put("items", out).put("total", out.length());
    }

    /** An item's comments, oldest first, and the speakers whose comments are starred. */
    private static JSONObject comments(StubServer s, String itemId) throws JSONException {
        s.require(ITEMS, itemId);
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = s.collection("comments");
        for (int i = 0; i < all.length(); i++) {
            if (itemId.equals(all.getJSONObject(i).optString("item_id"))) found.add(all.getJSONObject(i));
        }
        found.sort((a, b) -> Double.compare(a.optDouble("time", 0), b.optDouble("time", 0)));
        JSONArray out = new JSONArray();
        for (JSONObject c : found) out.put(shownComment(s, c));
        JSONArray speakers = new JSONArray();
        JSONArray users = s.collection("users");
        for (int i = 0; i < users.length(); i++) {
            if ("Speaker".equals(users.getJSONObject(i).optString("designation"))) speakers.put(TimelineRoutes.publicUser(s, users.getJSONObject(i).getString("id")));
        }
        return new JSONObject().put("items", out).put("total", out.length()).put("speakers", speakers);
    }

    private static JSONObject shownComment(StubServer s, JSONObject comment) throws JSONException {
        return new JSONObject(comment.toString()).put("user", TimelineRoutes.publicUser(s, comment.getString("user_id")));
    }

    private static JSONObject addComment(StubServer s, StubServer.Request r) throws JSONException {
        String userId = r.body.optString("user_id", null);
        user(s, userId);
        JSONObject item = s.require(ITEMS, r.param("id"));
        String text = r.body.optString("text", "").trim();
        if (text.isEmpty()) throw new StubServer.HttpError(422, "an empty comment");
        JSONObject comment = s.create("comments", new JSONObject().put("item_id", item.getString("id")).put("text", text)
            .put("up_votes", 0).put("down_votes", 0).put("net_votes", 0), userId);
        item.put("comment_count", item.optInt("comment_count", 0) + 1);
        return shownComment(s, comment);
    }

    /**
     * Casts or takes back a user's vote. A user has at most one vote on an item: the same vote
     * twice is refused (409), the other kind replaces it. The answer is the item as updated.
     */
    private static JSONObject vote(StubServer s, StubServer.Request r, String items, String kind, boolean add) throws JSONException {
        String userId = r.param("user_id");
        user(s, userId);
        JSONObject item = s.require(items, r.param("id"));
        JSONArray votes = s.collection("votes");
        int mine = -1;
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i);
            if (items.equals(v.optString("items")) && item.getString("id").equals(v.optString("item_id")) && userId.equals(v.optString("user_id"))) mine = i;
        }
        String current = mine < 0 ? null : votes.getJSONObject(mine).getString("kind");
        if (add) {
            if (kind.equals(current)) throw new StubServer.HttpError(409, "already voted");
            if (mine >= 0) votes.remove(mine);
            s.create("votes", new JSONObject().put("items", items).put("item_id", item.getString("id")).put("kind", kind), userId);
        } else {
            if (!kind.equals(current)) throw new StubServer.HttpError(404, "no " + kind + " vote to take back");
            votes.remove(mine);
        }
        int up = 0, down = 0;
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i);
            if (!items.equals(v.optString("items")) || !item.getString("id").equals(v.optString("item_id"))) continue;
            if ("up".equals(v.optString("kind"))) up++;
            else down++;
        }
        item.put("up_votes", up).put("down_votes", down).put("net_votes", up - down);
        JSONObject out = new JSONObject(item.toString());
        if (item.has("user_id")) out.put("user", TimelineRoutes.publicUser(s, item.getString("user_id")));
        return out;
    }

    /** The Cognito identity of a signed-in user for the uploads: one per user and pool. */
    private static JSONObject identity(StubServer s, StubServer.Request r) throws JSONException {
        String userId = r.body.optString("user_id", null);
        user(s, userId);
        String pool = r.body.optString("identity_pool_id", "");
        String id = pool + ":" + userId;
        JSONObject identity = s.find("aws_identities", id);
        if (identity == null) {
            identity = s.create("aws_identities", new JSONObject().put("id", id).put("token", java.util.UUID.randomUUID().toString()), userId);
        }
        return new JSONObject().put("identity_id", id).put("token", identity.getString("token"));
    }

    /**
     * Cognito's GetCredentialsForIdentity (the AWS SDK's JSON call, its endpoint pointed here):
     * session keys for an identity whose token this server gave out.
     */
    private static Object cognito(StubServer s, StubServer.Request r) throws JSONException {
        if (!"AWSCognitoIdentityService.GetCredentialsForIdentity".equals(r.header("X-Amz-Target"))) {
            throw new StubServer.HttpError(400, "unknown call " + r.header("X-Amz-Target"));
        }
        JSONObject identity = s.find("aws_identities", r.body.optString("IdentityId"));
        JSONObject logins = r.body.optJSONObject("Logins");
        if (identity == null || logins == null || !identity.getString("token").equals(logins.optString("cognito-identity.amazonaws.com"))) {
            throw new StubServer.HttpError(400, "NotAuthorizedException");
        }
        String key = "ASIA" + Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase(Locale.ROOT);
        identity.put("access_key", key);
        JSONObject credentials = new JSONObject().put("AccessKeyId", key).put("SecretKey", java.util.UUID.randomUUID().toString())
            .put("SessionToken", java.util.UUID.randomUUID().toString()).put("Expiration", System.currentTimeMillis() / 1000L + 3600);
        return new JSONObject().put("IdentityId", identity.getString("id")).put("Credentials", credentials);
    }

    /** S3's PutObject of a post's video: kept in "uploads"; the ETag is the bytes' MD5, as S3 gives it. */
    private static Object upload(StubServer s, StubServer.Request r) throws Exception {
        JSONObject aws = s.store().getJSONObject("config").optJSONObject("aws");
        if (aws == null || !aws.optString("bucket").equals(r.param("bucket"))) throw new StubServer.HttpError(404, "NoSuchBucket");
        String auth = r.header("Authorization");
        boolean known = false;
        JSONArray identities = s.collection("aws_identities");
        for (int i = 0; auth != null && i < identities.length(); i++) {
            String key = identities.getJSONObject(i).optString("access_key", null);
            known |= key != null && auth.contains("Credential=" + key + "/");
        }
        if (!known) throw new StubServer.HttpError(403, "AccessDenied");
        byte[] data = r.header("x-amz-decoded-content-length") != null ? unchunk(r.raw) : r.raw;
        String key = "posts/videos/" + r.param("store") + "/" + r.param("file");
        s.create("uploads", new JSONObject().put("key", r.param("bucket") + "/" + key).put("size", data.length)
            .put("content_type", r.header("Content-Type")).put("data", Base64.getEncoder().encodeToString(data)), null);
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b));
        r.setHeader("ETag", "\"" + md5 + "\"");
        return "";
    }

    /** The bytes stored under an upload's key, with their content type. */
    private static byte[] uploaded(StubServer s, StubServer.Request r, String key) throws JSONException {
        JSONArray uploads = s.collection("uploads");
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject upload = uploads.getJSONObject(i);
            if (!key.equals(upload.optString("key"))) continue;
            r.setHeader("Content-Type", upload.optString("content_type", "application/octet-stream"));
            return Base64.getDecoder().decode(upload.getString("data"));
        }
        throw new StubServer.HttpError(404, "NoSuchKey");
    }

    /** The bytes of an aws-chunked body: chunks of "SIZE;chunk-signature=...\r\n" + SIZE bytes + "\r\n". */
    private static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String head = new String(body, at, eol - at, java.nio.charset.StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** Whether the user may moderate the item's posts: a moderator of a forum's posts. */
    public static boolean isModerator(StubServer s, JSONObject item, String userId) {
        JSONObject user = userId == null ? null : s.find("users", userId);
        JSONObject feature = s.find("features", item.optString("feature_id"));
        return user != null && user.optBoolean("can_moderate", false) && feature != null && "Forum".equals(feature.optString("type"));
    }
}
