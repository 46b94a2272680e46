package io.aida.plato.survey;

import io.aida.plato.models.SurveyResponse;

/** A survey question page as the survey screen drives it. */
public interface SurveyQuestionView {
  AnswerState resolveAnswerState(SurveyResponse response);

  void startAudio();

  boolean saveAnswer();

  String getQuestionId();

  void releaseAudio();

  void refreshContent();

  void onResumeQuestion();

  void updateEditState();
}
