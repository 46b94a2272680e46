/*
 * The stand-in backend's routes for surveys, polls and the leaderboard: submitted survey
 * responses are checked against the survey and stored; poll percentages are counted from the
 * stored votes (one vote per user, none on a closed poll); the leaderboard ranks users by the
 * points awarded to them and gives each the standing its points reach.
 */
package io.aida.plato.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyRoutes {
    private SurveyRoutes() {}

    public static void register(StubServer s) {
        s.route("POST", "/api/surveys/{id}/responses", r -> submitResponse(s, r));
        s.route("GET", "/api/polls", r -> {
            JSONArray out = new JSONArray();
            JSONArray polls = s.collection("polls");
            for (int i = 0; i < polls.length(); i++) {
                JSONObject p = polls.getJSONObject(i);
                String feature = r.param("feature_id");
                if (feature == null || feature.equals(p.optString("feature_id"))) out.put(withResults(s, p));
            }
            return new JSONObject().put("items", out).put("total", out.length());
        });
        s.route("GET", "/api/polls/{id}", r -> withResults(s, s.require("polls", r.param("id"))));
        s.route("POST", "/api/polls/{id}/votes", r -> vote(s, r));
        s.route("GET", "/api/leaderboards/{featureId}", r -> leaderboard(s, r.param("featureId")));
    }

    // ---- surveys ----

    private static Object submitResponse(StubServer s, StubServer.Request r) throws JSONException {
        JSONObject survey = s.require("surveys", r.param("id"));
        JSONObject answers = r.body.optJSONObject("survey_answers");
        if (answers == null) throw new StubServer.HttpError(400, "survey_answers missing");
        Map<String, JSONObject> questions = new HashMap<>();
        JSONArray qs = survey.optJSONArray("questions");
        for (int i = 0; qs != null && i < qs.length(); i++) questions.put(qs.getJSONObject(i).getString("id"), qs.getJSONObject(i));
        for (String qid : keys(answers)) {
            JSONObject q = questions.get(qid);
            if (q == null) throw new StubServer.HttpError(400, "no question " + qid);
            JSONArray chosen = answers.getJSONObject(qid).optJSONArray("options");
            for (int i = 0; chosen != null && i < chosen.length(); i++) {
                if (option(q, chosen.getString(i)) == null) throw new StubServer.HttpError(400, "no option " + chosen.getString(i) + " in " + qid);
            }
        }
        if (r.body.optBoolean("is_complete")) {
            String missing = firstMissingMandatory(survey, answers);
            if (missing != null) throw new StubServer.HttpError(422, "question " + missing + " needs an answer");
        }
        JSONObject response = new JSONObject()
                .put("survey_id", survey.getString("id"))
                .put("feature_id", r.body.opt("feature_id"))
                .put("device_id", r.body.opt("device_id"))
                .put("survey_answers", answers)
                .put("is_complete", r.body.optBoolean("is_complete"));
        return s.create("survey_responses", response, r.body.optString("user_id", null));
    }

    /** Follows the answers from the first question (branches and ends included); a mandatory one left empty, or null. */
    private static String firstMissingMandatory(JSONObject survey, JSONObject answers) throws JSONException {
        JSONArray qs = survey.optJSONArray("questions");
        int index = 0;
        for (int steps = 0; qs != null && index < qs.length() && steps <= qs.length(); steps++) {
            JSONObject q = qs.getJSONObject(index);
            JSONObject answer = answers.optJSONObject(q.getString("id"));
            JSONArray chosen = answer == null ? null : answer.optJSONArray("options");
            boolean answered = answer != null && (!answer.optString("answer_text", "").trim().isEmpty() || (chosen != null && chosen.length() > 0));
            if (!answered) {
                if (q.optBoolean("mandatory")) return q.getString("id");
                index++;
                continue;
            }
            JSONObject picked = "single_select".equals(q.optString("type")) && chosen != null && chosen.length() == 1 ? option(q, chosen.getString(0)) : null;
            if (picked != null && picked.optBoolean("end_of_survey")) return null;
            int next = picked != null && picked.has("to_question_id") ? indexOf(qs, picked.getString("to_question_id")) : -1;
            index = next >= 0 ? next : index + 1;
        }
        return null;
    }

    private static int indexOf(JSONArray qs, String id) throws JSONException {
        for (int i = 0; i < qs.length(); i++) if (qs.getJSONObject(i).getString("id").equals(id)) return i;
        return -1;
    }

    private static JSONObject option(JSONObject question, String id) throws JSONException {
        JSONArray options = question.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            if (options.getJSONObject(i).getString("id").equals(id)) return options.getJSONObject(i);
        }
        return null;
    }

    // ---- polls ----

    /** The poll with its vote count and the percentage of votes per option. */
    private static JSONObject withResults(StubServer s, JSONObject poll) throws JSONException {
        JSONObject out = new JSONObject(poll.toString());
        Map<String, Integer> counts = new HashMap<>();
        int total = 0;
        JSONArray votes = s.collection("poll_votes");
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i);
            if (!poll.getString("id").equals(v.optString("poll_id"))) continue;
            counts.merge(v.getString("option_id"), 1, Integer::sum);
            total++;
        }
        JSONObject percentages = new JSONObject();
        JSONArray options = poll.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            String id = options.getJSONObject(i).getString("id");
            percentages.put(id, total == 0 ? 0.0 : 100.0 * counts.getOrDefault(id, 0) / total);
        }
        return out.put("percentages", percentages).put("votes", total);
    }

    private static Object vote(StubServer s, StubServer.Request r) throws JSONException {
        JSONObject poll = s.require("polls", r.param("id"));
        if (poll.optBoolean("closed")) throw new StubServer.HttpError(409, "the poll is closed");
        String voter = r.body.optString("user_id", "");
        if (voter.isEmpty()) voter = r.body.optString("device_id", "");
        if (voter.isEmpty()) throw new StubServer.HttpError(400, "who votes is missing");
        String optionId = r.body.optString("option_id", "");
        boolean known = false;
        JSONArray options = poll.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) known |= options.getJSONObject(i).getString("id").equals(optionId);
        if (!known) throw new StubServer.HttpError(400, "no option " + optionId);
        JSONArray votes = s.collection("poll_votes");
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i);
            if (poll.getString("id").equals(v.optString("poll_id")) && voter.equals(v.optString("voter"))) {
                throw new StubServer.HttpError(409, "already voted");
            }
        }
        s.create("poll_votes", new JSONObject().put("poll_id", poll.getString("id")).put("option_id", optionId).put("voter", voter), null);
        return withResults(s, poll);
    }

    // ---- leaderboard ----

    private static Object leaderboard(StubServer s, String featureId) throws JSONException {
        JSONObject feature = s.require("features", featureId);
        boolean pointsOnly = feature.optJSONObject("options") != null && feature.getJSONObject("options").optBoolean("points_only");
        Map<String, Integer> points = new HashMap<>();
        Map<String, Integer> total = new HashMap<>();
        JSONArray awards = s.collection("points");
        for (int i = 0; i < awards.length(); i++) {
            JSONObject a = awards.getJSONObject(i);
            String user = a.getString("user_id");
            total.merge(user, a.optInt("points"), Integer::sum);
            if (featureId.equals(a.optString("feature_id"))) points.merge(user, a.optInt("points"), Integer::sum);
        }
        Set<String> players = new HashSet<>(points.keySet());
        if (!pointsOnly) players.addAll(total.keySet());
        List<JSONObject> rows = new ArrayList<>();
        for (String id : players) {
            JSONObject user = s.find("users", id);
            JSONObject row = new JSONObject(user == null ? new JSONObject().put("id", id).toString() : user.toString());
            row.put("points", points.getOrDefault(id, 0)).put("total_points", total.getOrDefault(id, 0));
            rows.add(row);
        }
        String by = pointsOnly ? "points" : "total_points";
        rows.sort((a, b) -> b.optInt(by) != a.optInt(by) ? Integer.compare(b.optInt(by), a.optInt(by)) : a.optString("name").compareTo(b.optString("name")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i);
            int rank = i > 0 && rows.get(i - 1).optInt(by) == row.optInt(by) ? out.getJSONObject(i - 1).getInt("rank") : i + 1;
            row.put("rank", rank);
            JSONObject standing = standing(s, featureId, row.optInt(by));
            if (standing != null) row.put("standing", standing);
            out.put(row);
        }
        return new JSONObject().put("items", out).put("total", out.length());
    }

    /** The feature's highest standing whose min_points the points reach, or null. */
    private static JSONObject standing(StubServer s, String featureId, int points) throws JSONException {
        JSONObject best = null;
        JSONArray standings = s.collection("standings");
        for (int i = 0; i < standings.length(); i++) {
            JSONObject st = standings.getJSONObject(i);
            if (!featureId.equals(st.optString("feature_id")) || st.optInt("min_points") > points) continue;
            if (best == null || st.optInt("min_points") > best.optInt("min_points")) best = st;
        }
        return best;
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }
}
