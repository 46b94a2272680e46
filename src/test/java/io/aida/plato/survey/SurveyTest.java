/*
 * Drives the survey feature through Robolectric against the test backend: each test opens a survey
 * tab on the home activity, follows the started activity to the survey screen, and steps through
 * its question pager as a user would. The helpers share the home and modal fields, so open must
 * run before pick or next, which read the survey screen through modal. Answers are checked in two
 * places: the backend's stored survey_responses after the confirmation dialog's positive button,
 * and the local survey store before any submission. Waits go through TestBackend.await, so loading
 * and downloads settle before each assertion.
 */
package io.aida.plato.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.data.LocalSurveyStore;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
  private Activity home;
  private FragmentActivity modal; // the survey's own screen

  /**
   * Applied as a JUnit rule around every test, so it is in place before setUp launches the home
   * activity.
   */
  @Rule public final TestBackend backend = new TestBackend();

  @Before
  public void setUp() {
    home = TestBackend.launch();
  }

  /** Shows the home's tab of this survey feature and taps its button, which opens the survey's screen. */
  private SurveyFragment open(String featureId) {
    // The tab's button starts a separate activity rather than showing the survey inline, so the
    // started intent is taken from the home's shadow and followed to a live activity.
    Screens.<Fragment>page(home, featureId).requireView().findViewById(R.id.take_survey).performClick();
    modal = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    SurveyFragment survey = (SurveyFragment) modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // Questions can only be looked up once the pager has an adapter, so the test waits for it; the
    // layout pass after it gives the views sizes so later clicks land.
    TestBackend.await(() -> pager(survey).getAdapter() != null);
    Screens.layout(modal);
    return survey;
  }

  private static ViewPager pager(SurveyFragment survey) {
    return survey.requireView().findViewById(R.id.survey_questions_pager);
  }

  /** The question page the survey shows now. */
  private static View page(SurveyFragment survey) {
    // The pager keeps neighbouring pages alive, so several question fragments can exist at once;
    // the one whose "position" argument matches the current item is chosen, one without a view yet
    // is skipped, and no match fails the test.
    int current = pager(survey).getCurrentItem();
    for (Fragment f : survey.getChildFragmentManager().getFragments()) {
      if (f.getArguments().getInt("position") == current && f.getView() != null) return f.getView();
    }
    throw new AssertionError("no page " + current);
  }

  private void pick(SurveyFragment survey, String option) {
    // Taps the row in the current page's options list whose text is option; on a pick-any question
    // each call adds one more choice, as Keynote and Panel do.
    Screens.tapRow(modal, page(survey).findViewById(R.id.options), option);
  }

  private void next(SurveyFragment survey) {
    survey.requireView().findViewById(R.id.next_container).performClick();
    // An always-true condition still goes through await, which lets pending work from the click
    // run before the pager is read.
    TestBackend.await(() -> true);
    Screens.layout(modal);
  }

  private JSONArray responses() {
    // Reads straight from the backend's store, so it shows only what the app has submitted.
    return TestBackend.server.store().optJSONArray("survey_responses");
  }

  private void submit() {
    // The last next on the final question opens a confirmation dialog; its positive button
    // submits, and the wait lasts until the backend holds a response.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestBackend.await(() -> responses().length() > 0);
  }

  @Test
  public void surveyStartsBranchesAndIsSubmitted() throws Exception {
    SurveyFragment survey = open("survey");
    View start = survey.requireView().findViewById(R.id.start_container);
    assertEquals(View.VISIBLE, start.getVisibility());
    assertEquals("Event feedback", ((TextView) survey.requireView().findViewById(R.id.start_title)).getText().toString());
    survey.requireView().findViewById(R.id.start_button).performClick();
    assertEquals(View.GONE, start.getVisibility());

    pick(survey, "Yes");
    next(survey);
    assertEquals(2, pager(survey).getCurrentItem()); // "Yes" jumps over the text question
    // The number counts all three questions even though the second was skipped.
    assertEquals("3 of 3", ((TextView) page(survey).findViewById(R.id.question_number)).getText().toString());
    pick(survey, "Keynote");
    pick(survey, "Panel");
    // On the last question the next button's label turns to Finish.
    assertEquals("Finish", ((TextView) survey.requireView().findViewById(R.id.finish)).getText().toString());
    next(survey);
    submit();

    JSONObject stored = responses().getJSONObject(0);
    assertEquals("feedback", stored.getString("survey_id"));
    assertTrue(stored.getBoolean("is_complete"));
    JSONObject answers = stored.getJSONObject("survey_answers");
    // Answers are keyed by question id and hold option ids, not labels: tapping "Yes" stores
    // "yes".
    assertEquals("yes", answers.getJSONObject("attended").getJSONArray("options").getString(0));
    assertEquals(2, answers.getJSONObject("sessions").getJSONArray("options").length());
    assertEquals(View.VISIBLE, survey.requireView().findViewById(R.id.end_container).getVisibility());
  }

  @Test
  public void mandatoryAnswerIsAskedForAndAnEndingOptionSubmitsEarly() throws Exception {
    SurveyFragment survey = open("survey");
    survey.requireView().findViewById(R.id.start_button).performClick();

    // Next with nothing chosen keeps the pager on the first question and shows a toast.
    next(survey);
    assertEquals("Please answer this question", ShadowToast.getTextOfLatestToast());
    assertEquals(0, pager(survey).getCurrentItem());

    pick(survey, "Not really");
    next(survey);
    assertEquals(1, pager(survey).getCurrentItem());
    next(survey); // the text question is mandatory too
    assertEquals(1, pager(survey).getCurrentItem());
    // Going back to the first question lets its answer be changed to an ending option.
    survey.requireView().findViewById(R.id.previous_container).performClick();
    TestBackend.await(() -> true);
    assertEquals(0, pager(survey).getCurrentItem());

    pick(survey, "I did not attend");
    // Choosing an ending option turns the button to Finish while still on the first question, so
    // the next click goes to submission.
    assertEquals("Finish", ((TextView) survey.requireView().findViewById(R.id.finish)).getText().toString());
    next(survey);
    submit();
    JSONObject answers = responses().getJSONObject(0).getJSONObject("survey_answers");
    assertEquals("absent", answers.getJSONObject("attended").getJSONArray("options").getString(0));
    // The text question that was never reached leaves no entry in the submitted answers.
    assertFalse(answers.has("improve"));
  }

  @Test
  public void questionPageShowsItsAnswerKindsAndSavesAnswers() {
    // Unlike the feedback survey, no start button is clicked before the first question is read.
    SurveyFragment survey = open("checklist");
    View first = page(survey);
    assertEquals("1 of 3", ((TextView) first.findViewById(R.id.question_number)).getText().toString());
    assertEquals("Pick one", ((TextView) first.findViewById(R.id.question_type)).getText().toString());
    pick(survey, "Yes");
    next(survey);
    assertEquals("Pick any", ((TextView) page(survey).findViewById(R.id.question_type)).getText().toString());
    pick(survey, "AI");
    pick(survey, "Web");
    next(survey);
    View text = page(survey);
    assertEquals("Your answer", ((TextView) text.findViewById(R.id.question_type)).getText().toString());
    ((EditText) text.findViewById(R.id.answer_edit)).setText("More coffee");
    next(survey);

    // Answers are read back from the local store for this feature at app level, with no submission
    // dialog confirmed, so each next has saved them already; the option labelled Yes is stored as
    // "got".
    SurveyResponse saved = new LocalSurveyStore(home, "checklist", Level.app()).getResponse("checkin");
    assertEquals("got", saved.getAnswer("badge").getOptions().get(0));
    assertEquals(2, saved.getAnswer("topics").getOptions().size());
    assertEquals("More coffee", saved.getAnswer("note").getText());
  }

  @Test
  public void aSurveyMissingFromTheFeaturesListIsFetchedByIdAndStarts() throws Exception {
    // Moving the survey to another feature takes it out of this feature's list, so the screen has
    // to load it by its id; the title and visible content show that it did.
    TestBackend.server.find("surveys", "feedback").put("feature_id", "elsewhere");
    SurveyFragment survey = open("survey");
    assertEquals("Event feedback", ((TextView) survey.requireView().findViewById(R.id.start_title)).getText().toString());
    assertEquals(View.VISIBLE, survey.requireView().findViewById(R.id.content_container).getVisibility());
  }

  @Test
  public void closingTheSurveyReturnsToTheHome() {
    SurveyFragment survey = open("checklist");
    pick(survey, "Yes");
    next(survey);
    // Three nexts pass the three questions; the third opens the confirmation dialog.
    next(survey);
    next(survey);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Only the survey activity finishes; the home stays open beneath it.
    TestBackend.await(() -> modal.isFinishing());
    assertFalse(home.isFinishing());
  }

  @Test
  public void loadingASurveyFetchesTheAudioItNames() throws Exception {
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    // The end audio is not on the backend: its error answer is not kept, and an earlier part goes.
    TestBackend.server.find("surveys", "feedback").put("end_audio", "media/survey_audio/feedback/goodbye.mp3");
    // The expected local name follows from the backend path:
    // "media/survey_audio/feedback/goodbye.mp3" becomes survey_audio_feedback_goodbye.mp3 under
    // surveys/app/survey.
    File end = new File(files, "surveys/app/survey/survey_audio_feedback_goodbye.mp3");
    // A leftover partial download is planted first; after open the test expects it removed and no
    // finished file in its place.
    File part = new File(end.getPath() + ".part");
    part.getParentFile().mkdirs();
    assertTrue(part.createNewFile());
    SurveyFragment survey = open("survey");
    TestBackend.await(() -> !part.exists());
    assertFalse(end.exists());
    // Audio named by a question is stored under features/ rather than surveys/.
    TestBackend.await(() -> new File(files, "features/app/survey/sessions.mp3").exists());
    LinearLayout startPlayer = survey.requireView().findViewById(R.id.start_audio_player_container);
    TestBackend.await(() -> startPlayer.getChildCount() == 1); // the start screen's play button
    // The welcome audio, which the backend does have, arrives with content.
    assertTrue(new File(files, "surveys/app/survey/survey_audio_feedback_welcome.mp3").length() > 0);
  }
}
