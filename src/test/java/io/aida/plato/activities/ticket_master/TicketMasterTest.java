package io.aida.plato.activities.ticket_master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.TestBackend;
import io.aida.plato.app.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketMasterTest {

  @Before
  public void setUp() {
    TestBackend.start();
  }

  @After
  public void tearDown() {
    TestBackend.stop();
  }

  /** The ticket-master page of the home screen, its organisations loaded. */
  private static RecyclerView organisations() {
    FragmentActivity home = (FragmentActivity) TestBackend.launch();
    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
      if (f instanceof TicketMasterFragment) {
        RecyclerView list = f.requireView().findViewById(R.id.list);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
      }
    }
    throw new AssertionError("no ticket-master page");
  }

  private static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void getDownloadsAnOrganisationAndOpensItsTicketsOnceALocationIsChosen() {
    RecyclerView list = organisations();
    View gala = list.getChildAt(0);
    assertEquals("Gala Dinner", ((TextView) gala.findViewById(R.id.name)).getText().toString());
    gala.findViewById(R.id.get).performClick();
    TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    ActivityController<TMTicketsActivity> tickets = open(TMTicketsActivity.class, nextStarted());
    Activity screen = tickets.get();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.no_location).getVisibility());
    screen.findViewById(R.id.no_location).performClick();
    Activity picker = TestBackend.follow(nextStarted());
    ((android.view.ViewGroup) picker.findViewById(R.id.locations)).getChildAt(0).performClick();
    assertTrue(picker.isFinishing());
    tickets.pause().resume();
    RecyclerView rows = screen.findViewById(R.id.list);
    TestBackend.await(() -> rows.getAdapter() != null);
    assertEquals(3, rows.getAdapter().getItemCount());
  }
}
