package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/** One question of a survey: a text answer, or options to pick one or several of. */
public final class SurveyQuestion extends BaseModel {
  private final JSONObject json;
  private final AnswerOptions options = new AnswerOptions();

  public SurveyQuestion(JSONObject json) {
    super(json.toString());
    this.json = json;
    JSONArray array = JsonParser.getArray(json, "options");
    for (int i = 0; i < array.length(); i++) options.add(new AnswerOption(array.optJSONObject(i)));
  }

  public String getId() {
    return JsonParser.getString(json, "id", "");
  }

  public String getTitle() {
    return JsonParser.getString(json, "title", "");
  }

  public String getImageUrl() {
    return JsonParser.getString(json, "image_url");
  }

  public String getAudioUrl() {
    return JsonParser.getString(json, "audio_url");
  }

  /** The downloaded audio's file name in the feature's folder: the URL's last part. */
  public String getAudioFileName() {
    String url = getAudioUrl();
    return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
  }

  private String type() {
    return JsonParser.getString(json, "type", "text");
  }

  public boolean isTextAnswer() {
    return type().equals("text");
  }

  public boolean isSingleSelect() {
    return type().equals("single_select");
  }

  public boolean isMultiSelect() {
    return type().equals("multi_select");
  }

  /** Options shown as a grid of three columns. */
  public boolean isGrid() {
    return JsonParser.getBoolean(json, "grid", false);
  }

  public boolean isMandatory() {
    return JsonParser.getBoolean(json, "mandatory", false);
  }

  public AnswerOptions getOptions() {
    return options;
  }

  /** A quiz question's text. */
  public String getQuestion() {
    return JsonParser.getString(json, "question", "");
  }

  /** A quiz question's options, from the question bank. */
  public java.util.List<AnswerOption> getQuestionBankOptions() {
    java.util.List<AnswerOption> list = new java.util.ArrayList<>();
    JSONArray array = JsonParser.getArray(json, "question_bank_options");
    for (int i = 0; i < array.length(); i++) list.add(new AnswerOption(array.optJSONObject(i)));
    return list;
  }

  public boolean isSingleChoice() {
    return type().equals("single_choice");
  }

  public boolean isMultipleChoice() {
    return type().equals("multiple_choice");
  }

  public boolean isImageChoice() {
    return type().equals("image_choice");
  }
}
