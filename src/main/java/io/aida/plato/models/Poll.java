package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A poll: a question, its options and the percentage of votes each option has. It shows on the
 * timeline too, and opens in its own feature.
 */
public final class Poll extends TimelineModel {

  public Poll(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Poll";
  }

  @Override
  public String getType() {
    return type();
  }

  /** One option of a poll. */
  public static final class Option {
    private final JSONObject json;

    Option(JSONObject json) {
      this.json = json;
    }

    public String getId() {
      return JsonParser.getString(json, "id", "");
    }

    public String getText() {
      return JsonParser.getString(json, "text", "");
    }
  }

  public String getQuestion() {
    return JsonParser.getString(getJson(), "question", "");
  }

  public List<Option> getOptions() {
    List<Option> options = new ArrayList<>();
    JSONArray array = JsonParser.getArray(getJson(), "options");
    for (int i = 0; i < array.length(); i++) options.add(new Option(array.optJSONObject(i)));
    return options;
  }

  /** The share of the votes an option has, 0 to 100. */
  public double getPercentage(String optionId) {
    return JsonParser.getObject(getJson(), "percentages", new JSONObject()).optDouble(optionId, 0.0);
  }

  public int getVotes() {
    return JsonParser.getInt(getJson(), "votes", 0);
  }

  public Date getCreatedAt() {
    return JsonParser.getDate(getJson(), "time");
  }

  public boolean isClosed() {
    return JsonParser.getBoolean(getJson(), "closed", false);
  }

  /** Results are shown to everyone, voted or not. */
  public boolean showsResults() {
    return JsonParser.getBoolean(getJson(), "show_results", false);
  }

  /** Results are shown once the user voted. */
  public boolean showsResultsAfterAnswer() {
    return JsonParser.getBoolean(getJson(), "show_results_after_answer", true);
  }
}
