/*
 * Robolectric tests of polls: the list on the home page, the poll screen opened through
 * PollNavigator or a row tap, voting and the results shown. setUp launches home before each test,
 * and open follows the navigator's intent. open then waits until the question text is filled,
 * because the poll loads asynchronously. Results are read as the formatted text of the
 * poll_results children. The seeded "lunch" poll is open for voting and "venue" is closed.
 */
package io.aida.plato.activities.polls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.components.fragments.PollNavigator;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollTest {
  private Activity home;

  @Rule public final TestBackend backend = new TestBackend();

  @Before
  public void setUp() {
    home = TestBackend.launch();
  }

  private Activity open(String pollId) {
    Activity poll = TestBackend.follow(PollNavigator.Companion.createIntent(home, Level.app(), "polls", pollId));
    // An empty question means the poll has not loaded yet.
    TestBackend.await(() -> ((TextView) poll.findViewById(R.id.poll_question)).length() > 0);
    return poll;
  }

  private static String line(Activity poll, int i) {
    // The i-th child of the results layout is the text line for the i-th option.
    return ((TextView) ((LinearLayout) poll.findViewById(R.id.poll_results)).getChildAt(i)).getText().toString();
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void pollsListShowsFirstOptionsResultsAndLabelsAndATapOpensThePoll() {
    PollsFragment page = Screens.page(home, "polls");
    // Waits until both seeded polls are in the adapter before settling.
    TestBackend.await(() -> page.getAdapter() != null && page.getAdapter().getItemCount() == 2);
    TestBackend.settle(); // the start's other calls are answered first, so no late answer changes the list while it is read
    Screens.layout(home);
    RecyclerView list = page.requireView().findViewById(R.id.list);
    View lunch = list.getChildAt(0); // newest first
    assertEquals("Which lunch do you prefer?", text(lunch, R.id.question));
    // The row's second option slot holds "Salad".
    assertEquals("Salad", text(lunch, R.id.option_text2));
    assertEquals(View.VISIBLE, lunch.findViewById(R.id.more).getVisibility());
    // An open poll the user has not voted on hides its percentages; the closed venue poll below
    // shows them.
    assertEquals(View.GONE, lunch.findViewById(R.id.percentage_text1).getVisibility());
    View venue = list.getChildAt(1);
    assertEquals("Closed", text(venue, R.id.status));
    // 66.7% is two thirds rounded to one decimal, the same share the poll screen shows for "Yes".
    assertEquals("66.7%", text(venue, R.id.percentage_text1));
    assertEquals(View.VISIBLE, venue.findViewById(R.id.percentage_text1).getVisibility());

    Screens.tapRow(home, list, "Which lunch");
    Activity poll = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    TestBackend.await(() -> ((TextView) poll.findViewById(R.id.poll_question)).length() > 0);
    ((LinearLayout) poll.findViewById(R.id.poll_options)).getChildAt(0).performClick();
    TestBackend.await(() -> poll.findViewById(R.id.poll_results).getVisibility() == View.VISIBLE);
    page.onEnter(); // back on the home page
    TestBackend.await(() -> "Answered".equals(text(list.getChildAt(0), R.id.status)));
    Screens.layout(home);
    // After the vote the lunch row reveals its percentages too.
    assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.percentage_text1).getVisibility());
  }

  @Test
  public void voteIsStoredOnceAndThePercentagesFollowTheVotes() throws Exception {
    Activity poll = open("lunch");
    LinearLayout options = poll.findViewById(R.id.poll_options);
    assertEquals(3, options.getChildCount());
    assertEquals(View.GONE, poll.findViewById(R.id.poll_results).getVisibility());
    options.getChildAt(1).performClick(); // Salad
    TestBackend.await(() -> poll.findViewById(R.id.poll_results).getVisibility() == View.VISIBLE);
    // After the Salad vote the two options share the votes equally, so each shows 50.0%.
    assertEquals("Pasta: 50.0%", line(poll, 0));
    // The tick marks the option this user chose.
    assertEquals("Salad: 50.0% ✓", line(poll, 1));
    // Options are removed once the vote is stored.
    assertEquals(0, options.getChildCount());
    // Counts vote rows across both polls; a second stored vote for this one click would make six.
    assertEquals(5, TestBackend.server.store().getJSONArray("poll_votes").length());

    Activity again = open("lunch"); // the vote is remembered: results, no options
    assertEquals("Answered", ((TextView) again.findViewById(R.id.poll_status)).getText().toString());
    assertEquals(0, ((LinearLayout) again.findViewById(R.id.poll_options)).getChildCount());
  }

  @Test
  public void closedPollShowsItsResultsWithoutVoting() {
    Activity poll = open("venue");
    assertEquals("Closed", ((TextView) poll.findViewById(R.id.poll_status)).getText().toString());
    // A closed poll offers no options, only its results.
    assertEquals(0, ((LinearLayout) poll.findViewById(R.id.poll_options)).getChildCount());
    assertEquals("Yes: 66.7%", line(poll, 0));
    assertEquals("No: 33.3%", line(poll, 1));
  }
}
