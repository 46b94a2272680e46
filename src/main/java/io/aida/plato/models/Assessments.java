package io.aida.plato.models;

import io.aida.plato.components.likes.ItemList;
import org.json.JSONArray;

/** The assessments of a feature, as the backend lists them. */
public final class Assessments extends ItemList<Assessment> {

  public Assessments() {
  }

  public Assessments(JSONArray items) {
    for (int i = 0; i < items.length(); i++) add(new Assessment(items.optJSONObject(i)));
  }

  @Override
  public ItemList<Assessment> copy() {
    Assessments copy = new Assessments();
    copy.addAll(this);
    return copy;
  }
}
