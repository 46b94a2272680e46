/*
 * Robolectric tests of the workforce features against TestBackend: a customer's job request form,
 * and a worker's job modal with contact actions, notes and state transitions. openJob signs in a
 * worker, opens the single job on the worker_jobs page and waits for it to load; it keeps the home
 * activity in a field for the tests that return to the tabs. The offline tests turn on
 * offline_mode and point the server URL at an unreachable port so that transitions are queued
 * locally. They then restore the URL and launch home again, which makes the queue sync.
 */
package io.aida.plato.activities.workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import io.aida.plato.AppHelper;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.app.R;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.components.slider.DiscreteSlider;
import io.aida.plato.models.User;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifier gives every test here a 400 by 2000 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WorkforceTest {

  @Rule public final TestBackend backend = new TestBackend();

  /**
   * Sets the app-level current user from raw JSON; the request form prefills its name field from
   * this user.
   */
  private static void signIn(String json) throws Exception {
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(new JSONObject(json)));
  }

  @Test
  public void jobRequestChecksTheRequiredFieldsThenSendsTheRequest() throws Exception {
    signIn("{\"id\": \"c9\", \"name\": \"Cara\", \"email\": \"cara@example.com\", \"phone\": \"+15550199\"}");
    Activity home = TestBackend.launch();
    android.view.View form = Screens.<Fragment>page(home, "job_request").requireView();
    // The form is ready once the job type shows Plumbing, read from the loaded job config.
    TestBackend.await(() -> "Plumbing".equals(((TextView) form.findViewById(R.id.job_type)).getText().toString()));
    assertEquals("Cara", ((EditText) form.findViewById(R.id.name_edit)).getText().toString());
    ((EditText) form.findViewById(R.id.description_edit)).setText("Leaking tap");

    // Location permission is granted up front. If the click still starts the permission helper
    // activity, that activity is followed so the flow goes on, and the place picker is then taken
    // from the for-result starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    form.findViewById(R.id.location_card).performClick();
    Intent next = shadowOf(home).getNextStartedActivity();
    if (next != null && next.getComponent().getClassName().endsWith("DexterActivity")) TestBackend.follow(next);
    TestBackend.await(() -> true);
    Intent pickIntent = shadowOf(home).getNextStartedActivityForResult().intent;
    PlacePickerActivity picker = TestBackend.follow(pickIntent);
    picker.address.setText("12 Lake Road");
    picker.lat.setText("12.97");
    picker.lng.setText("77.59");
    picker.pick.performClick();
    // Robolectric doesn't deliver results by itself, so the picker's recorded result code and
    // intent are passed to home, which fills the address field.
    shadowOf(home).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    assertEquals("12 Lake Road", ((EditText) form.findViewById(R.id.selected_location_address)).getText().toString());

    LinearLayout extra = form.findViewById(R.id.additional_fields_card);
    ((DiscreteSlider) extra.getChildAt(0).findViewById(R.id.label_edit)).setPosition(9);
    form.findViewById(R.id.request).performClick();
    // With the second field, urgency, still unchosen, the request stops at a toast and the button
    // stays enabled.
    assertEquals("Urgency is empty", ShadowToast.getTextOfLatestToast());
    assertTrue(form.findViewById(R.id.request).isEnabled());

    ((SingleSpinner) extra.getChildAt(1).findViewById(R.id.label_edit)).setSelected(1);
    form.findViewById(R.id.request).performClick();
    // The toast carries the new job's number. The job sits at index 2 of the store's jobs array,
    // after the two jobs already there.
    TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Requested: J-3"));
    assertTrue(form.findViewById(R.id.request).isEnabled());
    JSONObject job = TestBackend.server.store().getJSONArray("jobs").getJSONObject(2);
    assertEquals("Cara", job.getString("customer_name"));
    assertEquals("Leaking tap", job.getString("description"));
    assertEquals("12 Lake Road", job.getString("address"));
    assertEquals("10", job.getJSONObject("additional_fields").getString("floor"));
    assertEquals("high", job.getJSONObject("additional_fields").getString("urgency"));
  }

  /**
   * Home activity opened by openJob, kept so a test can go back to its tabs after using the modal.
   */
  private Activity home;

  /** From the start: the worker's jobs tab, then the first job, loaded by its id. */
  private Activity openJob() throws Exception {
    signIn("{\"id\": \"w1\", \"name\": \"Wes\"}");
    home = TestBackend.launch();
    RecyclerView list = Screens.<Fragment>page(home, "worker_jobs").requireView().findViewById(R.id.list);
    // The worker has exactly one job row. Clicking it opens the job modal, which is taken as
    // loaded once its state reads Assigned.
    TestBackend.await(() -> list.getChildCount() == 1);
    list.getChildAt(0).performClick();
    Activity modal = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    TestBackend.await(() -> "Assigned".equals(text(modal, R.id.job_state)));
    return modal;
  }

  private static String text(Activity activity, int id) {
    // Looks the id up inside the modal's fragment container, so a view with the same id elsewhere
    // in the activity isn't matched.
    return ((TextView) activity.findViewById(R.id.fragment_container).findViewById(id)).getText().toString();
  }

  private static void confirm(Activity modal, int button) {
    // Clicks an action button, then presses the positive button of the latest dialog; every
    // transition in these tests is confirmed this way.
    modal.findViewById(R.id.fragment_container).findViewById(button).performClick();
    AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void workerJobCallsAndMailsTheCustomerKeepsNotesAndMovesOn() throws Exception {
    Activity modal = openJob();
    assertEquals("Asha Rao", text(modal, R.id.name));
    assertEquals("12 Lake Road", text(modal, R.id.address));

    modal.findViewById(R.id.phone_icon).performClick();
    // Calling starts a tel: intent and also logs a contact on the server with the job id and the
    // worker id.
    assertEquals("tel:+15550100", shadowOf(modal).getNextStartedActivity().getDataString());
    TestBackend.await(() -> TestBackend.server.store().optJSONArray("contact_logs") != null
        && TestBackend.server.store().optJSONArray("contact_logs").length() > 0);
    JSONObject log = TestBackend.server.store().getJSONArray("contact_logs").getJSONObject(0);
    assertEquals("j1", log.getString("item_id"));
    assertEquals("w1", log.getString("user_id"));
    modal.findViewById(R.id.email_icon).performClick();
    // The mail intent is carried as the EXTRA_INTENT of the started intent; the inner intent holds
    // the recipient and the type.
    Intent mail = shadowOf(modal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("asha@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("text/plain", mail.getType());

    modal.findViewById(R.id.notes_card).performClick();
    // Notes open in their own activity, and saving there updates the notes text shown in the
    // modal.
    Activity notes = TestBackend.follow(shadowOf(modal).getNextStartedActivity());
    ((EditText) notes.findViewById(R.id.notes_edit)).setText("Bring a wrench");
    notes.findViewById(R.id.save).performClick();
    TestBackend.await(() -> "Bring a wrench".equals(text(modal, R.id.notes)));

    // The first action is Start; confirming it moves the job to started both in the modal and on
    // the server.
    assertEquals("Start", text(modal, R.id.act1));
    confirm(modal, R.id.act1);
    TestBackend.await(() -> "Started".equals(text(modal, R.id.job_state)));
    assertEquals("started", TestBackend.server.find("jobs", "j1").getJSONObject("state").getString("id"));
  }

  @Test
  public void jobsTabListsTheJobsAgainOnEntering() throws Exception {
    Activity modal = openJob();
    confirm(modal, R.id.act1);
    TestBackend.await(() -> "Started".equals(text(modal, R.id.job_state)));
    // Switching to the request page and back makes the jobs tab list the jobs again; the row must
    // then end with "(Started)".
    Screens.<Fragment>page(home, "job_request");
    RecyclerView list = Screens.<Fragment>page(home, "worker_jobs").requireView().findViewById(R.id.list);
    TestBackend.await(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)).getText().toString().endsWith("(Started)"));
  }

  @Test
  public void queuedJobOffersItsNewStatesTransitionsAndARefusedOneLetsTheRestSync() throws Exception {
    // Offline mode on worker_jobs lets a transition that fails to send be saved locally.
    offlineMode();
    // Finish asks for no extra field here, so it is queued as Start is.
    TestBackend.server.store().getJSONObject("job_config").getJSONArray("additional_fields").getJSONObject(2).remove("transitions");
    Activity modal = openJob();
    String backend = AppHelper.AppSettings.getServerUrl();
    // With port 1 on localhost as the server, every send fails.
    AppHelper.AppSettings.setServerUrl("http://127.0.0.1:1/");
    confirm(modal, R.id.act1);
    TestBackend.await(() -> "Start Failed to Sync, It is saved locally!".equals(ShadowToast.getTextOfLatestToast()));
    // After Start is queued the modal already offers Finish, and after Finish it shows Done: the
    // local state moves on although nothing reached the server.
    assertEquals("Finish", text(modal, R.id.act1));
    confirm(modal, R.id.act1);
    TestBackend.await(() -> "Finish Failed to Sync, It is saved locally!".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Done", text(modal, R.id.job_state));

    // Meanwhile the job was started elsewhere: the backend refuses the queued Start, then takes Finish.
    TestBackend.server.find("jobs", "j1").put("state", TestBackend.server.find("job_states", "started"));
    AppHelper.AppSettings.setServerUrl(backend);
    // With the real URL back, launching home on worker_jobs sends the queue: Start is refused with
    // the server's message, and Finish still brings the job to done.
    Screens.page(TestBackend.launch(), "worker_jobs");
    TestBackend.await(() -> "Start is not allowed from started".equals(ShadowToast.getTextOfLatestToast()));
    TestBackend.await(() -> TestBackend.server.find("jobs", "j1").optJSONObject("state").optString("id").equals("done"));
  }

  private static void offlineMode() throws Exception {
    // Turns on offline_mode in the options of the worker_jobs feature in the server store; other
    // features are left as they are.
    JSONArray features = TestBackend.server.store().getJSONArray("features");
    for (int i = 0; i < features.length(); i++) {
      if (features.getJSONObject(i).getString("id").equals("worker_jobs")) features.getJSONObject(i).getJSONObject("options").put("offline_mode", true);
    }
  }

  @Test
  public void transitionQueuedOfflineIsSyncedWhenTheAppIsBack() throws Exception {
    offlineMode();
    Activity modal = openJob();
    String backend = AppHelper.AppSettings.getServerUrl();
    AppHelper.AppSettings.setServerUrl("http://127.0.0.1:1/");
    confirm(modal, R.id.act1);
    TestBackend.await(() -> "Start Failed to Sync, It is saved locally!".equals(ShadowToast.getTextOfLatestToast()));
    // Locally the job reads Started while the server still has it assigned; after the relaunch
    // below, the server has it as started.
    assertEquals("Started", text(modal, R.id.job_state));
    assertEquals("assigned", TestBackend.server.find("jobs", "j1").getJSONObject("state").getString("id"));

    AppHelper.AppSettings.setServerUrl(backend);
    Screens.page(TestBackend.launch(), "worker_jobs");
    TestBackend.await(() -> TestBackend.server.find("jobs", "j1").optJSONObject("state").optString("id").equals("started"));
  }
}
