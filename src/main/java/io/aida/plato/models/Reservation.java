/*
 * Models a reservation parsed from JSON, with a slot id, a status and start and end times; it is a
 * ContactModel whose contact id is its own id and a Schedulable ordered by start time. The
 * reserving user and the requestor are optional nested users, and the user's full name becomes the
 * title. Status, slot id and user id are read before the id check, and meta is a fresh empty
 * object.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.DateFormatter;
import io.aida.plato.util.json.JsonParser;

public final class Reservation extends ContactModel implements Schedulable {
  private final String id;
  private final Integer status;
  private final User requestor;
  private final String slotId;
  private final User user;
  private final String userId;
  private final String userName;
  private final Meta meta;
  private final Location location;

  public final User getRequestor() {
    return this.requestor;
  }

  public final String getSlotId() {
    return this.slotId;
  }

  public final Integer getStatus() {
    return this.status;
  }

  /**
   * Formats the start's date, its time, a dash and the end's time; an end on a later day shows no
   * date of its own.
   */
  public final String getDateLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append(DateFormatter.formatDate(getStartTime()));
    sb.append(" ");
    sb.append(DateFormatter.formatTime(getStartTime()));
    sb.append(" - ");
    sb.append(DateFormatter.formatTime(getEndTime()));
    return sb.toString();
  }

  @Override
  public State getState() {
    return this.state;
  }

  private State state;

  /**
   * Only status 1 counts as approved; a missing status reads as 0 and gives false.
   */
  public final boolean isApproved() {
    Integer num = this.status;
    return num != null && num.intValue() == 1;
  }

  /**
   * Ordering uses start time alone, so equal starts compare as 0.
   */
  @Override
  public int compareTo(Schedulable another) {
    return getStartTime().compareTo(another.getStartTime());
  }

  @Override
  public Meta getMeta() {
    return this.meta;
  }

  @Override
  public String getTitle() {
    return this.userName;
  }

  public final String getId() {
    return this.id;
  }

  @Override
  public Date getStartTime() {
    return this.startTime;
  }

  @Override
  public Date getEndTime() {
    return this.endTime;
  }

  private final Date startTime;
  private final Date endTime;

  @Override
  public String getDisplayTitle() {
    return getTitle();
  }

  // Start time with the time of day dropped
  @Override
  public Date getStartDay() {
    // Calls the deprecated Date constructor, giving local midnight of the start's day; a start at
    // 09:15 becomes 00:00 that day.
    return new Date(getStartTime().getYear(), getStartTime().getMonth(), getStartTime().getDate());
  }

  public final User getUser() {
    return this.user;
  }

  public Reservation(JSONObject jsonObject) {
    super(jsonObject.toString());
    String idKey = "id";
    String displayName = "";
    this.userId = JsonParser.parser.getString(jsonObject, "user_id");
    JsonParser.parser.getString(jsonObject, "requestor_id");
    this.slotId = JsonParser.parser.getString(jsonObject, "slot_id");
    this.status = JsonParser.parser.getInt(jsonObject, "status", 0);
    if (JsonParser.parser.getString(jsonObject, idKey) != null) {
      this.id = JsonParser.parser.getString(jsonObject, idKey);
      // A missing "database_id" is stored as -1.
      setDatabaseId(JsonParser.parser.getLong(jsonObject, "database_id", -1));
      JSONObject object = JsonParser.parser.getObject(jsonObject, "user");
      User requestorUser = null;
      this.user = object != null ? new User(object) : null;
      JSONObject requestorObject = JsonParser.parser.getObject(jsonObject, "requestor");
      if (requestorObject != null) {
        requestorUser = new User(requestorObject);
      }
      this.requestor = requestorUser;
      User currentUser = this.user;
      // The assignment inside the condition runs only when a user exists; if there is no user or
      // its full name is null, the title falls back to "". Example: a user present with a null
      // full name gives an empty title.
      if (currentUser == null || (displayName = currentUser.getFullName()) == null) {
        displayName = "";
      }
      this.userName = displayName;
      this.meta = new Meta();
      this.startTime = JsonParser.parser.getDate(jsonObject, "start");
      this.endTime = JsonParser.parser.getDate(jsonObject, "end");
      // Location is built only when a "location" object exists, else it stays null.
      this.location = JsonParser.parser.getObject(jsonObject, "location") != null ? new Location(JsonParser.parser.getObject(jsonObject, "location")) : null;
      return;
    }
    throw new NullPointerException();
  }

  public final String getUserId() {
    return this.userId;
  }

  @Override
  public String getContactId() {
    return this.id;
  }

  // End time with the time of day dropped
  @Override
  public Date getEndDay() {
    return new Date(getEndTime().getYear(), getEndTime().getMonth(), getEndTime().getDate());
  }

  @Override
  public Location getLocation() {
    return this.location;
  }
}
