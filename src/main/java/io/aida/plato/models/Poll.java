package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** A poll shown on the timeline; it opens in its own feature. */
public final class Poll extends TimelineModel {

  public Poll(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Poll";
  }

  @Override
  public String getType() {
    return type();
  }

  public boolean isClosed() {
    return JsonParser.getBoolean(getJson(), "closed", false);
  }
}
