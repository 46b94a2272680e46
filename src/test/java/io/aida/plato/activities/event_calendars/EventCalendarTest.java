/*
 * Drives the event calendar page, and the event screen opened from it, under Robolectric against
 * the server that the TestBackend rule provides, then asserts on views and on records that server
 * stored. setUp launches the home activity, takes the calendar page through Screens.page and lets
 * the first backend calls finish, so each test starts from a loaded month. A test that changes the
 * server's feature options launches again and replaces home and calendar before opening anything.
 * openEvent, built on the openRow, item and stored helpers from AgendaTest, is the way into an
 * event screen. Waits poll a condition through TestBackend.await instead of sleeping.
 */
package io.aida.plato.activities.event_calendars;

import static io.aida.plato.activities.agenda.AgendaTest.item;
import static io.aida.plato.activities.agenda.AgendaTest.openRow;
import static io.aida.plato.activities.agenda.AgendaTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs D6-D10: the event calendar page and an event's screen. */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {
  /**
   * Reassigned by the test that relaunches, so helpers reading home or calendar follow the newest
   * launch.
   */
  private Activity home;
  private EventCalendarFragment calendar;

  /**
   * Tests reach this rule's server statically as TestBackend.server and edit its store directly to
   * set up each case.
   */
  @Rule public final TestBackend backend = new TestBackend();

  @Before
  public void setUp() {
    home = TestBackend.launch();
    calendar = Screens.page(home, "calendar");
    // Let the start's calls to the backend (every page loads) settle before the tests act.
    TestBackend.settle();
  }

  /**
   * Looked up on each call so the view always belongs to the fragment that calendar currently
   * refers to.
   */
  private RecyclerView list() {
    return calendar.requireView().findViewById(R.id.list);
  }

  /**
   * Reads the header label, which the assertions show in the form "Mar - 2030".
   */
  private String month() {
    return ((TextView) calendar.requireView().findViewById(R.id.month_text)).getText().toString();
  }

  /** Opens the event in row i of the month's list (of n rows). */
  private FeatureItemModalActivity openEvent(int i, String title) {
    // openRow is told the month list holds 4 rows, so i must be 0 to 3, and this file uses rows 0,
    // 1 and 2.
    FeatureItemModalActivity modal = openRow(home, calendar, R.id.list, 4, i);
    // Waiting for the title ties the return to the event's data being bound, not just to the
    // activity having started.
    TestBackend.await(() -> title.contentEquals(((TextView) item(modal, R.id.title)).getText()));
    Screens.layout(modal);
    return modal;
  }

  @Test
  public void monthListPagesByMonthAndOpensThePicker() {
    // Exactly four items: the month shown on load holds four events in the backend data, the same
    // count openEvent passes to openRow.
    TestBackend.await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 4);
    assertEquals("Mar - 2030", month());
    calendar.requireView().findViewById(R.id.next_month).performClick();
    // The condition is already true, so this call only returns through TestBackend.await once. The
    // assertions then expect April to show with no events.
    TestBackend.await(() -> true);
    assertEquals("Apr - 2030", month());
    assertEquals(0, list().getAdapter().getItemCount());
    calendar.requireView().findViewById(R.id.prev_month).performClick();
    // Paging back refills the list to the same four events, so leaving a month does not lose its
    // rows.
    TestBackend.await(() -> list().getAdapter().getItemCount() == 4);
    calendar.requireView().findViewById(R.id.month_text).performClick();
    // Tapping the month label shows the container of the date picker.
    assertEquals(View.VISIBLE, calendar.requireView().findViewById(R.id.calendar_container).getVisibility());
  }

  /**
   * Opens the filter panel, clicks every checkbox whose text equals one of the titles, then
   * applies. A title matching no box is passed over silently, and a click toggles, so naming a
   * ticked box again would untick it.
   */
  private void filterBy(String... titles) {
    calendar.requireView().findViewById(R.id.filter_btn).performClick();
    // More than four children is taken as the sign that the filter options have loaded.
    TestBackend.await(() -> home.findViewById(R.id.filter_options) != null
        && ((LinearLayout) home.findViewById(R.id.filter_options)).getChildCount() > 4);
    LinearLayout options = home.findViewById(R.id.filter_options);
    for (String title : titles) {
      for (int i = 0; i < options.getChildCount(); i++) {
        View option = options.getChildAt(i);
        // Only CheckBox children are compared, and the loop goes on after a match, so two boxes
        // with the same text would both be clicked.
        if (option instanceof CheckBox && title.contentEquals(((CheckBox) option).getText())) option.performClick();
      }
    }
    home.findViewById(R.id.filter_apply).performClick();
    TestBackend.await(() -> true);
  }

  @Test
  public void filterByLocationAndCategory() {
    TestBackend.await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 4);
    // Ticking one location narrows the four events to two, and applying hides the filter view.
    filterBy("Room B");
    assertEquals(2, list().getAdapter().getItemCount());
    assertEquals(View.GONE, calendar.requireView().findViewById(R.id.filter_view).getVisibility());
    // filterBy clears nothing itself, so whatever the panel keeps from the first call combines
    // with this tick, and the list comes out empty.
    filterBy("Social");
    assertEquals(0, list().getAdapter().getItemCount());
  }

  @Test
  public void eventDetailLocalRsvpWhenSeatsAreUnlimitedAndRating() {
    // Row 0 is an event with unlimited seats. Its RSVP is only local: the badge changes, but no
    // record is stored in event_rsvps.
    FeatureItemModalActivity modal = openEvent(0, "Welcome Breakfast");
    assertEquals("Social", ((TextView) item(modal, R.id.categories)).getText().toString());
    assertEquals("Hall A", ((TextView) item(modal, R.id.location_title)).getText().toString());
    assertEquals(1, ((RecyclerView) item(modal, R.id.speakers_list)).getAdapter().getItemCount());
    item(modal, R.id.rsvp).performClick();
    assertEquals("You are going", ((TextView) item(modal, R.id.rsvp_badge)).getText().toString());
    assertNull(stored("event_rsvps", "event_id", "e1"));
    // Rating is offered once the user is going, because the calendar feature's rating option is
    // not turned off here. The next test turns it off.
    assertEquals(View.VISIBLE, item(modal, R.id.rating_container).getVisibility());
    RatingBar stars = (RatingBar) item(modal, R.id.rating);
    stars.setRating(5f);
    // The listener is called directly with fromUser true, the way a touch reports it, so the
    // screen takes 5 as the user's choice before OK sends it.
    stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5f, true);
    item(modal, R.id.rating_ok).performClick();
    // The backend stores the sent rating under event_ratings, keyed by event_id.
    TestBackend.await(() -> stored("event_ratings", "event_id", "e1") != null);
    JSONObject rating = stored("event_ratings", "event_id", "e1");
    assertEquals(5.0, rating.optDouble("rating"), 0.01);
  }

  @Test
  public void ratingTurnedOffStaysHiddenAfterALocalRsvp() throws Exception {
    // The option is changed in the server's data and the app is launched again, because the page
    // from setUp was loaded with the option on.
    TestBackend.server.find("features", "calendar").getJSONObject("options").put("rating", false);
    home = TestBackend.launch();
    calendar = Screens.page(home, "calendar");
    FeatureItemModalActivity modal = openEvent(0, "Welcome Breakfast");
    item(modal, R.id.rsvp).performClick();
    assertEquals("You are going", ((TextView) item(modal, R.id.rsvp_badge)).getText().toString());
    assertEquals(View.GONE, item(modal, R.id.rating_container).getVisibility());
  }

  @Test
  public void rsvpThroughTheServerCountsSeatsAndCancels() {
    // Row 1 starts with ten seats left and nobody going, so its RSVP goes to the server, which
    // counts seats.
    FeatureItemModalActivity modal = openEvent(1, "Mobile Workshop");
    assertEquals("10 seats left", ((TextView) item(modal, R.id.rsvp_badge)).getText().toString());
    assertEquals(View.GONE, item(modal, R.id.rsvps_card).getVisibility()); // nobody is going yet
    item(modal, R.id.rsvp).performClick();
    TestBackend.await(() -> stored("event_rsvps", "event_id", "e2") != null);
    // The button reads Cancel RSVP only after the server has answered, and the card of people
    // going appears once there is one.
    TestBackend.await(() -> "Cancel RSVP".contentEquals(((TextView) item(modal, R.id.rsvp)).getText()));
    TestBackend.await(() -> item(modal, R.id.rsvps_card).getVisibility() == View.VISIBLE);
    // Cancelling asks for confirmation first. The positive button sends it, and the server keeps
    // the record with status "no" rather than deleting it.
    item(modal, R.id.rsvp).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestBackend.await(() -> "no".equals(stored("event_rsvps", "event_id", "e2").optString("status")));
  }

  @Test
  public void aRefusedCancelRestoresTheBadgeAndALateAnswerFindsTheScreenGone() throws Exception {
    FeatureItemModalActivity modal = openEvent(1, "Mobile Workshop");
    item(modal, R.id.rsvp).performClick();
    TestBackend.await(() -> "Cancel RSVP".contentEquals(((TextView) item(modal, R.id.rsvp)).getText()));
    // The event's position is found by identity because JSONArray.remove takes an index, and find
    // returned the object that sits in the array.
    org.json.JSONArray events = TestBackend.server.store().getJSONArray("calendar_events");
    JSONObject event = TestBackend.server.find("calendar_events", "e2");
    int at = 0;
    while (events.get(at) != event) at++;
    synchronized (TestBackend.server.store()) { // the event is gone from the backend: the cancel is refused
      events.remove(at);
    }
    item(modal, R.id.rsvp).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestBackend.await(() -> "Could not cancel your RSVP".equals(ShadowToast.getTextOfLatestToast()));
    // An alpha back at 1 shows the badge was restored after the refused cancel.
    assertEquals(1f, item(modal, R.id.rsvp_badge).getAlpha(), 0f);

    synchronized (TestBackend.server.store()) {
      // The same event object is appended back, so the next cancel is accepted.
      events.put(event);
    }
    item(modal, R.id.rsvp).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle(); // the dialog's answer, which sends the cancel
    // The user leaves before the backend answers.
    modal.getSupportFragmentManager().beginTransaction()
        .remove(modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commitNow();
    // The backend still records the cancel. settle then lets the late reply arrive after the
    // fragment was removed with commitNow, so an exception raised while handling it would fail
    // this test.
    TestBackend.await(() -> "no".equals(stored("event_rsvps", "event_id", "e2").optString("status")));
    TestBackend.settle();
  }

  @Test
  public void comingBackToASeatLimitedEventRefreshesItsSeats() throws Exception {
    FeatureItemModalActivity modal = openEvent(1, "Mobile Workshop");
    assertEquals("10 seats left", ((TextView) item(modal, R.id.rsvp_badge)).getText().toString());
    synchronized (TestBackend.server.store()) { // someone else books a seat
      // Another user's yes RSVP is written straight into the store, taking one of the ten seats.
      TestBackend.server.create("event_rsvps", new JSONObject().put("event_id", "e2").put("status", "yes"), "u9");
    }
    // Pausing and resuming the modal makes the screen fetch the seats again: 10 minus this booking
    // shows 9.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(modal);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(modal);
    TestBackend.await(() -> "9 seats left".contentEquals(((TextView) item(modal, R.id.rsvp_badge)).getText()));
  }

  @Test
  public void fullCategoryAnswers409() {
    // Row 2's event has a full category, so the server answers the RSVP with 409. The screen shows
    // the message and the button stays RSVP.
    FeatureItemModalActivity modal = openEvent(2, "VIP Masterclass");
    item(modal, R.id.rsvp).performClick();
    TestBackend.await(() -> "This category is full".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("RSVP", ((TextView) item(modal, R.id.rsvp)).getText().toString());
  }

  @Test
  public void notesQuestionsAndRsvpList() {
    FeatureItemModalActivity modal = openEvent(2, "VIP Masterclass");
    // The RSVP card opens the list of people going, which holds one entry for this event.
    item(modal, R.id.rsvps_card).performClick();
    Activity rsvps = TestBackend.follow(shadowOf(modal).getNextStartedActivity());
    TestBackend.await(() -> ((LinearLayout) rsvps.findViewById(R.id.questions_list)).getChildCount() == 1);
    assertEquals("Ravi", ((TextView) ((LinearLayout) rsvps.findViewById(R.id.questions_list)).getChildAt(0)).getText().toString());

    item(modal, R.id.notes_card).performClick();
    Activity notes = TestBackend.follow(shadowOf(modal).getNextStartedActivity());
    ((EditText) notes.findViewById(R.id.note_edit)).setText("Bring a laptop");
    notes.findViewById(R.id.action).performClick();
    TestBackend.await(() -> stored("notes", "item_id", "e3") != null);

    item(modal, R.id.qanda_card).performClick();
    Activity questions = TestBackend.follow(shadowOf(modal).getNextStartedActivity());
    ((EditText) questions.findViewById(R.id.question_edit)).setText("Is lunch included?");
    questions.findViewById(R.id.action).performClick();
    // A question is stored the same way, under questions with item_id e3.
    TestBackend.await(() -> stored("questions", "item_id", "e3") != null);

  }
}
