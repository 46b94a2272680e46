package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

/** The ids of the questions picked for a user, in the order asked. */
public final class QuestionIds extends ArrayList<String> {
  public QuestionIds() {}

  public QuestionIds(Collection<String> ids) {
    super(ids);
  }
}
