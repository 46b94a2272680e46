package io.aida.plato.models;

import java.util.ArrayList;

/** A question's answer options in order. */
public final class AnswerOptions extends ArrayList<AnswerOption> {
  public AnswerOption findById(String id) {
    for (AnswerOption o : this) if (o.getId().equals(id)) return o;
    return null;
  }
}
