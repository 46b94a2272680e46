/*
 * Robolectric tests that start the app through the TestBackend rule and check the home screen.
 * They cover the start landing on BottomNavigationActivity with the seeded config, the ad banner
 * opening its link, and the rating prompt. The prompt test reports each choice to the backend's
 * event log, and the prompt stays hidden on a later launch. Each test launches its own home screen
 * and reads results back from the server's store.
 */
package io.aida.plato.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import io.aida.plato.TestBackend;
import io.aida.plato.app.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  @Rule public final TestBackend backend = new TestBackend();

  @Test
  public void startLoadsTheConfigAndOpensTheHomeScreen() {
    Activity home = TestBackend.launch();
    assertTrue(home instanceof BottomNavigationActivity);
    assertEquals("Demo Event", ((BottomNavigationActivity) home).appConfig.getAppName());
  }

  @Test
  public void adBannerShowsAndOpensItsUrl() {
    Activity home = TestBackend.launch();
    View banner = home.findViewById(R.id.ad_banner);
    assertEquals(View.VISIBLE, banner.getVisibility());
    banner.performClick();
    Intent opened = shadowOf(home).getNextStartedActivity();
    assertEquals("http://demo.example/sponsor", opened.getDataString());
  }

  @Test
  public void ratingPromptStoresAndReportsEachChoice() throws Exception {
    Activity home = TestBackend.launch();
    assertEquals(View.VISIBLE, home.findViewById(R.id.rating_prompt).getVisibility());
    // The positive answer reveals the rate step, and the middle button picks "later", so two
    // choices are logged in all.
    home.findViewById(R.id.positive_enjoying).performClick();
    assertEquals(View.VISIBLE, home.findViewById(R.id.rate).getVisibility());
    home.findViewById(R.id.middle_rate).performClick();
    assertEquals(View.GONE, home.findViewById(R.id.rating_prompt).getVisibility());
    // The logs reach the server asynchronously, so wait until both entries are stored before
    // reading them.
    TestBackend.await(() -> TestBackend.server.store().optJSONArray("event_logs") != null
        && TestBackend.server.store().optJSONArray("event_logs").length() == 2);
    String logs = TestBackend.server.store().getJSONArray("event_logs").toString();
    assertTrue(logs.contains("POSITIVE ENJOYING") && logs.contains("LATER RATE"));
    // A fresh launch reads the stored choice, so the prompt must not come back.
    Activity again = TestBackend.launch();
    assertEquals(View.GONE, again.findViewById(R.id.rating_prompt).getVisibility());
  }
}
