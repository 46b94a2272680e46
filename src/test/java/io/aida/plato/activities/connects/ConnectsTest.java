/*
 * Drives the connects, invitation, exhibitor, sponsor, offline-contact and saved-contact screens
 * under Robolectric against the TestBackend rule. Each test opens a home tab through Screens.page
 * and follows started intents into activities with TestBackend.follow. The static helpers wait for
 * a list to reach an item count and lay it out at a fixed size, so rows can be fetched by adapter
 * position. Other helpers pop the next started intent and read collections straight from the
 * backend store. Assertions cover what screens show or launch and what lands in the store's
 * invitations and contacts collections. PhoneContacts serves a fixed one-person contacts provider
 * for the picker test.
 */
package io.aida.plato.activities.connects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.hbb20.CountryCodePicker;
import de.greenrobot.event.EventBus;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.theme.fragments.BaseFragment2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs I1-I6: connects, invitations, exhibitors, sponsors, offline contacts and saved contacts. */
@RunWith(RobolectricTestRunner.class)
public class ConnectsTest {

  /**
   * Its server's store is read and written below through the static TestBackend.server.
   */
  @Rule public final TestBackend backend = new TestBackend();

  private static RecyclerView list(View root, int id, int count) {
    RecyclerView list = root.findViewById(id);
    // Waits for an adapter holding exactly count items; a list that passes through that count and
    // keeps growing could still match.
    TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    // A zero measure spec is UNSPECIFIED. The following layout at 1000 by 2000 px creates the view
    // holders that row looks up.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    return list;
  }

  private static View row(RecyclerView list, int position) {
    // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this throws
    // unless list has laid the list out first.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static Intent next(Activity activity) {
    // Pops the intent, so each call returns the next one started and null when none is left.
    return shadowOf(activity).getNextStartedActivity();
  }

  private static JSONArray stored(String collection) {
    // optJSONArray yields null for a collection the store does not have; callers that call
    // length() on it rely on the collection existing.
    return TestBackend.server.store().optJSONArray(collection);
  }

  /** What the modal does as it comes back: its fragment's onModalResume. */
  private static void resume(Activity modal) {
    ((BaseFragment2) ((FragmentActivity) modal).getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onModalResume();
  }

  @Test
  public void connectsShowTheSectionsUsersAndRefreshOnlyWhenChanged() throws Exception {
    Fragment connects = Screens.page(TestBackend.launch(), "connects");
    // Two users at first; row 0 is Asha Rao.
    RecyclerView list = list(connects.requireView(), R.id.list, 2);
    assertEquals("Asha Rao", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

    RecyclerView.Adapter<?> shown = list.getAdapter();
    ((ConnectsFragment) connects).onEnter();
    // With nothing changed on the backend, entering again must keep the very same adapter instead
    // of rebuilding the list.
    TestBackend.settle();
    assertSame(shown, list.getAdapter());

    synchronized (TestBackend.server.store()) {
      // A third user in the speakers section; the next onEnter must pick it up and show three
      // rows.
      stored("users").put(new JSONObject().put("id", "connect-new").put("name", "Nia New").put("section_ids", new JSONArray().put("speakers")));
    }
    ((ConnectsFragment) connects).onEnter();
    list(connects.requireView(), R.id.list, 3);
  }

  @Test
  public void inviteSendsNamePhoneWithCodeAndEmail() throws Exception {
    Fragment connects = Screens.page(TestBackend.launch(), "connects");
    connects.requireView().findViewById(R.id.invite).performClick();
    TestBackend.await(() -> connects.getChildFragmentManager().findFragmentByTag("invite") != null);
    InviteUserFragment dialog = (InviteUserFragment) connects.getChildFragmentManager().findFragmentByTag("invite");
    View form = dialog.requireView();
    // The picker's default code is read rather than assumed. The stored phone is that code
    // followed by the typed digits.
    String code = ((CountryCodePicker) form.findViewById(R.id.country_code)).getSelectedCountryCodeWithPlus();
    ((EditText) form.findViewById(R.id.name)).setText("Dana Lee");
    ((EditText) form.findViewById(R.id.phone)).setText("9812345678");
    ((EditText) form.findViewById(R.id.email)).setText("dana@lee.example");
    form.findViewById(R.id.invite).performClick();
    // The invitation is written by the backend, so the test waits for it before reading.
    TestBackend.await(() -> stored("invitations").length() == 1);
    JSONObject invitation = stored("invitations").getJSONObject(0);
    assertEquals(code + "9812345678", invitation.getString("phone"));
    assertEquals("dana@lee.example", invitation.getString("email"));
    // After a successful invite the dialog removes itself.
    TestBackend.await(() -> !dialog.isAdded());
  }

  /** The phone's contacts: one person with a phone number and an e-mail. */
  public static class PhoneContacts extends ContentProvider {
    @Override public boolean onCreate() {
      return true;
    }

    /**
     * Chooses the result by URI path alone and ignores projection, selection and args. Phone URIs
     * get one mobile number, e-mail URIs one work address, and every other URI the contact row
     * with id 7, whatever contact is asked for.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      String path = uri.getPath();
      MatrixCursor c;
      if (path.contains("phones")) {
        c = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
        c.addRow(new Object[] {"+44 20 7946 0958", Phone.TYPE_MOBILE});
      } else if (path.contains("emails")) {
        c = new MatrixCursor(new String[] {Email.DATA, Email.TYPE});
        c.addRow(new Object[] {"fay@pick.example", Email.TYPE_WORK});
      } else {
        c = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME});
        c.addRow(new Object[] {"7", "Fay Picked"});
      }
      return c;
    }

    /**
     * The write methods do nothing; only query is used.
     */
    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void inviteFillsTheFormFromAPickedContact() {
    // Registering the provider under the contacts authority sends the picker's resolver queries to
    // PhoneContacts.
    Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    Fragment connects = Screens.page(TestBackend.launch(), "connects");
    Activity home = connects.requireActivity();
    connects.requireView().findViewById(R.id.invite).performClick();
    TestBackend.await(() -> connects.getChildFragmentManager().findFragmentByTag("invite") != null);
    View form = connects.getChildFragmentManager().findFragmentByTag("invite").requireView();
    form.findViewById(R.id.directory).performClick();
    // The picker is started through the application, so it is read from the application's shadow
    // rather than the activity's.
    TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    // The permission is granted, so Dexter lets the picker open at once.
    Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // The result reaches the home activity, carrying the URI of contact 7. The form is then filled
    // from the provider's rows.
    shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
    assertEquals("Fay Picked", ((EditText) form.findViewById(R.id.name)).getText().toString());
    // "+44 20 7946 0958" is split into the country code "+44" and the digits "2079460958", with
    // the spaces dropped.
    assertEquals("+44", ((CountryCodePicker) form.findViewById(R.id.country_code)).getSelectedCountryCodeWithPlus());
    assertEquals("2079460958", ((EditText) form.findViewById(R.id.phone)).getText().toString());
    assertEquals("fay@pick.example", ((EditText) form.findViewById(R.id.email)).getText().toString());
  }

  @Test
  public void inviteRejectsABadEmailAndABadPhoneNumber() throws Exception {
    Fragment connects = Screens.page(TestBackend.launch(), "connects");
    connects.requireView().findViewById(R.id.invite).performClick();
    TestBackend.await(() -> connects.getChildFragmentManager().findFragmentByTag("invite") != null);
    InviteUserFragment dialog = (InviteUserFragment) connects.getChildFragmentManager().findFragmentByTag("invite");
    View form = dialog.requireView();
    ((EditText) form.findViewById(R.id.name)).setText("Dana Lee");
    ((EditText) form.findViewById(R.id.phone)).setText("12");
    ((EditText) form.findViewById(R.id.email)).setText("dana@");
    // The malformed e-mail is rejected locally and at once, so the toast is read without waiting.
    form.findViewById(R.id.invite).performClick();
    assertEquals("Please enter a valid e-mail", ShadowToast.getTextOfLatestToast());

    ((EditText) form.findViewById(R.id.email)).setText("");
    // With the e-mail blank, the two-digit phone is the remaining bad field. The error toast
    // shows, nothing is stored and the dialog stays open.
    form.findViewById(R.id.invite).performClick();
    TestBackend.await(() -> "Error Inviting user".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, stored("invitations").length());
    assertTrue(dialog.isAdded());
  }

  @Test
  public void exhibitorShowsDetailsProductsDocumentsAndOpensDialMailWeb() throws Exception {
    Fragment exhibitors = Screens.page(TestBackend.launch(), "exhibitors");
    row(list(exhibitors.requireView(), R.id.list, 2), 0).performClick();
    // follow opens the exhibitor detail activity the row tap started.
    Activity item = TestBackend.follow(next(exhibitors.requireActivity()));
    assertEquals("Acme Robotics", ((TextView) item.findViewById(R.id.fragment_container).findViewById(R.id.title)).getText().toString());
    // Categories are shown joined with a comma and a space.
    assertEquals("Robotics, AI", ((TextView) item.findViewById(R.id.categories)).getText().toString());
    assertEquals(2, ((RecyclerView) item.findViewById(R.id.products_list)).getAdapter().getItemCount());
    assertEquals(1, ((RecyclerView) item.findViewById(R.id.documents_list)).getAdapter().getItemCount());

    item.findViewById(R.id.phone_card).performClick();
    assertEquals("tel:+442071234567", next(item).getDataString());
    item.findViewById(R.id.email_card).performClick();
    // The exhibitor's e-mail card starts a chooser wrapping the mail intent in EXTRA_INTENT, while
    // the sponsor's card below starts the mail intent directly.
    Intent mail = next(item).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("hello@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("text/plain", mail.getType());
    item.findViewById(R.id.web_card).performClick();
    assertEquals("http://acme.example", next(item).getDataString());
  }

  @Test
  public void sponsorShowsDetailsAndOpensDialMailWeb() throws Exception {
    Fragment sponsors = Screens.page(TestBackend.launch(), "sponsors");
    row(list(sponsors.requireView(), R.id.list, 1), 0).performClick();
    Activity item = TestBackend.follow(next(sponsors.requireActivity()));
    assertEquals("Globex", ((TextView) item.findViewById(R.id.fragment_container).findViewById(R.id.title)).getText().toString());
    assertEquals("Gold sponsor.", ((TextView) item.findViewById(R.id.about)).getText().toString());
    assertEquals(View.VISIBLE, item.findViewById(R.id.cover_image).getVisibility());

    item.findViewById(R.id.phone_card).performClick();
    assertEquals("tel:+12125550123", next(item).getDataString());
    item.findViewById(R.id.email_card).performClick();
    assertEquals("events@globex.example", next(item).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    item.findViewById(R.id.web_card).performClick();
    assertEquals("https://globex.example", next(item).getDataString());
  }

  @Test
  public void offlineContactIsAddedShownEditedDialledAndMailed() throws Exception {
    Fragment contacts = Screens.page(TestBackend.launch(), "contacts");
    contacts.requireView().findViewById(R.id.add).performClick();
    Activity add = TestBackend.follow(next(contacts.requireActivity()));
    ((EditText) add.findViewById(R.id.name)).setText("Eve Offline");
    ((EditText) add.findViewById(R.id.phone)).setText("+15550001");
    ((EditText) add.findViewById(R.id.email)).setText("eve@off.example");
    add.findViewById(R.id.action).performClick();
    // Saving the new contact finishes the add screen synchronously.
    assertTrue(add.isFinishing());

    ((BaseFragment2) contacts).onEnter();
    // The contacts list reloads on onEnter and now holds the one saved contact.
    row(list(contacts.requireView(), R.id.list, 1), 0).performClick();
    Activity show = TestBackend.follow(next(contacts.requireActivity()));
    assertEquals("Eve Offline", ((TextView) show.findViewById(R.id.profile_name)).getText().toString());
    assertEquals("Phone", ((TextView) show.findViewById(R.id.phone_label)).getText().toString());
    assertEquals("E-mail", ((TextView) show.findViewById(R.id.email_label)).getText().toString());

    show.findViewById(R.id.edit).performClick();
    Activity edit = TestBackend.follow(next(show));
    ((EditText) edit.findViewById(R.id.phone)).setText("+15550002");
    edit.findViewById(R.id.action).performClick();
    // The edit screen does not refresh the show screen by itself; onModalResume reloads the
    // contact so the new phone appears.
    resume(show);
    assertEquals("+15550002", ((TextView) show.findViewById(R.id.phone)).getText().toString());

    show.findViewById(R.id.phone_card).performClick();
    // Dialling uses the edited number, not the one first saved.
    assertEquals("tel:+15550002", next(show).getDataString());
    show.findViewById(R.id.email_card).performClick();
    assertEquals("eve@off.example", next(show).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }

  /** Opens a speaker from the connects tab in the user modal. */
  private static Activity openSpeaker(int position) {
    // Launches the home screen afresh on each call, so a second call opens a new profile.
    Fragment connects = Screens.page(TestBackend.launch(), "connects");
    row(list(connects.requireView(), R.id.list, 2), position).performClick();
    Activity profile = TestBackend.follow(next(connects.requireActivity()));
    // Returns only after the "contact_tags" preferences gain the "app.contacts" key.
    TestBackend.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("contact_tags", 0).contains("app.contacts"));
    return profile;
  }

  @Test
  public void contactIsSavedWarmWithNotesAndTagsAndOffersDialMailMeetingAvatar() throws Exception {
    // A signed-in user is set before the profile opens.
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(new JSONObject().put("id", "me").put("name", "Me")));
    Activity profile = openSpeaker(0);
    assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

    profile.findViewById(R.id.phone_card).performClick();
    assertEquals("tel:+919876543210", next(profile).getDataString());
    profile.findViewById(R.id.email_card).performClick();
    assertEquals("asha@acme.example", next(profile).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    profile.findViewById(R.id.request_meeting_card).performClick();
    // Request meeting opens the slot selection screen by explicit component.
    assertEquals("io.aida.plato.activities.my_calendar.SelectSlotModalActivity", next(profile).getComponent().getClassName());
    profile.findViewById(R.id.profile_image).performClick();
    // Tapping the avatar passes its image url to the viewer.
    assertEquals("media/asha.png", next(profile).getStringExtra("url"));

    // Warm is stored as category 2; the tests below show hot as 3 and cold as 1.
    profile.findViewById(R.id.warm_container).performClick();
    ((EditText) profile.findViewById(R.id.notes)).setText("Met at the booth");
    // Add opens the tag selector instead of saving straight away.
    profile.findViewById(R.id.add_btn).performClick();
    assertEquals(View.VISIBLE, profile.findViewById(R.id.select_tag_container).getVisibility());
    // The tag list is found from the activity's content root rather than the fragment container.
    row(list(profile.findViewById(android.R.id.content), R.id.tags_list, 2), 0).performClick();
    profile.findViewById(R.id.save_with_tags).performClick();
    TestBackend.await(() -> stored("contacts").length() == 1);
    JSONObject contact = stored("contacts").getJSONObject(0);
    assertEquals(2, contact.getInt("category"));
    assertEquals("Met at the booth", contact.getString("notes"));
    assertEquals("tag-partner", contact.getJSONArray("tags").getJSONObject(0).getString("id"));
    assertTrue(profile.isFinishing());
  }

  private static int color(View view) {
    // Only holds for views whose background is a ColorDrawable; any other background throws a
    // ClassCastException.
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  @Test
  public void savedContactShowsItsCardAndTagsReadablySideBySide() throws Exception {
    Activity profile = openSpeaker(0);
    profile.findViewById(R.id.add_btn).performClick();
    RecyclerView tags = list(profile.findViewById(android.R.id.content), R.id.tags_list, 2);
    row(tags, 0).performClick();
    row(tags, 1).performClick();
    // Saved with both tags, so the reopened profile shows two badges.
    profile.findViewById(R.id.save_with_tags).performClick();
    TestBackend.await(() -> stored("contacts").length() == 1);

    Activity again = openSpeaker(0);
    // The saved contact's card is coloured, and its name must not be drawn in the card's own
    // colour; the second badge must likewise differ from its background.
    assertNotEquals(color(again.findViewById(R.id.profile_card)), ((TextView) again.findViewById(R.id.profile_name)).getCurrentTextColor());
    TextView second = (TextView) row(list(again.findViewById(android.R.id.content), R.id.badge_list, 2), 1);
    assertNotEquals(color(second), second.getCurrentTextColor());
  }

  @Test
  public void upcomingMeetingsCardOpensTheMeetingsWithTheContact() throws Exception {
    // The current user is Carla, the requestor of the slot request below.
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(TestBackend.server.find("users", "connect-carla")));
    // Seconds since the epoch, one day ahead; the request ends 1800 s, half an hour, after it
    // starts.
    long start = System.currentTimeMillis() / 1000 + 86400;
    synchronized (TestBackend.server.store()) {
      stored("slot_requests").put(new JSONObject().put("id", "r-asha").put("user_id", "connect-asha").put("requestor_id", "connect-carla")
          .put("status", 0).put("start", start).put("end", start + 1800)
          .put("user", new JSONObject().put("id", "connect-asha").put("name", "Asha Rao")).put("requestor", new JSONObject().put("id", "connect-carla")));
    }
    Activity profile = openSpeaker(0);
    // The pending request between Carla and Asha makes the upcoming meetings card visible on
    // Asha's profile.
    assertEquals(View.VISIBLE, profile.findViewById(R.id.upcoming_meetings_card).getVisibility());
    assertEquals("My meetings", ((TextView) profile.findViewById(R.id.upcoming_meetings)).getText().toString());
    profile.findViewById(R.id.upcoming_meetings_card).performClick();
    Activity meetings = TestBackend.follow(next(profile));
    ViewGroup items = meetings.findViewById(R.id.items);
    // The meetings screen fills its items asynchronously, so the test waits for the single row.
    TestBackend.await(() -> items.getChildCount() == 1);
    assertTrue(((TextView) items.getChildAt(0)).getText().toString().startsWith("Asha Rao"));
  }

  @Test
  public void contactRulesHotWithoutTagsThenColdUpdateAndRebindOnUserChange() throws Exception {
    Activity profile = openSpeaker(1);
    // Speaker 1 is connect-ben, who has no phone, so the phone card is hidden.
    assertEquals(View.GONE, profile.findViewById(R.id.phone_card).getVisibility());
    ((EditText) profile.findViewById(R.id.notes)).setText("Typed");
    // A copy of Ben's stored record with a new designation, posted as a user PostEvent. The open
    // profile must rebind to it without clearing the notes typed before.
    JSONObject changed = new JSONObject(TestBackend.server.find("users", "connect-ben").toString()).put("designation", "Lead designer");
    EventBus.getDefault().post(new PostEvent(changed.toString(), User.modelType()));
    assertEquals("Lead designer", ((TextView) profile.findViewById(R.id.profile_designation)).getText().toString());
    assertEquals("Typed", ((EditText) profile.findViewById(R.id.notes)).getText().toString());

    profile.findViewById(R.id.hot_container).performClick();
    profile.findViewById(R.id.add_btn).performClick();
    // Hot with no tags selected still saves: category 3 and an empty tags array.
    profile.findViewById(R.id.save_with_tags).performClick();
    TestBackend.await(() -> stored("contacts").length() == 1);
    assertEquals(3, stored("contacts").getJSONObject(0).getInt("category"));
    assertEquals(0, stored("contacts").getJSONObject(0).getJSONArray("tags").length());

    Activity again = openSpeaker(1);
    again.findViewById(R.id.cold_container).performClick();
    // On a saved contact, choosing cold and pressing add updates the existing record to category 1
    // without the tag step. The store still holds one contact, so it is an update rather than a
    // second insert.
    again.findViewById(R.id.add_btn).performClick();
    TestBackend.await(() -> stored("contacts").optJSONObject(0).optInt("category") == 1);
    assertEquals(1, stored("contacts").length());
  }

  @Test
  public void sessionsDecorationIsNotAddedTwice() throws Exception {
    Activity profile = openSpeaker(0);
    // A second onModalResume rebinds the sessions list; it must still have exactly one item
    // decoration.
    resume(profile);
    assertEquals(1, ((RecyclerView) profile.findViewById(R.id.sessions_list)).getItemDecorationCount());
  }
}
