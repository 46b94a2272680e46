/*
 * The stand-in backend's challenge routes: a challenge's tasks in order with the user's progress,
 * and a task's result checked (quiz answers, QR code, photo upload, GPS check-in, puzzle solution)
 * and recorded as the user's progress, once the tasks before it are done.
 */
package io.aida.plato.stub.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChallengeRoutes {
    private ChallengeRoutes() {
    }

    public static void register(StubServer s) {
        s.route("GET", "/api/challenges/{id}/tasks", r -> {
            s.require("challenges", r.param("id"));
            String user = user(r);
            JSONArray items = new JSONArray();
            JSONArray progress = new JSONArray();
            for (JSONObject task : tasks(s, r.param("id"))) {
                items.put(withoutSecrets(task));
                JSONObject p = progress(s, user, task.getString("id"));
                if (p != null) progress.put(forApp(p));
            }
            return new JSONObject().put("items", items).put("progress", progress);
        });

        s.route("POST", "/api/challenge_tasks/{id}/complete", r -> {
            JSONObject task = s.require("challenge_tasks", r.param("id"));
            String user = user(r);
            for (JSONObject before : tasks(s, task.getString("challenge_id"))) {
                if (before.getString("id").equals(task.getString("id"))) break;
                JSONObject p = progress(s, user, before.getString("id"));
                if (p == null || !p.optBoolean("completed")) throw new StubServer.HttpError(409, "This task is locked");
            }
            int points = check(s, task, r.body, user);
            JSONObject p = progress(s, user, task.getString("id"));
            if (p == null) {
                p = s.create("task_progress", new JSONObject().put("task_id", task.getString("id"))
                        .put("challenge_id", task.getString("challenge_id")), user);
            }
            p.put("completed", true).put("points", points);
            if (r.body.has("assessment_answers")) p.put("assessment_answers", r.body.get("assessment_answers"));
            return forApp(p);
        });
    }

    /** Checks the task's result; returns the points earned or throws 422 saying what is wrong. */
    private static int check(StubServer s, JSONObject task, JSONObject body, String user) throws JSONException {
        int points = task.optInt("points", 0);
        switch (task.getString("type")) {
            case "qr_code":
                if (!task.getString("code").equals(body.optString("code"))) throw new StubServer.HttpError(422, "Wrong code");
                return points;
            case "puzzle":
                if (!task.getString("solution").equalsIgnoreCase(body.optString("solution").trim())) {
                    throw new StubServer.HttpError(422, "Not solved yet");
                }
                return points;
            case "photo":
                String photo = body.optString("photo");
                if (photo.isEmpty()) throw new StubServer.HttpError(422, "No photo");
                s.create("photo_uploads", new JSONObject().put("task_id", task.getString("id")).put("photo", photo)
                        .put("bytes", java.util.Base64.getDecoder().decode(photo).length), user);
                return points;
            case "gps_checkin":
                double meters = distance(task.getDouble("lat"), task.getDouble("lng"), body.optDouble("lat"), body.optDouble("lng"));
                if (!(meters <= task.getDouble("radius"))) {
                    throw new StubServer.HttpError(422, "You are " + Math.round(meters) + " m from the place");
                }
                return points;
            case "quiz":
                JSONObject answers = body.optJSONObject("assessment_answers");
                int earned = 0;
                JSONArray questions = task.getJSONArray("questions");
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject q = questions.getJSONObject(i);
                    JSONObject answer = answers == null ? null : answers.optJSONObject(q.getString("id"));
                    JSONArray chosen = answer == null ? null : answer.optJSONArray("options");
                    if (chosen == null || chosen.length() == 0) throw new StubServer.HttpError(422, "Answer every question");
                    Set<String> picked = new HashSet<>();
                    for (int j = 0; j < chosen.length(); j++) picked.add(chosen.getString(j));
                    Set<String> correct = new HashSet<>();
                    int value = 0;
                    JSONArray options = q.getJSONArray("question_bank_options");
                    for (int j = 0; j < options.length(); j++) {
                        JSONObject o = options.getJSONObject(j);
                        if (o.optBoolean("is_correct_answer")) {
                            correct.add(o.getString("id"));
                            value += o.optInt("points", 0);
                        }
                    }
                    if (picked.equals(correct)) earned += value;
                }
                return earned;
            default:
                throw new StubServer.HttpError(400, "Unknown task type " + task.getString("type"));
        }
    }

    /** Meters between two points on the earth (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String user(StubServer.Request r) {
        String user = r.param("user_id") != null ? r.param("user_id") : r.body.optString("user_id", null);
        if (user == null) throw new StubServer.HttpError(400, "user_id is required");
        return user;
    }

    /** The challenge's tasks by position. */
    private static List<JSONObject> tasks(StubServer s, String challengeId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.collection("challenge_tasks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (challengeId.equals(t.optString("challenge_id"))) out.add(t);
        }
        out.sort((a, b) -> Integer.compare(a.optInt("position"), b.optInt("position")));
        return out;
    }

    private static JSONObject progress(StubServer s, String user, String taskId) throws JSONException {
        JSONArray all = s.collection("task_progress");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (user.equals(p.optString("user_id")) && taskId.equals(p.optString("task_id"))) return p;
        }
        return null;
    }

    /** A progress record as the app reads it. */
    private static JSONObject forApp(JSONObject p) throws JSONException {
        JSONObject out = new JSONObject().put("challenge_task_id", p.getString("task_id"))
                .put("completed", p.optBoolean("completed")).put("submitted", p.optBoolean("completed"));
        if (p.has("points")) out.put("points", p.getInt("points"));
        if (p.has("assessment_answers")) out.put("assessment_answers", p.get("assessment_answers"));
        return out;
    }

    /** A task without its code, solution and correct answers. */
    private static JSONObject withoutSecrets(JSONObject task) throws JSONException {
        JSONObject t = new JSONObject(task.toString());
        t.remove("code");
        t.remove("solution");
        JSONArray questions = t.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONArray options = questions.getJSONObject(i).optJSONArray("question_bank_options");
            for (int j = 0; options != null && j < options.length(); j++) options.getJSONObject(j).remove("is_correct_answer");
        }
        return t;
    }
}
