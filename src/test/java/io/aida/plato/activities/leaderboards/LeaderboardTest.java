/*
 * Checks the leaderboard page's ranking, its standing boxes and colours, the highlight on the
 * signed-in user's row, the opening of a profile, and name search. setUp signs in as lb-bo before
 * launching, which gives row 1 its highlight. It then waits for the adapter and lays out home so
 * that list has child views, which text reads by row index. Every change to the search text is
 * followed by another layout before children are counted, since getChildCount counts only views
 * that have been laid out.
 */
package io.aida.plato.activities.leaderboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
  private Activity home;
  private LeaderboardFragment board;
  private RecyclerView list;

  @Rule public final TestBackend backend = new TestBackend();

  @Before
  public void setUp() throws Exception {
    // Stored before launch so the app starts signed in as lb-bo, the row with 30 points.
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(new JSONObject().put("id", "lb-bo").put("name", "Bo Chen")));
    home = TestBackend.launch();
    board = Screens.page(home, "leaderboard");
    // board's adapter is set only after its data arrives, so setUp waits for it before looking up
    // the list.
    TestBackend.await(() -> board.getAdapter() != null);
    list = board.requireView().findViewById(R.id.leaderboard_list);
    Screens.layout(home);
  }

  /**
   * row indexes the list's laid-out children, not adapter positions.
   */
  private String text(int row, int id) {
    return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
  }

  @Test
  public void leaderboardRanksShowsStandingsHighlightsOwnRowAndOpensAProfile() {
    assertEquals(3, list.getChildCount());
    // 80 + 40 points for Ana, 30 for Bo, 5 for Cy: ranks, points and the standings they reach
    assertEquals("Ana Lima", text(0, R.id.name));
    assertEquals("1", text(0, R.id.rank));
    assertEquals("120", text(0, R.id.points));
    assertEquals("Gold", text(0, R.id.standing_title));
    assertEquals("Bronze", text(1, R.id.standing_title));
    // each row's box keeps its own standing's colour
    assertEquals(0xFFFFD700, ((GradientDrawable) list.getChildAt(0).findViewById(R.id.container).getBackground()).getColor().getDefaultColor());
    assertEquals(0xFFCD7F32, ((GradientDrawable) list.getChildAt(1).findViewById(R.id.container).getBackground()).getColor().getDefaultColor());
    // no standing reached: the points-only box shows the points
    assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.points_only_container).getVisibility());
    assertEquals("5", text(2, R.id.points_only));
    // the signed-in user's row is highlighted
    int own = ((ColorDrawable) list.getChildAt(1).getBackground()).getColor();
    assertNotEquals(own, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

    // Tapping a row starts UserModalActivity, and follow creates it so the profile name can be
    // read.
    list.getChildAt(0).performClick();
    Intent opened = shadowOf(home).getNextStartedActivity();
    assertEquals(UserModalActivity.class.getName(), opened.getComponent().getClassName());
    Activity profile = TestBackend.follow(opened);
    assertEquals("Ana Lima", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
  }

  @Test
  public void searchFiltersByNameAndAMissShowsNoRows() {
    EditText search = board.requireView().findViewById(R.id.leaderboard_search);
    // The query is no part of the name it finds, so matching looks at more of each user than the
    // displayed name.
    search.setText("globex");
    Screens.layout(home);
    assertEquals(1, list.getChildCount());
    assertEquals("Bo Chen", text(0, R.id.name));
    search.setText("nobody");
    // A query matching nobody leaves the list with no children.
    Screens.layout(home);
    assertEquals(0, list.getChildCount());
  }
}
