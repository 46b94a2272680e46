package io.aida.plato.models;

import io.aida.plato.components.likes.ItemList;
import org.json.JSONArray;

/** The polls of a feature, as the backend lists them. */
public final class PollList extends ItemList<Poll> {

  public PollList() {
  }

  public PollList(JSONArray items) {
    for (int i = 0; i < items.length(); i++) add(new Poll(items.optJSONObject(i)));
  }

  @Override
  public ItemList<Poll> copy() {
    PollList copy = new PollList();
    copy.addAll(this);
    return copy;
  }
}
