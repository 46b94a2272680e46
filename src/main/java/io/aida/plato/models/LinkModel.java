package io.aida.plato.models;

import org.json.JSONObject;

/** A link item of the timeline. */
public final class LinkModel extends TimelineModel {

  public LinkModel(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Link";
  }

  @Override
  public String getType() {
    return type();
  }
}
