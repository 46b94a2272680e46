/*
 * Sign-in routes of the stand-in backend, over the "users" collection: log in with e-mail or
 * phone and a password or PIN, one-time codes (sign-in, verification, resets) kept in the
 * "login_codes" collection and printed to the log, a lock after repeated failures (403), external
 * ids, social accounts and sign-up. Every answer that signs in is {"user": ..., "signed_in": b}.
 */
package io.aida.plato.stub.server;

import io.aida.plato.stub.server.StubServer.HttpError;
import io.aida.plato.stub.server.StubServer.Request;
import java.security.SecureRandom;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginRoutes {
    /** Wrong passwords, PINs or codes in a row that lock an account. */
    public static final int MAX_FAILURES = 3;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PROVIDERS = {"facebook", "twitter", "google"};

    private LoginRoutes() {
    }

    public static void register(StubServer s) {
        s.route("POST", "/api/sessions", r -> login(s, r));
        s.route("POST", "/api/sessions/otp", r -> sendCode(s, r, "otp", true));
        s.route("POST", "/api/sessions/confirm", r -> confirm(s, r));
        s.route("POST", "/api/sessions/external", r -> external(s, r));
        s.route("POST", "/api/sessions/social", r -> social(s, r));
        s.route("POST", "/api/resets", r -> sendCode(s, r, "reset", false));
        s.route("POST", "/api/resets/confirm", r -> reset(s, r));
        s.route("POST", "/api/signups", r -> signup(s, r));
        s.route("PUT", "/api/users/{id}/profile", r -> profile(s, r));
    }

    private static JSONObject login(StubServer s, Request r) throws JSONException {
        String identifier = r.body.optString("identifier");
        JSONObject user = unlocked(s, identifier, 401);
        String secret = r.body.optString("secret");
        if (secret.isEmpty() || !(secret.equals(user.optString("password")) || secret.equals(user.optString("pin")))) {
            throw failure(user);
        }
        user.put("failures", 0);
        // The e-mail + PIN screen asks for no code: a right PIN with an e-mail address signs in.
        boolean signedIn = isEmail(identifier) ? secret.equals(user.optString("pin")) || user.optBoolean("verified")
                : user.optBoolean("confirmed");
        if (!signedIn) issueCode(s, user, identifier, "verify");
        return signIn(user, r, signedIn);
    }

    /** A code to the e-mail address or phone: a one-time PIN (refused when locked) or a reset code. */
    private static JSONObject sendCode(StubServer s, Request r, String purpose, boolean lockable) throws JSONException {
        String identifier = r.body.optString("identifier");
        JSONObject user = lockable ? unlocked(s, identifier, 404) : findUser(s, identifier);
        if (user == null) throw new HttpError(404, "no account for " + identifier);
        issueCode(s, user, identifier, purpose);
        return new JSONObject().put("sent", true);
    }

    /** A one-time PIN or a verification code: proves the address and signs in. */
    private static JSONObject confirm(StubServer s, Request r) throws JSONException {
        String identifier = r.body.optString("identifier");
        JSONObject user = unlocked(s, identifier, 401);
        useCode(s, user, identifier, r.body.optString("code"), "otp", "verify");
        return signIn(user, r, true);
    }

    /** A reset code sets a new PIN or password and signs in; it also unlocks the account. */
    private static JSONObject reset(StubServer s, Request r) throws JSONException {
        String identifier = r.body.optString("identifier");
        JSONObject user = findUser(s, identifier);
        if (user == null) throw new HttpError(401, "no account for " + identifier);
        useCode(s, user, identifier, r.body.optString("code"), "reset");
        for (String key : new String[] {"pin", "password"}) {
            if (!r.body.optString(key).isEmpty()) user.put(key, r.body.getString(key));
        }
        return signIn(user, r, true);
    }

    private static JSONObject external(StubServer s, Request r) throws JSONException {
        String id = r.body.optString("external_id");
        JSONObject user = null;
        JSONArray users = s.collection("users");
        for (int i = 0; i < users.length() && !id.isEmpty(); i++) {
            if (id.equals(users.getJSONObject(i).optString("external_id"))) user = users.getJSONObject(i);
        }
        if (user == null) throw new HttpError(404, "no account for external id " + id);
        if (isLocked(user)) throw new HttpError(403, "account locked");
        return signIn(user, r, true);
    }

    /** The provider's account is linked to the user with the same e-mail, or to a new user. */
    private static JSONObject social(StubServer s, Request r) throws JSONException {
        String provider = null;
        for (String p : PROVIDERS) if (!r.body.optString(p + "_token").isEmpty() && !r.body.isNull(p + "_token")) provider = p;
        String accountId = r.body.optString("provider_user_id");
        if (provider == null || accountId.isEmpty()) throw new HttpError(400, "no provider token");
        JSONObject user = null;
        JSONArray users = s.collection("users");
        for (int i = 0; i < users.length() && user == null; i++) {
            JSONArray accounts = users.getJSONObject(i).optJSONArray("social_accounts");
            for (int j = 0; accounts != null && j < accounts.length(); j++) {
                JSONObject a = accounts.getJSONObject(j);
                if (provider.equals(a.optString("provider")) && accountId.equals(a.optString("account_id"))) user = users.getJSONObject(i);
            }
        }
        String email = r.body.isNull("email") ? "" : r.body.optString("email");
        if (user == null) user = findUser(s, email);
        if (user == null) {
            if (!isEmail(email)) throw new HttpError(422, "an e-mail address is needed");
            user = s.create("users", new JSONObject().put("name", r.body.optString("name")).put("email", email)
                    .put("verified", true), null);
        }
        if (isLocked(user)) throw new HttpError(403, "account locked");
        if (user.optJSONArray("social_accounts") == null) user.put("social_accounts", new JSONArray());
        JSONArray accounts = user.getJSONArray("social_accounts");
        for (int j = accounts.length() - 1; j >= 0; j--) {
            if (provider.equals(accounts.getJSONObject(j).optString("provider"))) accounts.remove(j);
        }
        accounts.put(new JSONObject().put("provider", provider).put("account_id", accountId)
                .put("token", r.body.optString(provider + "_token")).put("secret", r.body.opt(provider + "_secret")));
        return signIn(user, r, true);
    }

    /** A new account with e-mail and password; it signs in once the e-mailed code is confirmed. */
    private static JSONObject signup(StubServer s, Request r) throws JSONException {
        String email = r.body.optString("email");
        if (!isEmail(email) || r.body.optString("password").isEmpty()) throw new HttpError(400, "e-mail and password needed");
        if (findUser(s, email) != null) throw new HttpError(409, email + " has an account");
        JSONObject user = s.create("users", new JSONObject().put("name", r.body.optString("name")).put("email", email)
                .put("password", r.body.getString("password")).put("verified", false), null);
        issueCode(s, user, email, "verify");
        return signIn(user, r, false);
    }

    // ---- helpers ----

    /** A user's own name, designation and company; a name is required. */
    private static JSONObject profile(StubServer s, Request r) throws JSONException {
        JSONObject user = s.require("users", r.param("id"));
        if (r.body.optString("name").trim().isEmpty()) throw new HttpError(422, "a name is required");
        for (String key : new String[] {"name", "designation", "company"}) user.put(key, r.body.optString(key));
        return withoutSecrets(user);
    }

    static boolean isEmail(String identifier) {
        return identifier != null && identifier.contains("@");
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    /** The user with this e-mail address (any case) or phone number (digits compared), or null. */
    static JSONObject findUser(StubServer s, String identifier) throws JSONException {
        if (identifier == null || identifier.isEmpty()) return null;
        JSONArray users = s.collection("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            boolean match = isEmail(identifier)
                    ? identifier.toLowerCase(Locale.ROOT).equals(u.optString("email").toLowerCase(Locale.ROOT))
                    : !digits(identifier).isEmpty() && digits(identifier).equals(digits(u.optString("phone")));
            if (match) return u;
        }
        return null;
    }

    private static boolean isLocked(JSONObject user) {
        return user.optInt("failures", 0) >= MAX_FAILURES;
    }

    /** The user, else `missing`; 403 when the account is locked. */
    private static JSONObject unlocked(StubServer s, String identifier, int missing) throws JSONException {
        JSONObject user = findUser(s, identifier);
        if (user == null) throw new HttpError(missing, "no account for " + identifier);
        if (isLocked(user)) throw new HttpError(403, "account locked");
        return user;
    }

    /** Counts a wrong secret or code: 401, or 403 once the account is locked. */
    private static HttpError failure(JSONObject user) throws JSONException {
        user.put("failures", user.optInt("failures", 0) + 1);
        return isLocked(user) ? new HttpError(403, "account locked") : new HttpError(401, "wrong credentials");
    }

    private static void issueCode(StubServer s, JSONObject user, String identifier, String purpose) throws JSONException {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        s.create("login_codes", new JSONObject().put("user_id", user.getString("id")).put("identifier", identifier)
                .put("purpose", purpose).put("code", code).put("used", false), null);
        System.out.println("[stub server] " + purpose + " code for " + identifier + ": " + code);
    }

    /** Marks the matching unused code as used and proves the address; a wrong code is a failure. */
    private static void useCode(StubServer s, JSONObject user, String identifier, String code, String... purposes)
            throws JSONException {
        JSONArray codes = s.collection("login_codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject c = codes.getJSONObject(i);
            if (!c.optBoolean("used") && c.optString("user_id").equals(user.getString("id")) && !code.isEmpty()
                    && c.optString("code").equals(code) && java.util.Arrays.asList(purposes).contains(c.optString("purpose"))) {
                c.put("used", true);
                user.put(isEmail(identifier) ? "verified" : "confirmed", true);
                return;
            }
        }
        throw failure(user);
    }

    /** A sign-in answer: the user without secrets; a signed-in user's failures reset and device kept. */
    private static JSONObject signIn(JSONObject user, Request r, boolean signedIn) throws JSONException {
        if (signedIn) {
            user.put("failures", 0);
            String device = r.body.optString("device_id");
            if (!device.isEmpty()) {
                if (user.optJSONArray("devices") == null) user.put("devices", new JSONArray());
                JSONArray devices = user.getJSONArray("devices");
                boolean known = false;
                for (int i = 0; i < devices.length(); i++) known |= device.equals(devices.getString(i));
                if (!known) devices.put(device);
            }
        }
        return new JSONObject().put("user", withoutSecrets(user)).put("signed_in", signedIn);
    }

    static JSONObject withoutSecrets(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject(user.toString());
        for (String secret : new String[] {"password", "pin", "failures", "social_accounts"}) out.remove(secret);
        return out;
    }
}
