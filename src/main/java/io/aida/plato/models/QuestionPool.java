package io.aida.plato.models;

import java.util.ArrayList;

/** An assessment's questions to pick from. */
public final class QuestionPool extends ArrayList<SurveyQuestion> {
  /** The ids of the first count questions. */
  public QuestionIds pick(int count) {
    QuestionIds ids = new QuestionIds();
    for (int i = 0; i < Math.min(count, size()); i++) ids.add(get(i).getId());
    return ids;
  }
}
