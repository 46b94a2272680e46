/*
 * Opens the "Event basics" assessment from the quiz page and checks that it asks two questions
 * drawn from a pool of three. Opening it a second time must give the same two questions in the
 * same order. askedQuestions launches home, taps the row, follows the modal, waits for its pager
 * adapter and reads each page's question_id argument, and it also records the list row's status in
 * a field.
 */
package io.aida.plato.assessments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {

  @Rule public final TestBackend backend = new TestBackend();

  private String status; // the list row's status before the assessment opened

  private List<String> askedQuestions() {
    Activity home = TestBackend.launch();
    AssessmentListFragment list = Screens.page(home, "quiz");
    TestBackend.await(() -> list.getAdapter() != null);
    RecyclerView rows = list.requireView().findViewById(R.id.list);
    Screens.tapRow(home, rows, "Event basics");
    FragmentActivity modal = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    AssessmentFragment quiz = (AssessmentFragment) modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    TestBackend.await(() -> quiz.getAdapter() != null);
    // Lays out the modal so that the first question fragment has a view whose number label can be
    // read.
    Screens.layout(modal);
    AssessmentPagerAdapter adapter = quiz.getAdapter();
    // Two pages from a pool of three, so the assessment picks a subset rather than asking every
    // question.
    assertEquals(2, adapter.getCount());
    QuestionFragment first = adapter.getFragment(0);
    assertEquals("1 of 2", ((TextView) first.requireView().findViewById(R.id.assessment_question_number)).getText().toString());
    status = ((TextView) rows.getChildAt(0).findViewById(R.id.assessment_status)).getText().toString();
    List<String> asked = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      asked.add(adapter.getItem(i).getArguments().getString("question_id"));
    }
    return asked;
  }

  @Test
  public void assessmentAsksItsPickedQuestionsAndKeepsThePickForAReturningUser() {
    List<String> asked = askedQuestions();
    assertTrue(List.of("venue", "start", "days").containsAll(asked));
    // A second call relaunches everything and must yield an equal list, so the pick is kept for
    // the returning user.
    assertEquals(asked, askedQuestions());
    assertEquals("Started", status);
  }
}
