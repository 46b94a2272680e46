package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** View ids the code reads by name. */
public final class ViewIds {
  public static final int top_description = R.id.top_description;
}
