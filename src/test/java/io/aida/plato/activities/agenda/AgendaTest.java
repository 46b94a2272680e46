/*
 * Drives the agenda feature end to end under Robolectric against the stub server. Each test
 * launches the app, opens the agenda page and taps the first row to reach the "Opening Keynote"
 * session modal, then acts on it. Results are checked in two places: the views of the modal and
 * the screens it starts, and the server's in-memory store, read through stored. Because the app's
 * HTTP calls finish on worker threads, every check that depends on the server goes through
 * TestBackend.await. That call runs the main looper until the condition holds, and fails after ten
 * seconds.
 */
package io.aida.plato.activities.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs D1-D5: the agenda's session screen from the home page. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

  /**
   * As a JUnit rule, this starts the stub server before each test method and stops it after, so
   * changes to the store do not carry over between tests.
   */
  @Rule public final TestBackend backend = new TestBackend();

  /** Taps row i of a list once it shows at least n rows, and follows the intent it starts. */
  public static FeatureItemModalActivity openRow(Activity home, Fragment page, int listId, int n, int i) {
    // requireView throws if the fragment has no view yet, so the page must already be shown, as
    // Screens.page does.
    RecyclerView list = page.requireView().findViewById(listId);
    // The list can be unset or short until the page's data arrives, so waiting for n rows keeps
    // position i in range.
    TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
    // A reload may swap the list's rows after a layout: lay out until the row is there.
    TestBackend.await(() -> {
      // Each pass lays the window out again, because findViewHolderForAdapterPosition returns null
      // for a position that has no laid-out holder.
      Screens.layout(home);
      return list.findViewHolderForAdapterPosition(i) != null;
    });
    list.findViewHolderForAdapterPosition(i).itemView.performClick();
    // getNextStartedActivity removes the intent it returns, so a later call sees only activities
    // started after this click.
    return TestBackend.follow(shadowOf(home).getNextStartedActivity());
  }

  /**
   * Looks inside the fragment the modal holds in fragment_container, so the ids are resolved
   * within that fragment's views.
   */
  public static View item(FragmentActivity modal, int id) {
    return modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView().findViewById(id);
  }

  /**
   * Returns the first item of the named collection whose field, read as a string, equals value. It
   * returns null when the collection is missing or nothing matches; for example, stored("notes",
   * "item_id", "s1") finds the note saved for session s1.
   */
  public static JSONObject stored(String collection, String key, String value) {
    // Holds the store's monitor during the scan, so the read does not interleave with server code
    // that synchronizes on the same object.
    synchronized (TestBackend.server.store()) {
      JSONArray items = TestBackend.server.store().optJSONArray(collection);
      for (int i = 0; items != null && i < items.length(); i++) {
        if (value.equals(items.optJSONObject(i).optString(key))) return items.optJSONObject(i);
      }
      return null;
    }
  }

  /**
   * Shared start of each test: the session's details load asynchronously, so it waits for the
   * keynote title and then lays the modal out before any lookup or click.
   */
  private FeatureItemModalActivity openKeynote() {
    Activity home = TestBackend.launch();
    // Row 0 is tapped only after the agenda list holds at least two rows.
    FeatureItemModalActivity modal = openRow(home, Screens.page(home, "agenda"), R.id.list, 2, 0);
    TestBackend.await(() -> "Opening Keynote".contentEquals(((TextView) item(modal, R.id.title)).getText()));
    Screens.layout(modal);
    return modal;
  }

  @Test
  public void sessionShowsItsDetailsFromTheAgenda() {
    FeatureItemModalActivity modal = openKeynote();
    assertEquals("Hall A", ((TextView) item(modal, R.id.location)).getText().toString());
    assertEquals("Main track", ((TextView) item(modal, R.id.track_name)).getText().toString());
    // Counts adapter items rather than child views, so the check does not depend on the speakers
    // list having been laid out.
    assertEquals(1, ((RecyclerView) item(modal, R.id.speakers_list)).getAdapter().getItemCount());
    assertEquals(View.VISIBLE, item(modal, R.id.presentation_card).getVisibility());
  }

  @Test
  public void rsvpSchedulesTheReminderAndCancelRemovesIt() throws Exception {
    FeatureItemModalActivity modal = openKeynote();
    item(modal, R.id.rsvp).performClick();
    // Read right after the click with no await, so the badge must appear synchronously, before the
    // server answers.
    assertEquals(View.VISIBLE, item(modal, R.id.rsvp_badge).getVisibility());
    AlarmManager alarms = (AlarmManager) modal.getSystemService(Context.ALARM_SERVICE);
    // The expected trigger is 15 × 60 × 1000 = 900000 ms earlier than 1899363600000, which is
    // 1899362700000.
    assertEquals(1899363600000L - 15 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    // Robolectric does not fire alarms by itself, so the test sends the scheduled PendingIntent
    // directly and then waits for the notification it causes.
    shadowOf(alarms).peekNextScheduledAlarm().operation.send();
    TestBackend.await(() -> shadowOf((NotificationManager) modal.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
    // The RSVP reaches the server asynchronously, so the store is polled until the record for s1
    // exists before its status is read.
    TestBackend.await(() -> stored("session_rsvps", "session_id", "s1") != null);
    assertEquals("yes", stored("session_rsvps", "session_id", "s1").optString("status"));

    item(modal, R.id.rsvp_badge).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The record for s1 is expected to remain with status "no", because stored must still find it
    // for this condition.
    TestBackend.await(() -> "no".equals(stored("session_rsvps", "session_id", "s1").optString("status")));
    // peekNextScheduledAlarm returns null once no alarm is pending, so cancelling must also remove
    // the reminder.
    assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
    assertEquals(View.VISIBLE, item(modal, R.id.rsvp).getVisibility());
  }

  @Test
  public void ratingIsStoredWithItsFeedback() {
    FeatureItemModalActivity modal = openKeynote();
    RatingBar stars = (RatingBar) item(modal, R.id.rating);
    stars.setRating(4f);
    // setRating alone reports fromUser as false, so the listener is called again with true, as a
    // touch would.
    stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4f, true);
    ((EditText) item(modal, R.id.feedback_edit)).setText("Great talk");
    item(modal, R.id.rating_ok).performClick();
    // Waits for both the record and its feedback, so a record stored before the text arrives keeps
    // the loop polling.
    TestBackend.await(() -> {
      JSONObject rating = stored("session_ratings", "session_id", "s1");
      return rating != null && "Great talk".equals(rating.optString("feedback"));
    });
    // optDouble reads an integer 4 as 4.0 as well, so the check holds whichever number form the
    // server stores.
    assertEquals(4.0, stored("session_ratings", "session_id", "s1").optDouble("rating"), 0.01);
  }

  @Test
  public void notesQuestionsAndLocationScreensOpenFromTheSession() {
    FeatureItemModalActivity modal = openKeynote();
    item(modal, R.id.notes_card).performClick();
    // Tapping the notes card starts a separate activity, which is built from the recorded intent
    // so its views can be used.
    Activity notes = TestBackend.follow(shadowOf(modal).getNextStartedActivity());
    ((EditText) notes.findViewById(R.id.note_edit)).setText("Ask about the roadmap");
    notes.findViewById(R.id.action).performClick();
    // Each save is checked by polling the store, since the action button only starts an
    // asynchronous request.
    TestBackend.await(() -> stored("notes", "item_id", "s1") != null);
    assertEquals("Ask about the roadmap", stored("notes", "item_id", "s1").optString("text"));

    item(modal, R.id.qanda_card).performClick();
    Activity questions = TestBackend.follow(shadowOf(modal).getNextStartedActivity());
    ((EditText) questions.findViewById(R.id.question_edit)).setText("When is the next release?");
    questions.findViewById(R.id.action).performClick();
    TestBackend.await(() -> stored("questions", "item_id", "s1") != null);
    assertEquals("When is the next release?", stored("questions", "item_id", "s1").optString("text"));

    item(modal, R.id.location_container).performClick();
    // The intent is taken before follow so its target class can be asserted;
    // getNextStartedActivity would not return it a second time.
    Intent opened = shadowOf(modal).getNextStartedActivity();
    assertEquals(LocationModalActivity.class.getName(), opened.getComponent().getClassName());
    Activity location = TestBackend.follow(opened);
    assertEquals("1 Main Street", ((TextView) location.findViewById(R.id.location_address)).getText().toString());
  }

  @Test
  public void presentationDownloadsThenOpensInAViewer() {
    FeatureItemModalActivity modal = openKeynote();
    item(modal, R.id.presentation_card).performClick();
    // The viewer starts only after the download ends, so the test polls for a started activity
    // instead of checking right after the click.
    TestBackend.await(() -> shadowOf(modal).peekNextStartedActivity() != null);
    Intent viewer = shadowOf(modal).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("application/pdf", viewer.getType());
    // A content scheme means the PDF is handed to the viewer through a content provider, not as a
    // raw file path.
    assertEquals("content", viewer.getData().getScheme());
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "documents/app/keynote.pdf");
    // A length above zero shows the bytes were written, not just an empty file created.
    assertTrue(file.length() > 0);
  }

  @Test
  public void aFailedPresentationDownloadIsToldAndNotKept() throws Exception {
    int closed;
    // Port 0 asks the system for a free port; once the socket is closed, connections there are
    // refused.
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
      closed = socket.getLocalPort(); // nothing listens there once it is closed
    }
    // The seeded session is changed before openKeynote launches the app, so the session the app
    // loads points at the refused port.
    TestBackend.server.find("sessions", "s1").getJSONObject("presentation").put("url", "http://127.0.0.1:" + closed + "/keynote.pdf");
    FeatureItemModalActivity modal = openKeynote();
    item(modal, R.id.presentation_card).performClick();
    // Waits for the error toast, which only appears once the failed request has been handled on
    // the main looper.
    TestBackend.await(() -> "The document could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(View.GONE, item(modal, R.id.presentation_progress).getVisibility());
    // No file at the download path shows the failed download was not left behind.
    assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "documents/app/keynote.pdf").exists());
    // Null here means the failure started no viewer activity.
    assertNull(shadowOf(modal).getNextStartedActivity());
  }
}
