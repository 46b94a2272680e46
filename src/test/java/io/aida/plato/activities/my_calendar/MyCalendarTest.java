/*
 * Covers meeting slots: browsing a contact's slots by month, requesting, accepting, cancelling and
 * offering them, creating and deleting slots, joining a call and adding a meeting to the device
 * calendar. start stores a user from the server and launches home signed in. open builds a
 * screen's intent through IntentBuilder with the app level and key-value extras, then creates it
 * with follow. Fixture records are read and edited in the server store by collection and id, and
 * effects are polled with awaitStatus and requestOf. The assertions use slot request status 0 for
 * pending, 1 for approved and 2 for cancelled.
 */
package io.aida.plato.activities.my_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import de.greenrobot.event.EventBus;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.TabSelectedEvent;
import io.aida.plato.models.Feature;
import io.aida.plato.models.User;
import io.aida.plato.stub.server.StubServer;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.util.IntentBuilder;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCalendarTest {
  /**
   * Replaced by each call to start, so a test can sign in as a second user and relaunch.
   */
  private BottomNavigationActivity home;

  @Rule public final TestBackend backend = new TestBackend();

  // ---- helpers: sign in and start the app, open screens by the intents the app builds ----

  private static JSONObject store(String collection, String id) {
    // Tests put values into the record returned here to change what the server serves.
    return TestBackend.server.find(collection, id);
  }

  private void start(String userId) {
    // The user is stored before launch so the app starts signed in as them.
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(store("users", userId)));
    home = (BottomNavigationActivity) TestBackend.launch();
  }

  private Activity open(Class<?> screen, String... extras) {
    Intent intent = new Intent(home, screen);
    IntentBuilder builder = new IntentBuilder(intent).withLevel(Level.app());
    // Extras come in key-then-value pairs, so their count must be even. The builder writes them
    // into intent, which follow then uses to create the screen.
    for (int i = 0; i < extras.length; i += 2) builder.put(extras[i], extras[i + 1]);
    return TestBackend.follow(intent);
  }

  private static Intent started(Activity from) {
    // Reads the given activity's own shadow, so only starts made from that screen count.
    TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
    return shadowOf(from).getNextStartedActivity();
  }

  /** The my calendar tab of the home screen, selected, once its lists are filled. */
  private ViewGroup myCalendarTab() {
    // Posts a TabSelectedEvent on the default EventBus for each tab of type MyCalendar, then idles
    // the main looper so the fragment is attached.
    List<Feature> tabs = home.appConfig.getTabItems(home.labelProvider);
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.get(i).getType().equals("MyCalendar")) EventBus.getDefault().post(new TabSelectedEvent(i));
    }
    shadowOf(Looper.getMainLooper()).idle();
    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
      if (f instanceof MyCalendarFragment) {
        ViewGroup items = f.getView().findViewById(R.id.items);
        // Returns only after the list holds more than one child. A missing fragment ends in an
        // AssertionError instead.
        TestBackend.await(() -> items.getChildCount() > 1);
        return items;
      }
    }
    throw new AssertionError("no my calendar tab");
  }

  private static View row(ViewGroup items, String text) {
    for (int i = 0; i < items.getChildCount(); i++) {
      // Returns the first child whose text contains the given text, so part of a name or a date
      // and time picks the row. Every child must be a TextView, or the cast throws.
      if (((TextView) items.getChildAt(i)).getText().toString().contains(text)) return items.getChildAt(i);
    }
    throw new AssertionError("no row " + text);
  }

  private static RecyclerView slotGrid(Activity screen) {
    RecyclerView list = screen.findViewById(R.id.list);
    TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    return list;
  }

  private static void clickItem(RecyclerView list, int position) {
    // A fixed measure and layout of 1080 by 4000 pixels creates the view holders. A position with
    // no holder after layout would make the click throw.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
  }

  private static void answer(int button) {
    // Clicks a button on the latest dialog, then idles the main looper so the button's handler
    // runs.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void awaitStatus(String requestId, int status) {
    TestBackend.await(() -> store("slot_requests", requestId).optInt("status") == status);
  }

  private static JSONObject requestOf(String slotId, String requestorId) {
    // Linear scan by slot and requestor, returning the first match or null.
    for (int i = 0; i < TestBackend.server.store().optJSONArray("slot_requests").length(); i++) {
      JSONObject r = TestBackend.server.store().optJSONArray("slot_requests").optJSONObject(i);
      if (r.optString("slot_id").equals(slotId) && r.optString("requestor_id").equals(requestorId)) return r;
    }
    return null;
  }

  private Activity selectSlots(String userId, String requestorId) {
    // With a requestor the grid is opened to offer a slot to that person. Without one, the
    // signed-in user browses the given user's slots.
    return requestorId == null ? open(SelectSlotModalActivity.class, "user", store("users", userId).toString())
        : open(SelectSlotModalActivity.class, "user", store("users", userId).toString(), "requestor", store("users", requestorId).toString());
  }

  /** A meeting of Anna (owner) with Ben from start to end minutes from now, approved. */
  private static void meetingNow(int startMinutes, int endMinutes) throws Exception {
    // Times are epoch seconds, so minutes are multiplied by 60. For example, -2 and 28 give an
    // approved meeting that began two minutes ago and ends 28 minutes from now.
    long now = System.currentTimeMillis() / 1000;
    JSONObject r1 = store("slot_requests", "cal-r1");
    r1.put("status", 1).put("start", now + startMinutes * 60L).put("end", now + endMinutes * 60L);
  }

  // ---- one test per job ----

  @Test
  public void f1AContactsSlotsShowMonthByMonthGroupedByDay() {
    start("cal-cara");
    Activity screen = selectSlots("cal-anna", null);
    RecyclerView grid = slotGrid(screen);
    assertEquals("Anna Berg", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
    assertEquals(5, grid.getAdapter().getItemCount()); // 14 Jan: 2 slots, 15 Jan: 1 slot, each day a header
    // next_date moves the grid one month ahead.
    click(screen, R.id.next_date);
    assertEquals(2, grid.getAdapter().getItemCount()); // February: one day, one slot
    assertEquals(1, grid.getItemDecorationCount()); // the spacing is not added again on each rebind
    click(screen, R.id.next_date);
    // Two months ahead there are no slots, so the empty card shows.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.no_slots_available_card).getVisibility());
  }

  @Test
  public void f2RequestAFreeSlot() {
    start("cal-cara");
    Activity grid = selectSlots("cal-anna", null);
    // Position 0 is the 14 Jan header, so position 1 is its first slot, cal-s1.
    clickItem(slotGrid(grid), 1);
    Activity confirm = TestBackend.follow(started(grid));
    click(confirm, R.id.request);
    // The request is stored pending (status 0) with user_id set to the slot's owner, and the
    // confirm screen then closes.
    TestBackend.await(() -> requestOf("cal-s1", "cal-cara") != null);
    assertEquals(0, requestOf("cal-s1", "cal-cara").optInt("status"));
    assertEquals("cal-anna", requestOf("cal-s1", "cal-cara").optString("user_id"));
    TestBackend.await(confirm::isFinishing);
  }

  @Test
  public void aRequestOnATakenSlotIsRefused() throws Exception {
    start("cal-cara");
    Activity grid = selectSlots("cal-anna", null);
    clickItem(slotGrid(grid), 2);
    Activity confirm = TestBackend.follow(started(grid));
    // Marking the slot taken after the screen opened makes the server refuse. The button is
    // enabled again, the toast shows, no request exists and the screen stays open.
    store("slots", "cal-s2").put("status", 1); // taken meanwhile
    click(confirm, R.id.request);
    TestBackend.await(() -> confirm.findViewById(R.id.request).isEnabled());
    assertEquals("This slot can no longer be requested", ShadowToast.getTextOfLatestToast());
    assertNull(requestOf("cal-s2", "cal-cara"));
    assertFalse(confirm.isFinishing());
  }

  @Test
  public void f3TheOwnerAcceptsAPendingRequestFromMyCalendar() {
    start("cal-anna");
    View meeting = row(myCalendarTab(), "Ben Cole");
    meeting.performClick();
    Activity confirm = TestBackend.follow(started(home));
    assertEquals("Requested", ((TextView) confirm.findViewById(io.aida.plato.app.R.id.title)).getText().toString());
    // Accepting the pending request approves it (status 1) and marks its slot taken.
    click(confirm, R.id.request);
    awaitStatus("cal-r1", 1);
    assertEquals(1, store("slots", "cal-s3").optInt("status"));
  }

  @Test
  public void anAcceptAnsweredAfterTheScreenIsLeftChangesNothingThere() throws Exception {
    start("cal-anna");
    row(myCalendarTab(), "Ben Cole").performClick();
    // buildActivity with setup lets the test drive the lifecycle, so the screen can be destroyed
    // right after the click.
    ActivityController<ConfirmMeetingModalActivity> confirm =
        Robolectric.buildActivity(ConfirmMeetingModalActivity.class, started(home)).setup();
    confirm.get().findViewById(R.id.request).performClick();
    confirm.pause().stop().destroy(); // left before the backend answers
    // The server still approves the request. settle then lets the late answer arrive after the
    // screen was destroyed.
    awaitStatus("cal-r1", 1);
    TestBackend.settle();
  }

  @Test
  public void slotsShowWithAMessageWhenTheUsersRequestsCannotBeLoaded() {
    // Every GET of slot requests fails with 500, yet the grid still lists all five entries and a
    // toast reports the failure.
    TestBackend.server.route("GET", "/api/slot_requests", r -> {
      throw new StubServer.HttpError(500, "down");
    });
    start("cal-cara");
    Activity screen = selectSlots("cal-anna", null);
    assertEquals(5, slotGrid(screen).getAdapter().getItemCount());
    TestBackend.await(() -> "The slots could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void f4CancelAnsweredNoKeepsTheRequestAndRescheduleCancelsIntoOfferMode() throws Exception {
    start("cal-anna");
    row(myCalendarTab(), "Ben Cole").performClick();
    Activity confirm = TestBackend.follow(started(home));
    click(confirm, R.id.cancel);
    // No in the cancel dialog leaves the request pending.
    answer(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(0, store("slot_requests", "cal-r1").optInt("status"));
    click(confirm, R.id.cancel);
    answer(AlertDialog.BUTTON_NEUTRAL); // reschedule
    TestBackend.await(() -> "Meeting cancelled".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(2, store("slot_requests", "cal-r1").optInt("status"));
    // The offer screen starts only after the looper is idled for three seconds, so it is posted
    // with a delay. It opens the slot grid with the other person as requestor, and the confirm
    // screen finishes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Intent offer = shadowOf(confirm).getNextStartedActivity();
    assertEquals(SelectSlotModalActivity.class.getName(), offer.getComponent().getClassName());
    assertEquals("cal-ben", new User(new JSONObject(offer.getStringExtra("requestor"))).getId());
    assertTrue(confirm.isFinishing());
  }

  @Test
  public void f5OfferASlotToTheRequesterOnlyWhenConfirmed() {
    start("cal-anna");
    Activity grid = selectSlots("cal-anna", "cal-ben");
    assertEquals("Ben Cole", ((TextView) grid.findViewById(R.id.profile_name)).getText().toString());
    clickItem(slotGrid(grid), 1);
    // Declining the dialog creates nothing. Confirming creates an approved request for the
    // requester, takes the slot and closes the grid.
    answer(AlertDialog.BUTTON_NEGATIVE);
    assertNull(requestOf("cal-s1", "cal-ben"));
    clickItem(grid.findViewById(R.id.list), 1);
    answer(AlertDialog.BUTTON_POSITIVE);
    TestBackend.await(() -> requestOf("cal-s1", "cal-ben") != null && grid.isFinishing());
    assertEquals(1, requestOf("cal-s1", "cal-ben").optInt("status"));
    assertEquals(1, store("slots", "cal-s1").optInt("status"));
  }

  @Test
  public void f6AnAlreadyRequestedSlotOpensTheRequest() {
    start("cal-ben");
    Activity grid = selectSlots("cal-anna", null);
    clickItem(slotGrid(grid), 4); // 15 Jan 09:00, requested by Ben
    Intent opened = started(grid);
    // An existing request is opened instead of a new one, so the intent carries no slot extra.
    assertNull(opened.getStringExtra("slot"));
    Activity confirm = TestBackend.follow(opened);
    assertEquals("Requested", ((TextView) confirm.findViewById(io.aida.plato.app.R.id.title)).getText().toString());
    assertEquals(View.GONE, confirm.findViewById(R.id.request).getVisibility()); // only the owner accepts
    assertEquals(View.VISIBLE, confirm.findViewById(R.id.cancel).getVisibility());
  }

  @Test
  public void f7JoinARunningMeetingsVideoCall() throws Exception {
    // The meeting is running now, so the video call card shows.
    meetingNow(-2, 28);
    start("cal-ben");
    row(myCalendarTab(), "Anna Berg").performClick();
    Activity confirm = TestBackend.follow(started(home));
    View card = confirm.findViewById(R.id.video_call_card);
    assertEquals(View.VISIBLE, card.getVisibility());
    card.performClick();
    Activity call = TestBackend.follow(started(confirm));
    // The room name is built from the request id, and the signed-in user is listed first among the
    // participants.
    assertEquals("Room: meeting-cal-r1", ((TextView) call.findViewById(R.id.room)).getText().toString());
    assertEquals("Ben Cole, Anna Berg", ((TextView) call.findViewById(R.id.participants)).getText().toString());
  }

  @Test
  public void f8AddAnApprovedMeetingToTheCalendarAndDialTheAssistant() throws Exception {
    // A meeting an hour ahead shows no call card.
    meetingNow(60, 90);
    start("cal-ben");
    row(myCalendarTab(), "Anna Berg").performClick();
    Activity confirm = TestBackend.follow(started(home));
    assertEquals(View.GONE, confirm.findViewById(R.id.video_call_card).getVisibility());
    click(confirm, R.id.add_to_calendar);
    Intent event = shadowOf(confirm).getNextStartedActivity();
    assertEquals(Intent.ACTION_EDIT, event.getAction());
    assertEquals("Meeting with Anna Berg", event.getStringExtra("title")); // the other person
    // beginTime is in milliseconds: the stored start in seconds times 1000.
    assertEquals(store("slot_requests", "cal-r1").getLong("start") * 1000, event.getLongExtra("beginTime", 0));

    Activity grid = selectSlots("cal-anna", null);
    slotGrid(grid);
    click(grid, R.id.assistant_phone_container);
    // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
    Intent dial = shadowOf(grid).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+49301234567", dial.getDataString());
  }

  @Test
  public void f9CreateANewSlotFromMyCalendarRefusingBadTimes() {
    start("cal-cara");
    myCalendarTab();
    click(home, R.id.new_slot);
    Activity form = TestBackend.follow(started(home));
    ((TextView) form.findViewById(R.id.slot_date)).setText("2031-03-02");
    ((TextView) form.findViewById(R.id.start_time)).setText("10:00");
    ((TextView) form.findViewById(R.id.end_time)).setText("09:30");
    // An end before the start is refused with the form's message, and nothing is saved.
    click(form, R.id.save);
    assertEquals("Pick a day from the one shown and a start before the end, in the future", ShadowToast.getTextOfLatestToast());
    ((TextView) form.findViewById(R.id.end_time)).setText("10:30");
    click(form, R.id.save);
    TestBackend.await(form::isFinishing);
    // The fixture holds five slots, so index 5 is the new one, and 10:00 to 10:30 gives 1800
    // seconds.
    JSONObject created = TestBackend.server.store().optJSONArray("slots").optJSONObject(5);
    assertEquals("cal-cara", created.optString("user_id"));
    assertEquals(1800, created.optLong("end") - created.optLong("start"));
  }

  @Test
  public void f9OfferANewSlotEndsTheOfferWithResultOk() {
    start("cal-anna");
    Activity grid = selectSlots("cal-anna", "cal-ben");
    slotGrid(grid);
    click(grid, R.id.request);
    Intent intent = started(grid);
    Activity form = TestBackend.follow(intent);
    ((TextView) form.findViewById(R.id.start_time)).setText("08:00");
    ((TextView) form.findViewById(R.id.end_time)).setText("08:30");
    click(form, R.id.save);
    TestBackend.await(form::isFinishing);
    // The form ends with RESULT_OK, and the new slot is offered to cal-ben as an approved request.
    assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    assertEquals(1, requestOf(TestBackend.server.store().optJSONArray("slots").optJSONObject(5).optString("id"), "cal-ben").optInt("status"));
    // Handing that result to the grid finishes it as well.
    shadowOf(grid).receiveResult(intent, Activity.RESULT_OK, null);
    assertTrue(grid.isFinishing());
  }

  @Test
  public void f9AskAContactForAnotherTimeWhichTheyAcceptFromTheirCalendar() {
    start("cal-cara");
    Activity grid = selectSlots("cal-anna", null);
    slotGrid(grid);
    click(grid, R.id.request); // "Ask for another time"
    Activity form = TestBackend.follow(started(grid));
    ((TextView) form.findViewById(R.id.start_time)).setText("08:00");
    ((TextView) form.findViewById(R.id.end_time)).setText("08:30");
    click(form, R.id.save);
    TestBackend.await(form::isFinishing);
    // Asking a contact for another time creates no slot for the asker, only a request.
    assertEquals("Meeting requested", ShadowToast.getTextOfLatestToast());
    assertEquals(5, TestBackend.server.store().optJSONArray("slots").length()); // no slot of Cara's own

    start("cal-anna");
    row(myCalendarTab(), "Cara Diaz").performClick();
    Activity confirm = TestBackend.follow(started(home));
    assertEquals("Requested", ((TextView) confirm.findViewById(io.aida.plato.app.R.id.title)).getText().toString());
    click(confirm, R.id.request);
    // Accepting from the contact's calendar creates the slot at that point, owned by the contact,
    // as the sixth entry.
    TestBackend.await(() -> TestBackend.server.store().optJSONArray("slots").length() == 6);
    assertEquals("cal-anna", TestBackend.server.store().optJSONArray("slots").optJSONObject(5).optString("user_id"));
  }

  @Test
  public void f10MySlotDeletedOnlyWhenConfirmedAndInviteSomeone() {
    start("cal-anna");
    // Rows for the user's own slots are found by their date and time text.
    row(myCalendarTab(), "14 Jan 2030 09:00").performClick();
    Activity slot = TestBackend.follow(started(home));
    click(slot, R.id.delete_btn);
    answer(AlertDialog.BUTTON_NEGATIVE);
    assertNotNull(store("slots", "cal-s1"));
    click(slot, R.id.delete_btn);
    answer(AlertDialog.BUTTON_POSITIVE);
    // Only the positive answer deletes the slot and closes the screen.
    TestBackend.await(() -> store("slots", "cal-s1") == null && slot.isFinishing());

    row(myCalendarTab(), "14 Jan 2030 10:00").performClick();
    Activity other = TestBackend.follow(started(home));
    click(other, R.id.add_user_card);
    Intent invite = started(other);
    assertEquals(AddUserToSlotModalActivity.class.getName(), invite.getComponent().getClassName());
    // The invite screen receives the slot as JSON in the slot extra.
    assertTrue(invite.getStringExtra("slot").contains("cal-s2"));
  }

  @Test
  public void f11MeetingsWithAContactAndAddAUserToASlot() {
    start("cal-ben");
    Activity meetings = open(MeetingsWithUserModalActivity.class, "user", store("users", "cal-anna").toString(), "slot_requests", "[]");
    ViewGroup items = meetings.findViewById(R.id.items);
    // The screen gets an empty slot_requests extra, so the one row it shows does not come from
    // that extra.
    TestBackend.await(() -> items.getChildCount() == 1);
    assertTrue(((TextView) items.getChildAt(0)).getText().toString().startsWith("Anna Berg"));

    start("cal-anna");
    Activity add = open(AddUserToSlotModalActivity.class, "user", store("users", "cal-anna").toString(), "slot", store("slots", "cal-s2").toString());
    ViewGroup users = add.findViewById(R.id.items);
    // Every user except the signed-in one is listed.
    TestBackend.await(() -> users.getChildCount() == TestBackend.server.store().optJSONArray("users").length() - 1);
    row(users, "Cara Diaz").performClick();
    // Confirming adds cal-cara to slot cal-s2 as an approved request and closes the screen.
    answer(AlertDialog.BUTTON_POSITIVE);
    TestBackend.await(() -> requestOf("cal-s2", "cal-cara") != null && add.isFinishing());
    assertEquals(1, requestOf("cal-s2", "cal-cara").optInt("status"));
  }
}
