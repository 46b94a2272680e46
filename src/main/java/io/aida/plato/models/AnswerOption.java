/*
 * Builds an immutable answer choice for a question from one JSON object, keeping the raw JSON with
 * the base model and exposing scoring, correctness and branching data (the id of the next question
 * and an end-of-survey flag) through getters.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class AnswerOption extends BaseModel {
  private final String id;
  private final String option;
  private final String imageUrl;
  private final boolean correctAnswer;
  private final int points;
  private String toQuestionId;
  private boolean endOfSurvey;

  public final int getPoints() {
    return this.points;
  }

  public final String getToQuestionId() {
    return this.toQuestionId;
  }

  public final boolean isCorrectAnswer() {
    return this.correctAnswer;
  }

  public final String getId() {
    return this.id;
  }

  public final String getImageUrl() {
    return this.imageUrl;
  }

  public final boolean isEndOfSurvey() {
    return this.endOfSurvey;
  }

  public final String getOption() {
    return this.option;
  }

  public AnswerOption(JSONObject jsonObject) {
    super(jsonObject.toString());
    // The id is the required key: if the parser yields null for "id", construction stops with
    // NullPointerException instead of building a partial option.
    if (JsonParser.parser.getString(jsonObject, "id") != null) {
      this.id = JsonParser.parser.getString(jsonObject, "id");
      this.option = JsonParser.parser.getString(jsonObject, "option");
      this.imageUrl = JsonParser.parser.getString(jsonObject, "image_url");
      this.correctAnswer = JsonParser.parser.getBoolean(jsonObject, "is_correct_answer", false);
      JsonParser.parser.getInt(jsonObject, "position", 0);
      // Missing flags and points fall back to false and 0, so an option without "points" scores
      // nothing.
      this.points = JsonParser.parser.getInt(jsonObject, "points", 0);
      this.toQuestionId = JsonParser.parser.getString(jsonObject, "to_question_id");
      this.endOfSurvey = JsonParser.parser.getBoolean(jsonObject, "end_of_survey", false);
    } else {
      throw new NullPointerException();
    }
  }
}
