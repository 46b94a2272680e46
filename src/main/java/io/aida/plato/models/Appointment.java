/*
 * Models a scheduled appointment parsed from JSON, with a start and end, optional accepted and
 * requested reservations, a title and a location, and implements Schedulable by ordering on start
 * time and exposing start and end days. Start and end times are the same Date objects as the start
 * and end dates, so both getter pairs reflect any change to either. Meta is a fresh empty object,
 * not read from JSON.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.DateFormatter;
import io.aida.plato.util.json.JsonParser;

public final class Appointment extends BaseModel implements Schedulable {
  private final String id;
  private final Date date;
  private final Date startDate;
  private final Date endDate;
  private final int status;
  private final Reservation accepted;
  private final Reservation requested;
  private final String title;
  private final Meta meta;

  public final Date getEndDate() {
    return this.endDate;
  }

  public final Reservation getRequested() {
    return this.requested;
  }

  public final Date getStartDate() {
    return this.startDate;
  }

  /**
   * Produces the start's date, then the start's time, a dash and the end's time, so for an
   * appointment spanning two days only the start's date appears in the label.
   */
  public final String getDateLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append(DateFormatter.formatDate(this.startDate));
    sb.append(" ");
    sb.append(DateFormatter.formatTime(this.startDate));
    sb.append(" - ");
    sb.append(DateFormatter.formatTime(this.endDate));
    return sb.toString();
  }

  @Override
  public State getState() {
    return this.state;
  }

  @Override
  public Date getStartTime() {
    return this.startTime;
  }

  private final Date startTime;
  private final Date endTime;
  private final Location location;

  @Override
  public Meta getMeta() {
    return this.meta;
  }

  @Override
  public String getTitle() {
    return this.title;
  }

  public final String getId() {
    return this.id;
  }

  /**
   * A missing "status" is read as 0, so it reports false.
   */
  public final boolean hasStatus() {
    return this.status != 0;
  }

  public final Reservation getAccepted() {
    return this.accepted;
  }

  public final Date getDate() {
    return this.date;
  }

  @Override
  public Date getEndTime() {
    return this.endTime;
  }

  /**
   * Orders by start time only; two appointments starting together compare as 0, and a null start
   * time on this object throws NullPointerException.
   */
  @Override
  public int compareTo(Schedulable another) {
    return getStartTime().compareTo(another.getStartTime());
  }

  // Start date with the time of day dropped
  @Override
  public Date getStartDay() {
    // The deprecated Date constructor builds local midnight, so a start at 14:30 on some day
    // yields 00:00 of that same day in the default time zone.
    return new Date(this.startDate.getYear(), this.startDate.getMonth(), this.startDate.getDate());
  }

  // End date with the time of day dropped
  @Override
  public Date getEndDay() {
    return new Date(this.endDate.getYear(), this.endDate.getMonth(), this.endDate.getDate());
  }

  private State state;

  @Override
  public Location getLocation() {
    return this.location;
  }

  @Override
  public String getDisplayTitle() {
    return getTitle();
  }

  public Appointment(JSONObject jsonObject) {
    super(jsonObject.toString());
    String idKey = "id";
    String emptyDefault = "";
    if (JsonParser.parser.getString(jsonObject, idKey) != null) {
      this.id = JsonParser.parser.getString(jsonObject, idKey);
      // Unlike start and end, which the parser reads as dates, "date" is read as a string and
      // parsed with DateFormatter.
      Date parsedDate = DateFormatter.parse(JsonParser.parser.getString(jsonObject, "date"));
      this.date = parsedDate;
      this.startDate = JsonParser.parser.getDate(jsonObject, "start");
      this.endDate = JsonParser.parser.getDate(jsonObject, "end");
      this.status = JsonParser.parser.getInt(jsonObject, "status", 0);
      JSONObject object = JsonParser.parser.getObject(jsonObject, "accepted");
      this.accepted = object != null ? new Reservation(object) : null;
      JSONObject requestedObject = JsonParser.parser.getObject(jsonObject, "requested");
      this.requested = requestedObject != null ? new Reservation(requestedObject) : null;
      this.title = JsonParser.parser.getString(jsonObject, "title", emptyDefault);
      this.meta = new Meta();
      this.startTime = this.startDate;
      this.endTime = this.endDate;
      // Location is built only when a "location" object is present; otherwise it stays null.
      this.location = JsonParser.parser.getObject(jsonObject, "location") != null ? new Location(JsonParser.parser.getObject(jsonObject, "location")) : null;
    } else {
      throw new NullPointerException();
    }
  }
}
