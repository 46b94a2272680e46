/*
 * Robolectric tests of the bottom-navigation home screen and of the feature modals it opens.
 * Several tests first edit the "features" array or the theme in the backend store, then launch,
 * because a launch reads the store as it is then. twoTabs and tabCount let them predict how many
 * pages and tabs the launch builds. The modal tests launch home first, then build
 * FeatureModalActivity or FeatureItemModalActivity directly from an app-level intent. Most checks
 * go through views found by id, after an await, settle or looper idle where the work is
 * asynchronous.
 */
package io.aida.plato.activities.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.polls.PollsFragment;
import io.aida.plato.app.R;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The home screen's pages and tabs, the level change and the feature modals. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

  @Rule public final TestBackend backend = new TestBackend();

  /** The seeded tab features, plus a second copy of the first one (with a badge) as another tab. */
  private JSONArray twoTabs() throws Exception {
    // The array is the store's own, edited in place, so the extra tab only appears on launches
    // after this call.
    JSONArray features = TestBackend.server.store().getJSONArray("features");
    // The copy goes through a string round trip, so its changes leave the seeded feature
    // untouched. Position 999 places it after the seeded tabs, which the tap test relies on when
    // it expects "Second" in the last slot, and the badge gives that tab a visible count.
    JSONObject copy = new JSONObject(features.getJSONObject(0).toString()).put("id", "second").put("title", "Second")
        .put("position", 999).put("badge", 2);
    features.put(copy);
    return features;
  }

  private static int tabCount(JSONArray features) {
    int tabs = 0;
    // A feature with no "tab" key counts as a tab; only an explicit false leaves it out. For
    // example, [{tab:false}, {}, {tab:true}] gives 2.
    for (int i = 0; i < features.length(); i++) if (features.optJSONObject(i).optBoolean("tab", true)) tabs++;
    return tabs;
  }

  @Test
  public void homeShowsOnePagePerTabAndSwipes() throws Exception {
    JSONArray features = twoTabs();
    Activity home = TestBackend.launch();
    ViewPager pager = home.findViewById(R.id.pager);
    // The pager holds one page per tab feature, including the added copy.
    assertEquals(tabCount(features), pager.getAdapter().getCount());
    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
    assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
  }

  @Test
  public void tappingATabSwitchesThePageAndMarksIt() throws Exception {
    JSONArray features = twoTabs();
    Activity home = TestBackend.launch();
    RecyclerView bar = home.findViewById(R.id.bottom_view);
    assertEquals(View.VISIBLE, bar.getVisibility());
    int last = tabCount(features) - 1;
    View lastTab = bar.getLayoutManager().findViewByPosition(last);
    assertEquals("Second", ((TextView) lastTab.findViewById(R.id.text)).getText().toString());
    assertEquals(View.VISIBLE, lastTab.findViewById(R.id.badge).getVisibility());
    lastTab.performClick();
    // Runs whatever the click posted to the main looper, so the page switch has happened before
    // the pager is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(last, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
  }

  /** The centre colour of a tab's icon: the accent colour on the selected tab, grey on the others. */
  private static int iconColour(RecyclerView bar, int position) {
    // Samples the centre pixel of the drawn icon bitmap; the cast assumes the icon drawable is a
    // BitmapDrawable.
    ImageView icon = bar.getLayoutManager().findViewByPosition(position).findViewById(R.id.icon);
    Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  /**
   * Native graphics make the icon bitmaps hold real pixels, so colours can be compared.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void swipingMarksTheTabOfThePage() {
    Activity home = TestBackend.launch();
    RecyclerView bar = home.findViewById(R.id.bottom_view);
    // Tab 0 is selected at start, so its colour serves as the selected colour for the comparisons
    // below.
    int selected = iconColour(bar, 0);
    ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
    // Lays the screen out again, so the bar redraws its icons for the new page before they are
    // sampled.
    Screens.layout(home);
    assertEquals(selected, iconColour(bar, 1));
    assertNotEquals(selected, iconColour(bar, 0));
  }

  @Test
  public void aPageBuiltAgainShowsItsList() {
    Activity home = TestBackend.launch();
    PollsFragment polls = Screens.page(home, "polls");
    TestBackend.await(() -> polls.getAdapter() != null);
    View before = polls.requireView();
    ViewPager pager = home.findViewById(R.id.pager);
    pager.setCurrentItem(pager.getCurrentItem() + 2, false); // the pager drops the Polls page's view
    // The same fragment instance comes back but gets a new view, which must be filled with the
    // poll list again.
    Screens.page(home, "polls");
    assertNotSame(before, polls.requireView());
    RecyclerView list = polls.requireView().findViewById(R.id.list);
    assertEquals("Which lunch do you prefer?", ((TextView) list.getChildAt(0).findViewById(R.id.question)).getText().toString());
  }

  @Test
  public void oneTabHidesTheBar() throws Exception {
    JSONArray features = TestBackend.server.store().getJSONArray("features");
    while (tabCount(features) > 1) features.remove(features.length() - 1);
    Activity home = TestBackend.launch();
    assertEquals(View.GONE, home.findViewById(R.id.bottom_view).getVisibility());
  }

  @Test
  public void levelChangeRebuildsTheTabs() throws Exception {
    // The first launch loads the config before a second home screen is built directly below.
    TestBackend.launch();
    Intent level = new IntentBuilder(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class))
        .withLevel(Level.app()).build();
    // Kept as a controller so that a new intent can be delivered to this same activity later.
    ActivityController<BottomNavigationActivity> home = Robolectric.buildActivity(BottomNavigationActivity.class, level).setup();
    int before = ((ViewPager) home.get().findViewById(R.id.pager)).getAdapter().getCount();
    View decor = home.get().getWindow().getDecorView();
    // The seeded navigation colour gives dark icons, so the light-navigation flag starts set.
    assertEquals(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    twoTabs();
    TestBackend.server.store().getJSONObject("config").getJSONObject("theme").put("navigation", "#202020");
    // Launching again reloads the store with the added tab and the dark navigation colour.
    // newIntent then hands the same level to the existing screen, which has to rebuild its pages,
    // return to page 0 and reapply the theme.
    TestBackend.launch();
    home.newIntent(level);
    ViewPager pager = home.get().findViewById(R.id.pager);
    assertEquals(before + 1, pager.getAdapter().getCount());
    assertEquals(0, pager.getCurrentItem());
    // the dark bar of the new theme gets light icons
    assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
  }

  private Activity modal(Class<? extends Activity> type, String... extras) {
    Intent intent = new IntentBuilder(new Intent(RuntimeEnvironment.getApplication(), type)).withLevel(Level.app()).build();
    // Extras are read as key, value pairs, so ("feature_id", "profile") adds one extra; an odd
    // count throws ArrayIndexOutOfBoundsException on the last key.
    for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  @Test
  public void featureModalShowsTheFeatureAndCloses() throws Exception {
    TestBackend.launch();
    JSONObject feature = TestBackend.server.store().getJSONArray("features").getJSONObject(0);
    Activity modal = modal(FeatureModalActivity.class, "feature_id", feature.getString("id"));
    assertNotNull(modal.findViewById(R.id.fragment_container));
    assertTrue(((android.view.ViewGroup) modal.findViewById(R.id.fragment_container)).getChildCount() > 0);
    // The first seeded feature hosts its fragment but offers no action, so the button is invisible
    // rather than gone.
    assertEquals(View.INVISIBLE, modal.findViewById(R.id.action).getVisibility());
    modal.findViewById(R.id.close).performClick();
    assertTrue(modal.isFinishing());
  }

  private static String savedName() {
    // Reads the name the server holds, not the locally cached user.
    return TestBackend.server.find("users", "tl-ben").optString("name");
  }

  @Test
  public void featureModalActionRunsOnceUntilItEnds() throws Exception {
    // The local user fills the profile form, which is why the name field starts as "Ben Okafor".
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(new JSONObject().put("id", "tl-ben").put("name", "Ben Okafor")));
    TestBackend.launch();
    Activity modal = modal(FeatureModalActivity.class, "feature_id", "profile"); // the Profile feature
    EditText name = modal.findViewById(R.id.name);
    View action = modal.findViewById(R.id.action);
    assertEquals(View.VISIBLE, action.getVisibility());
    assertEquals("Ben Okafor", name.getText().toString());
    name.setText(" ");
    action.performClick(); // refused before anything is sent; the action is free again
    name.setText("Ben O.");
    action.performClick();
    name.setText("Ignored");
    action.performClick(); // locked while the save runs
    TestBackend.await(() -> "Ben O.".equals(CurrentUser.getUser(modal, Level.app()).getFullName()));
    TestBackend.settle(); // a second save, had one been sent, has ended now
    // The server still holds "Ben O.", so the click made while the save ran sent nothing.
    assertEquals("Ben O.", savedName());
    action.performClick(); // free again once it ended
    TestBackend.await(() -> "Ignored".equals(savedName()));
  }

  @Test
  public void unknownFeatureClosesTheModals() {
    TestBackend.launch();
    // A screen that finishes in onCreate is not resumed (Android skips it); Robolectric's setup would.
    for (Class<? extends Activity> type : java.util.Arrays.asList(FeatureModalActivity.class, FeatureItemModalActivity.class)) {
      Intent intent = new IntentBuilder(new Intent(RuntimeEnvironment.getApplication(), type)).withLevel(Level.app())
          .put("feature_id", "nope").put("item_id", "1").build();
      // Only create runs, per the note above, and the unknown feature must make each screen finish
      // there.
      assertTrue(Robolectric.buildActivity(type, intent).create().get().isFinishing());
    }
  }

  @Test
  public void hiddenToolbarModeShowsTheFloatingClose() throws Exception {
    TestBackend.launch();
    JSONObject feature = TestBackend.server.store().getJSONArray("features").getJSONObject(0);
    Intent intent = new IntentBuilder(new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class))
        .withLevel(Level.app()).put("feature_id", feature.getString("id")).build();
    // Set straight on the intent as a boolean extra.
    intent.putExtra("hide_toolbar", true);
    Activity modal = Robolectric.buildActivity(FeatureModalActivity.class, intent).setup().get();
    assertEquals(View.GONE, modal.findViewById(R.id.toolbar).getVisibility());
    // With the toolbar gone, the floating close container is the way out and finishes the screen.
    modal.findViewById(R.id.close_no_toolbar_container).performClick();
    assertTrue(modal.isFinishing());
  }
}
