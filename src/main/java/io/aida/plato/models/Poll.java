package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** A poll: a question, its options, and the percentage of votes each option has. */
public final class Poll extends BaseModel implements Comparable<Poll> {
  private final JSONObject json;

  public Poll(JSONObject json) {
    super(json.toString());
    this.json = json;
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

  public String getId() {
    return JsonParser.getString(json, "id", "");
  }

  public String getQuestion() {
    return JsonParser.getString(json, "question", "");
  }

  public List<Option> getOptions() {
    List<Option> options = new ArrayList<>();
    JSONArray array = JsonParser.getArray(json, "options");
    for (int i = 0; i < array.length(); i++) options.add(new Option(array.optJSONObject(i)));
    return options;
  }

  /** The share of the votes an option has, 0 to 100. */
  public double getPercentage(String optionId) {
    return JsonParser.getObject(json, "percentages", new JSONObject()).optDouble(optionId, 0.0);
  }

  public int getVotes() {
    return JsonParser.getInt(json, "votes", 0);
  }

  public Date getCreatedAt() {
    return JsonParser.getDate(json, "time");
  }

  public String getImageUrl() {
    return JsonParser.getString(json, "image_url");
  }

  public boolean isClosed() {
    return JsonParser.getBoolean(json, "closed", false);
  }

  /** Results are shown to everyone, voted or not. */
  public boolean showsResults() {
    return JsonParser.getBoolean(json, "show_results", false);
  }

  /** Results are shown once the user voted. */
  public boolean showsResultsAfterAnswer() {
    return JsonParser.getBoolean(json, "show_results_after_answer", true);
  }

  /** Newest first. */
  @Override
  public int compareTo(Poll other) {
    return other.getCreatedAt().compareTo(getCreatedAt());
  }
}
