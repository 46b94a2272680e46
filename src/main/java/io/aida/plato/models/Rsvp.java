/*
 * Represents an RSVP to an event, identified by the event id, which doubles as the contact id. The
 * nested event arrives as a JSON string and is parsed again before being wrapped in an Event.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Rsvp extends ContactModel {
  private final String eventId;
  private final String status;
  private final Event event;

  public final Event getEvent() {
    return this.event;
  }

  @Override
  public String getContactId() {
    return this.eventId;
  }

  /**
   * Case-sensitive match on "yes"; a null or any other status means not attending.
   */
  public final boolean isAttending() {
    return "yes".equals(this.status);
  }

  public Rsvp(JSONObject jsonObject) {
    super(jsonObject.toString());
    Event parsedEvent;
    this.status = JsonParser.parser.getString(jsonObject, "status");
    if (JsonParser.parser.getString(jsonObject, "event_id") != null) {
      this.eventId = JsonParser.parser.getString(jsonObject, "event_id");
      String eventJson = JsonParser.parser.getString(jsonObject, "event");
      if (eventJson != null) {
        parsedEvent = new Event(JsonParser.parse(eventJson));
      } else {
        parsedEvent = null;
      }
      this.event = parsedEvent;
    } else {
      throw new NullPointerException();
    }
  }
}
