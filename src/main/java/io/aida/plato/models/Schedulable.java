package io.aida.plato.models;

import java.util.Date;

/** A slot or request shown on the calendar grid. */
public interface Schedulable extends Comparable<Schedulable> {
  State getState();

  Date getStartTime();

  Date getEndTime();

  Meta getMeta();

  String getTitle();

  Date getStartDay();

  Date getEndDay();

  Location getLocation();

  String getDisplayTitle();
}
