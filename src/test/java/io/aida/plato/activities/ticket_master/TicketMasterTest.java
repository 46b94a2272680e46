/*
 * Robolectric tests drive the ticket-master flow from the home screen: getting an organisation,
 * choosing a location, searching tickets, checking guests in within caps, editing a ticket and
 * using the settings screen. Tests run against TestBackend with PdfDocument shadowed by
 * ShadowPdfDocument, so badge PDFs can be written. Helpers build screens step by step:
 * organisations loads the home page, openTickets chooses the first location and lists tickets, and
 * openTicket searches and opens the single match. Lists are measured and laid out by hand so rows
 * exist before clicks, and results of activities started for a result are delivered explicitly.
 */
package io.aida.plato.activities.ticket_master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.TestBackend;
import io.aida.plato.app.R;
import io.aida.plato.components.printing.PrintComponent;
import io.aida.plato.data.SubOrganisationsService;
import org.json.JSONObject;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShadowPdfDocument.class)
public class TicketMasterTest {

  @Rule public final TestBackend backend = new TestBackend();

  @Before
  public void setUp() {
    // FileProvider keeps the first test's files folder; each test has its own.
    ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
  }

  /** The ticket-master page of the home screen, its organisations loaded. */
  private static RecyclerView organisations() {
    FragmentActivity home = (FragmentActivity) TestBackend.launch();
    Fragment f = io.aida.plato.Screens.page(home, "ticket_master");
    RecyclerView list = f.requireView().findViewById(R.id.list);
    // The home page is expected to list exactly three organisations; later tests reach the third
    // by index 2.
    TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    // A measure spec of 0 means UNSPECIFIED with size 0; layout then gives the list 1000x2000 so
    // its rows are created.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    return list;
  }

  private static Intent nextStarted() {
    // Reads the application's queue, which the tests use for starts made from any of their
    // screens.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** Home, "Get" on the gala, its first location chosen: its tickets screen, listed. */
  private static ActivityController<TMTicketsActivity> openTickets() {
    RecyclerView list = organisations();
    // The gala is expected as the first row.
    View gala = list.getChildAt(0);
    assertEquals("Gala Dinner", ((TextView) gala.findViewById(R.id.name)).getText().toString());
    gala.findViewById(R.id.get).performClick();
    // Get does not start the tickets screen at once, so the test waits until an intent is queued.
    TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    ActivityController<TMTicketsActivity> tickets = open(TMTicketsActivity.class, nextStarted());
    Activity screen = tickets.get();
    // No location is chosen yet, so the screen shows the no-location prompt.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.no_location).getVisibility());
    screen.findViewById(R.id.no_location).performClick();
    Activity picker = TestBackend.follow(nextStarted());
    ((ViewGroup) picker.findViewById(R.id.locations)).getChildAt(0).performClick();
    // Choosing a location closes the picker.
    assertTrue(picker.isFinishing());
    // Pausing and resuming stands in for returning from the picker, so the screen picks up the
    // chosen location and lists tickets.
    tickets.pause().resume();
    RecyclerView rows = screen.findViewById(R.id.list);
    TestBackend.await(() -> rows.getAdapter() != null);
    rows.measure(0, 0);
    rows.layout(0, 0, 1000, 2000);
    return tickets;
  }

  /** Searches the tickets screen and opens the one ticket found. */
  private static TMTicketActivity openTicket(String query) {
    Activity tickets = openTickets().get();
    ((EditText) tickets.findViewById(R.id.search)).setText(query);
    RecyclerView rows = tickets.findViewById(R.id.list);
    // The query must match exactly one ticket, since only the first row is opened.
    assertEquals(1, rows.getAdapter().getItemCount());
    rows.measure(0, 0);
    rows.layout(0, 0, 1000, 2000);
    rows.getChildAt(0).performClick();
    return TestBackend.follow(nextStarted());
  }

  @Test
  public void checkInGuestsWithinTheCapsLogsThemAndOpensTheBadge() throws Exception {
    TMTicketActivity ticket = openTicket("ann");
    assertEquals("Ann Lee", text(ticket, R.id.name));
    ticket.findViewById(R.id.check_in).performClick();
    assertEquals(View.VISIBLE, ticket.findViewById(R.id.adults_children_adder).getVisibility());
    // Three taps leave the adult count at 2, so the adder stops at this ticket's cap.
    for (int i = 0; i < 3; i++) ticket.findViewById(R.id.plus_adults).performClick();
    ticket.findViewById(R.id.plus_kids).performClick();
    assertEquals("2", text(ticket, R.id.plus_adults_count));
    ticket.findViewById(R.id.do_checkin).performClick();
    // Check-in opens a viewer for the badge as a PDF.
    Intent viewer = nextStarted();
    assertEquals("application/pdf", viewer.getType());
    TestBackend.await(() -> TestBackend.server.find("tm_ticket_logs", "1") != null);
    JSONObject log = TestBackend.server.find("tm_ticket_logs", "1");
    assertEquals("t1", log.getString("ticket_id"));
    assertEquals(2, log.getInt("adults"));
    assertEquals(1, log.getInt("kids"));
    // The log records the location chosen in openTickets.
    assertEquals("loc-main", log.getString("location_id"));
  }

  @Test
  public void organisationThatFailsToDownloadKeepsItsGetButton() {
    // Index 2 is the third organisation, whose download fails.
    Button get = organisations().getChildAt(2).findViewById(R.id.get);
    get.performClick();
    TestBackend.await(() -> get.getVisibility() == View.VISIBLE);
    assertTrue(get.isEnabled());
    // A failed download starts no screen.
    assertNull(nextStarted());
  }

  @Test
  public void searchFindsAnAttendeeAndOpensTheTicket() {
    Activity tickets = openTickets().get();
    EditText search = tickets.findViewById(R.id.search);
    RecyclerView rows = tickets.findViewById(R.id.list);
    search.setText("zzz");
    assertEquals(0, rows.getAdapter().getItemCount());
    assertEquals(View.VISIBLE, tickets.findViewById(R.id.empty).getVisibility());
    // "alt-9" finds the ticket though it is not the attendee's name, so search covers more than
    // names.
    search.setText("alt-9");
    assertEquals(1, rows.getAdapter().getItemCount());
    rows.measure(0, 0);
    rows.layout(0, 0, 1000, 2000);
    rows.getChildAt(0).performClick();
    Activity ticket = TestBackend.follow(nextStarted());
    assertEquals("Ann Lee", text(ticket, R.id.name));
    assertEquals("VIP", text(ticket, R.id.ticket_type));
  }

  @Test
  public void checkInsOverTheCapsAreRefused() throws Exception {
    TMTicketActivity bob = openTicket("bob");
    bob.findViewById(R.id.check_in).performClick();
    bob.findViewById(R.id.plus_adults).performClick();
    // The adult count stays 0, so this ticket's adult cap is already reached.
    assertEquals("0", text(bob, R.id.plus_adults_count));
    bob.findViewById(R.id.do_checkin).performClick();
    // Checking in with no guests added is refused with this toast.
    assertEquals("Please enter the number of guests to checkin", ShadowToast.getTextOfLatestToast());
    bob.findViewById(R.id.plus_kids).performClick();
    bob.findViewById(R.id.plus_kids).performClick();
    String shown = text(bob, R.id.checked_in_count);
    bob.findViewById(R.id.do_checkin).performClick();
    assertEquals("Check-in refused: guest cap reached", ShadowToast.getTextOfLatestToast());
    assertEquals(shown, text(bob, R.id.checked_in_count)); // no log added on the screen
    assertNull(nextStarted()); // no badge
    assertFalse(new java.io.File(bob.getFilesDir(), "documents/badge.pdf").exists());
    // The backend still holds its two existing logs, so the refused check-in sent none.
    assertEquals(2, TestBackend.server.store().getJSONArray("tm_ticket_logs").length());
  }

  @Test
  public void fullTicketOffersReprintOnly() {
    TMTicketActivity dan = openTicket("dan");
    assertEquals("The Guest has checked in the maximum number of guests possible", text(dan, R.id.message));
    // A full ticket hides check-in and leaves reprint, which still opens the PDF viewer.
    assertEquals(View.GONE, dan.findViewById(R.id.check_in).getVisibility());
    dan.findViewById(R.id.reprint).performClick();
    assertEquals("application/pdf", nextStarted().getType());
  }

  @Test
  public void editedTicketComesBackToTheTicketScreen() {
    TMTicketActivity ann = openTicket("ann");
    ann.findViewById(R.id.edit).performClick();
    // Edit is started for a result, so its intent is taken from the ticket screen's shadow.
    Intent editing = shadowOf(ann).getNextStartedActivityForResult().intent;
    Activity edit = TestBackend.follow(editing);
    RecyclerView fields = edit.findViewById(R.id.fields);
    fields.measure(0, 0);
    fields.layout(0, 0, 1000, 2000);
    ((EditText) fields.getChildAt(0).findViewById(R.id.value)).setText("Anna");
    edit.findViewById(R.id.save).performClick();
    TestBackend.await(edit::isFinishing);
    assertEquals("Anna", TestBackend.server.find("tm_tickets", "t1").optString("first_name"));
    // Delivering the edit screen's result refreshes the shown name to "Anna Lee".
    shadowOf(ann).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    assertEquals("Anna Lee", text(ann, R.id.name));
  }

  @Test
  public void settingsShowLocationAndPrinterOpenAnalyticsReloadAndLeave() {
    ActivityController<TMTicketsActivity> tickets = openTickets();
    tickets.get().findViewById(R.id.settings).performClick();
    Intent opening = shadowOf(tickets.get()).getNextStartedActivityForResult().intent;
    TMSettingsActivity settings = TestBackend.follow(opening);
    assertEquals("Main entrance", text(settings, R.id.location_selection));
    assertEquals("None", text(settings, R.id.printer_selection));
    // Marks the printer as connected for the settings screen's level, after which the printer
    // label changes.
    PrintComponent.setConnected(settings, settings.getLevel(), true);
    assertEquals("QL720 NW - USB", text(settings, R.id.printer_selection));
    settings.findViewById(R.id.analytics_card).performClick();
    TextView summary = TestBackend.follow(nextStarted()).findViewById(R.id.summary);
    // The summary's total is adults plus kids: 3 + 2 = 5.
    TestBackend.await(() -> summary.getText().toString().contains("Guests checked in: 5 (3 adults, 2 kids)"));
    settings.findViewById(R.id.reload_configuration_card).performClick();
    TestBackend.await(() -> "Loaded successfully".equals(ShadowToast.getTextOfLatestToast()));
    settings.findViewById(R.id.exit_card).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    TestBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    assertFalse(settings.isFinishing());
    settings.findViewById(R.id.exit_card).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestBackend.await(settings::isFinishing);
    // The settings result is forwarded to the tickets screen, which finishes on it.
    shadowOf(tickets.get()).receiveResult(opening, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    assertTrue(tickets.get().isFinishing());
    // Exiting also clears the organisations stored on the device.
    assertTrue(new SubOrganisationsService(settings, "app", settings.getLevel()).getLocalOrganisations().isEmpty());
  }
}
