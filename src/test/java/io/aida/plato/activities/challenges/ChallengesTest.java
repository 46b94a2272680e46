/*
 * Drives the challenge flow under Robolectric against the TestBackend rule. Each test first seeds
 * completed task_progress records with done. It then walks from the home screen's challenges tab
 * into the "Expo Hunt" task chain, opens one card and presses start to reach the screen for that
 * task's type. The QR, photo, GPS, puzzle and quiz tests act on that screen. They check the
 * backend store directly and the progress read back through ChallengePresenter. The tall
 * w400dp-h2000dp qualifier gives the lists room to lay out every card, so rows can be reached with
 * getChildAt by position.
 */
package io.aida.plato.activities.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.TestBackend;
import io.aida.plato.app.R;
import io.aida.plato.components.fragments.ViewPagerAdapter;
import io.aida.plato.data.ChallengePresenter;
import io.aida.plato.models.TaskProgress;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChallengesTest {
  /**
   * Application context shared by done, progress and locate: it supplies the device id, the
   * presenter's context and the location service.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  /**
   * The rule exposes the backend whose store the tests seed and inspect; the tests read it through
   * the static TestBackend.server.
   */
  @Rule public final TestBackend backend = new TestBackend();

  /** The backend holds these tasks of "Expo Hunt" as done by this device's user. */
  private void done(String... taskIds) throws Exception {
    // Each id becomes one completed task_progress record under challenge "c1", worth 5 points and
    // owned by this device. Across these tests, n completed tasks leave card n as the next
    // unlocked one, e.g. done("t1") makes the card at position 1 tappable.
    for (String id : taskIds) {
      // Direct store writes take the store's own lock, as the other direct edits in these tests
      // do.
      synchronized (TestBackend.server.store()) {
        TestBackend.server.create("task_progress", new JSONObject().put("task_id", id).put("challenge_id", "c1")
            .put("completed", true).put("points", 5), CurrentUser.getDeviceId(app));
      }
    }
  }

  /** From the start: the challenges tab, "Expo Hunt", its task chain. */
  private RecyclerView taskChain() {
    Activity home = TestBackend.launch();
    ChallengesFragment page = io.aida.plato.Screens.page(home, "challenges");
    RecyclerView challenges = page.requireView().findViewById(R.id.list);
    // Forces a layout pass on every poll, because the list only creates its child views when laid
    // out; the wait ends once both challenge rows exist.
    TestBackend.await(() -> {
      io.aida.plato.Screens.layout(home);
      return challenges.getChildCount() == 2;
    });
    // Row 0 is "Expo Hunt", the challenge whose tasks carry challenge_id "c1".
    challenges.getChildAt(0).performClick();
    // follow turns the intent the click started into a running activity, here the challenge's task
    // chain.
    Activity modal = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    RecyclerView tasks = modal.findViewById(R.id.list);
    // Five cards, one per task: the card at position p is task t(p+1), so openTask(3) opens t4.
    TestBackend.await(() -> tasks.getChildCount() == 5);
    return tasks;
  }

  /** Taps a card of the chain and opens the task screen it starts. */
  private ActivityController<ChallengeTaskModalActivity> openTask(int position) {
    // The card's context is the chain activity, so its shadow holds the intent the tap started.
    RecyclerView tasks = taskChain();
    tasks.getChildAt(position).performClick();
    Intent intent = shadowOf((Activity) tasks.getContext()).getNextStartedActivity();
    // Built through a controller rather than follow, so tests can later pause and resume it to
    // make the screen reload its progress; setup runs the lifecycle up to resumed.
    return Robolectric.buildActivity(ChallengeTaskModalActivity.class, intent).setup();
  }

  /** Presses the task screen's start button and opens the screen for the task's type. */
  private <T extends Activity> T start(Activity taskScreen) {
    // Whatever activity the start button launched is returned as T unchecked; a caller that names
    // the wrong type fails with a ClassCastException.
    taskScreen.findViewById(R.id.start).performClick();
    return TestBackend.follow(shadowOf(taskScreen).getNextStartedActivity());
  }

  /** The animators of the view that run on the main thread. */
  private static int animators(View view) {
    // Reads the framework AnimationHandler's callback list by reflection, since there is no public
    // way to list running animators. Entries left null by removed callbacks fail instanceof and
    // are skipped.
    List<?> callbacks = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(AnimationHandler.class, "getInstance"), "mAnimationCallbacks");
    int n = 0;
    for (Object c : callbacks) if (c instanceof ObjectAnimator && ((ObjectAnimator) c).getTarget() == view) n++;
    return n;
  }

  /**
   * A new presenter each call, so every read reflects what is stored now; "c1" matches the
   * challenge_id done writes.
   */
  private TaskProgress progress(String taskId) {
    return new ChallengePresenter(app, "challenges", "c1", Level.app()).getTaskProgress(taskId);
  }

  @Test
  public void taskChainShowsCompletedUnlockedAndLockedCardsAndOpensATask() throws Exception {
    done("t1");
    RecyclerView tasks = taskChain();
    View completed = tasks.getChildAt(0), unlocked = tasks.getChildAt(1), locked = tasks.getChildAt(2);
    assertEquals("5 points", ((TextView) completed.findViewById(R.id.points)).getText().toString());
    assertEquals(View.VISIBLE, completed.findViewById(R.id.status_image).getVisibility());
    assertEquals("Find the booth", ((TextView) unlocked.findViewById(R.id.task_title)).getText().toString());
    assertEquals(View.VISIBLE, unlocked.findViewById(R.id.profile_image).getVisibility());
    // A locked card keeps its title hidden as an empty string.
    assertEquals("", ((TextView) locked.findViewById(R.id.task_title)).getText().toString());

    locked.performClick();
    // Tapping a locked card must start nothing, so the next started intent is null.
    assertNull(shadowOf((Activity) tasks.getContext()).getNextStartedActivity());
    unlocked.performClick();
    Activity task = TestBackend.follow(shadowOf((Activity) tasks.getContext()).getNextStartedActivity());
    // The title is looked up inside the task screen's fragment container, not anywhere in the
    // activity.
    assertEquals("Find the booth", ((TextView) task.findViewById(R.id.fragment_container).findViewById(R.id.title)).getText().toString());
    assertEquals("Scan the code", ((TextView) task.findViewById(R.id.start)).getText().toString());

    // Bound again, the unlocked card's avatar pulses once; bound to a locked task, not at all.
    RecyclerView.ViewHolder holder = tasks.getChildViewHolder(unlocked);
    View avatar = unlocked.findViewById(R.id.profile_image);
    // Binding the same position twice must not stack a second pulse on the avatar.
    tasks.getAdapter().bindViewHolder(holder, 1);
    tasks.getAdapter().bindViewHolder(holder, 1);
    assertEquals(1, animators(avatar));
    // Rebinding the holder to locked position 2 has to cancel the pulse left from position 1, not
    // only skip starting a new one.
    tasks.getAdapter().bindViewHolder(holder, 2);
    assertEquals(0, animators(avatar));
  }

  @Test
  public void qrTaskRejectsAWrongCodeAndCompletesWithTheTasksCode() throws Exception {
    done("t1");
    ActivityController<ChallengeTaskModalActivity> taskScreen = openTask(1);
    Activity qr = start(taskScreen.get());
    // A wrong code only shows a toast and leaves t2 incomplete.
    Intent scan = scan(qr, "BOOTH-99");
    TestBackend.await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(progress("t2").isCompleted());

    // The second result is delivered to the same scan request that scan returned.
    shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BOOTH-12"));
    TestBackend.await(qr::isFinishing);
    // Pausing and resuming the task screen makes it reload t2's progress, which now shows the
    // completed state and hides the start button.
    taskScreen.pause().resume();
    assertEquals(View.VISIBLE, taskScreen.get().findViewById(R.id.completed_image).getVisibility());
    assertEquals(View.GONE, taskScreen.get().findViewById(R.id.start).getVisibility());
    assertEquals("15 points", ((TextView) taskScreen.get().findViewById(R.id.points)).getText().toString());
  }

  private Intent scan(Activity qr, String code) {
    // The action button must start the scanner for a result. Its intent action is checked, and its
    // result carries the code in the SCAN_RESULT extra.
    qr.findViewById(R.id.task_action).performClick();
    Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    // Returned so a caller can answer the same request again with another code.
    return scan;
  }

  @Test
  public void photoTaskUploadsTheCameraPhotoAndShowsItToPrint() throws Exception {
    done("t1", "t2");
    ActivityController<ChallengeTaskModalActivity> taskScreen = openTask(2);
    Activity photo = start(taskScreen.get());
    photo.findViewById(R.id.task_action).performClick();
    Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // An 8 by 8 bitmap passed as the capture result's "data" extra, the thumbnail form of
    // ACTION_IMAGE_CAPTURE.
    Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    TestBackend.await(photo::isFinishing);

    // The upload must name t3 and carry a non-zero byte count, and the photo must also be saved to
    // a local file that t3's progress points to.
    JSONArray uploads = TestBackend.server.store().getJSONArray("photo_uploads");
    assertEquals("t3", uploads.getJSONObject(0).getString("task_id"));
    assertTrue(uploads.getJSONObject(0).getInt("bytes") > 0);
    assertTrue(new java.io.File(progress("t3").getPhotoPath()).exists());
    taskScreen.pause().resume();
    assertEquals(View.VISIBLE, taskScreen.get().findViewById(R.id.user_image_container).getVisibility());
    assertEquals(View.VISIBLE, taskScreen.get().findViewById(R.id.print).getVisibility());
    // No assertion follows, so this only checks that the print tap does not throw.
    taskScreen.get().findViewById(R.id.print).performClick();
  }

  @Test
  public void gpsCheckinOutsideTheRadiusFailsAndInsideCompletes() throws Exception {
    done("t1", "t2", "t3");
    // Granted up front so the check-in proceeds without a permission request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Activity gps = start(openTask(3).get());
    // The check-in reads the last known GPS fix, so the fix must be set before each tap.
    locate(12.9816, 77.5946);
    gps.findViewById(R.id.task_action).performClick();
    // This first point lies 0.0099 degrees of latitude north of the second, about 1.1 km, and the
    // toast reports a distance beyond the task's radius.
    TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You are 1112 m"));
    assertFalse(progress("t4").isCompleted());

    // The second point is close enough to complete t4.
    locate(12.9717, 77.5947);
    gps.findViewById(R.id.task_action).performClick();
    TestBackend.await(gps::isFinishing);
    assertTrue(progress("t4").isCompleted());
  }

  private void locate(double lat, double lng) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    // Sets the fix on the shadow LocationManager, so any later last-known query for the GPS
    // provider returns it.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

  @Test
  public void puzzleSolvedShowsItsResult() throws Exception {
    done("t1", "t2", "t3", "t4");
    ActivityController<ChallengeTaskModalActivity> taskScreen = openTask(4);
    Activity puzzle = start(taskScreen.get());
    ((EditText) puzzle.findViewById(R.id.answer_edit)).setText(" Piano");
    // The typed answer has a leading space and is still accepted as correct.
    puzzle.findViewById(R.id.task_action).performClick();
    TestBackend.await(puzzle::isFinishing);
    taskScreen.pause().resume();
    // Once the puzzle is solved, start opens a screen that reports the result instead of the
    // puzzle.
    Activity result = start(taskScreen.get());
    assertEquals("Solved! Points: 25", ((TextView) result.findViewById(R.id.task_text)).getText().toString());
  }

  @Test
  public void quizRecordsEachPagesAnswersAndTheBackendScoresThem() throws Exception {
    // No done call here: the first task is unlocked from the start.
    Activity quiz = start(openTask(0).get());
    ViewPager pager = quiz.findViewById(R.id.quiz_pager);
    assertEquals(2, pager.getAdapter().getCount());
    // Choosing an option is saved to progress at once, before the quiz is submitted.
    option(pager, 0).performClick();
    assertEquals("o1", progress("t1").getAnswer("q1").getOptionIds().get(0));
    pager.setCurrentItem(1);
    // On page two, option 0 is o3. Tapping option 1 twice selects and then deselects it, so only
    // o3 remains.
    option(pager, 0).performClick();
    option(pager, 1).performClick();
    option(pager, 1).performClick();
    assertEquals(java.util.Arrays.asList("o3"), progress("t1").getAnswer("q2").getOptionIds());

    // Submitting lets the backend score the answers; t1 ends completed with 10 points.
    quiz.findViewById(R.id.task_action).performClick();
    TestBackend.await(quiz::isFinishing);
    assertTrue(progress("t1").isCompleted());
    assertEquals(Integer.valueOf(10), progress("t1").getPoints());
  }

  /** An option row of the pager's current page. */
  private View option(ViewPager pager, int index) {
    // Runs pending main-thread work so the pager has created and attached the page just selected.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // The pager holds neighbouring pages as children in no fixed order, so the current page is
    // found by its question text rather than by child index.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      TextView question = page.findViewById(R.id.question_text);
      String expected = pager.getCurrentItem() == 0 ? "Which hall hosts the keynote?" : "Which of these are sponsors?";
      if (expected.equals(question.getText().toString())) {
        return ((RecyclerView) page.findViewById(R.id.options)).getChildAt(index);
      }
    }
    // Reached when no attached page shows the current question.
    throw new AssertionError("page not shown");
  }
}
