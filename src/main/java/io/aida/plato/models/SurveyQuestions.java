/*
 * Keeps a survey's questions; findById scans them in order and returns the first with that id, or
 * null.
 */
package io.aida.plato.models;

import java.util.ArrayList;

/** A survey's questions in order. */
public final class SurveyQuestions extends ArrayList<SurveyQuestion> {
  public SurveyQuestion findById(String id) {
    for (SurveyQuestion q : this) if (q.getId().equals(id)) return q;
    return null;
  }
}
