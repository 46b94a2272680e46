package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey: its questions (with branches), start and end screens, and how answers are kept
 * (submitted to the backend, or stored on the device).
 */
public final class Survey extends BaseModel {
  private final JSONObject json;
  private final SurveyQuestions questions;

  public Survey(JSONObject json) {
    super(json.toString());
    this.json = json;
    JSONArray array = JsonParser.getArray(json, "questions");
    this.questions = new SurveyQuestions();
    for (int i = 0; i < array.length(); i++) questions.add(new SurveyQuestion(array.optJSONObject(i)));
  }

  /** The type of the PostEvent that tells of a survey's change. */
  public static String modelType() {
    return "survey";
  }

  public String getId() {
    return JsonParser.getString(json, "id", "");
  }

  public SurveyQuestions getQuestions() {
    return questions;
  }

  public int getQuestionCount() {
    return questions.size();
  }

  public boolean hasIntro() {
    return JsonParser.getBoolean(json, "has_intro", false);
  }

  /** Answers of a locked survey are not stored on the device. */
  public boolean isLocked() {
    return JsonParser.getBoolean(json, "is_locked", false);
  }

  public boolean isRequired() {
    return JsonParser.getBoolean(json, "is_required", false);
  }

  public boolean isRemoteSubmission() {
    return JsonParser.getBoolean(json, "remote_submission", false);
  }

  /** Whether closing the end screen starts the survey again (else the screen closes). */
  public boolean isCompleteOnSubmit() {
    return JsonParser.getBoolean(json, "complete_on_submit", false);
  }

  public boolean isStartScreenEnabled() {
    return JsonParser.getBoolean(json, "start_screen", false);
  }

  public boolean isShowEndScreen() {
    return JsonParser.getBoolean(json, "end_screen", false);
  }

  public String getStartTitle() {
    return JsonParser.getString(json, "start_title", "");
  }

  public String getStartDescription() {
    return JsonParser.getString(json, "start_description", "");
  }

  public String getStartAudio() {
    return JsonParser.getString(json, "start_audio");
  }

  public String getEndTitle() {
    return JsonParser.getString(json, "end_title", "");
  }

  public String getEndDescription() {
    return JsonParser.getString(json, "end_description", "");
  }

  public String getEndAudio() {
    return JsonParser.getString(json, "end_audio");
  }

  /** Answers may still change unless a required survey was completed. */
  public boolean isAnswerValid(SurveyResponse response) {
    return response == null || !(isRequired() && Boolean.TRUE.equals(response.isComplete()));
  }

  /**
   * Complete when every mandatory question on the path the answers take is answered: from the
   * first question, each answered single choice may jump to another question or end the survey.
   */
  public boolean isComplete(SurveyResponse response) {
    int index = 0;
    int steps = 0;
    while (index < questions.size() && steps++ <= questions.size()) {
      SurveyQuestion question = questions.get(index);
      SurveyAnswer answer = response.getAnswer(question.getId());
      if (!answer.isAnswered()) {
        if (question.isMandatory()) return false;
        index++;
        continue;
      }
      AnswerOption option = question.isSingleSelect() && answer.getOptions().size() == 1
          ? question.getOptions().findById(answer.getOptions().get(0)) : null;
      if (option != null && option.isEndOfSurvey()) return true;
      Integer next = option != null ? getQuestionIndex(option.getToQuestionId()) : null;
      index = next != null ? next : index + 1;
    }
    return true;
  }

  public boolean isIncomplete(SurveyResponse response) {
    return !isComplete(response);
  }

  /** The position of a question by id, or null. */
  public Integer getQuestionIndex(String questionId) {
    if (questionId == null) return null;
    for (int i = 0; i < questions.size(); i++) {
      if (questionId.equals(questions.get(i).getId())) return i;
    }
    return null;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Survey && other.toString().equals(toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
