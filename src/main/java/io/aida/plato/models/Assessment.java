package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/** An assessment: how many questions of its pool a user gets, picked in order or shuffled. */
public final class Assessment extends BaseModel implements Comparable<Assessment> {
  private final JSONObject json;

  public Assessment(JSONObject json) {
    super(json.toString());
    this.json = json;
  }

  public String getId() {
    return JsonParser.getString(json, "id", "");
  }

  public String getTitle() {
    return JsonParser.getString(json, "title", "");
  }

  /** The questions to ask: the count given, at most the pool's size. */
  public int getQuestionCount() {
    int pool = JsonParser.getArray(json, "questions").length();
    return Math.min(JsonParser.getInt(json, "question_count", pool), pool);
  }

  public boolean isShuffled() {
    return JsonParser.getBoolean(json, "shuffle", false);
  }

  /** A new pool of all the questions, in the given order. */
  public QuestionPool getQuestionPool() {
    QuestionPool pool = new QuestionPool();
    JSONArray array = JsonParser.getArray(json, "questions");
    for (int i = 0; i < array.length(); i++) pool.add(new SurveyQuestion(array.optJSONObject(i)));
    return pool;
  }

  public SurveyQuestion getQuestion(String id) {
    for (SurveyQuestion q : getQuestionPool()) if (q.getId().equals(id)) return q;
    return null;
  }

  @Override
  public int compareTo(Assessment other) {
    return Integer.compare(JsonParser.getInt(json, "position", 0), JsonParser.getInt(other.json, "position", 0));
  }
}
