/*
 * Builds hashtags from a JSON array in order. A null array gives an empty list, because the loop
 * checks for null before calling length().
 */
package io.aida.plato.models;

import java.util.ArrayList;
import org.json.JSONArray;

/** The hashtags a search found. */
public final class Hashtags extends ArrayList<Hashtag> {

  public Hashtags(JSONArray json) {
    for (int i = 0; json != null && i < json.length(); i++) add(new Hashtag(json.optJSONObject(i)));
  }
}
