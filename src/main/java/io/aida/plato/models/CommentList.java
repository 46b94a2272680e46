package io.aida.plato.models;

import java.util.ArrayList;
import org.json.JSONArray;

/** The comments of an item, in the order the backend sends them. */
public final class CommentList extends ArrayList<Comment> {

  public CommentList(JSONArray json) {
    for (int i = 0; i < json.length(); i++) add(new Comment(json.optJSONObject(i)));
  }
}
