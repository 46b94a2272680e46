package io.aida.plato.activities.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import io.aida.plato.CurrentUser;
import io.aida.plato.LauncherActivity;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.forum.ForumCommentsModalActivity;
import io.aida.plato.activities.forum.ForumFragment;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.data.DownvoteDataStore;
import io.aida.plato.data.DownvoteRepositoryImpl;
import io.aida.plato.data.UpvoteRepositoryImpl;
import io.aida.plato.models.User;
import io.aida.plato.util.FileUtils;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** New posts, hashtags, comments with votes and the forum (jobs C8-C10, C12). */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

  /**
   * One rule instance is made per test; the helpers reach the backend through the static
   * TestBackend.server field rather than through this field.
   */
  @Rule public final TestBackend backend = new TestBackend();

  @Before
  public void setUp() throws Exception {
    // Assertions on user_id, such as in textPostAppearsInTheFeed and emptyPostIsRefused, expect
    // the id set here; the forum tests call signIn again to switch user.
    signIn("tl-ben", "Ben Okafor");
  }

  /**
   * The user JSON holds only an id and a name, so other user fields such as can_moderate are
   * absent unless a test builds its own user, as forumPostIsVotedEditedAndDeleted does.
   */
  private static void signIn(String id, String name) throws Exception {
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(), new User(new JSONObject().put("id", id).put("name", name)));
  }

  /**
   * Locking the store keeps this read from overlapping the backend's own changes while the app's
   * requests run; forumPostIsVotedEditedAndDeleted waits for this to return null once the post is
   * deleted.
   */
  private static JSONObject stored(String collection, String id) {
    synchronized (TestBackend.server.store()) {
      return TestBackend.server.find(collection, id);
    }
  }

  /** The items of a collection that have the field with the value. */
  private static JSONArray where(String collection, String field, String value) throws Exception {
    // optString gives an empty string for a missing field, so items without the field never match
    // a non-empty value; values are compared as strings, which is why
    // imagePostIsSentAfterTheSquareCrop passes a size through String.valueOf.
    JSONArray out = new JSONArray();
    synchronized (TestBackend.server.store()) {
      JSONArray all = TestBackend.server.collection(collection);
      for (int i = 0; i < all.length(); i++) if (value.equals(all.getJSONObject(i).optString(field))) out.put(all.getJSONObject(i));
    }
    return out;
  }

  /** The list laid out as on a tall screen, once it has an adapter. */
  private static RecyclerView laidOut(RecyclerView list) {
    // Until the adapter is set there are no rows to lay out, so the wait comes first.
    TestBackend.await(() -> list.getAdapter() != null);
    // Explicit measure and layout make the list create its child rows now, so getChildAt finds
    // them; the 6000-pixel height leaves room for all the rows these tests look for.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 6000);
    return list;
  }

  /**
   * The list is laid out again on every call, so rows reflect the adapter's latest data; the first
   * child whose visible text contains the string matches, and a missing row fails the test with
   * the text named.
   */
  private static View row(RecyclerView list, String text) {
    laidOut(list);
    for (int i = 0; i < list.getChildCount(); i++) if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
    throw new AssertionError("no row shows " + text);
  }

  /**
   * Depth-first search over the view tree; only the TextView's own visibility is checked, and an
   * EditText counts too since it is a TextView.
   */
  private static boolean holds(View view, String text) {
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) return true;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The compose screen, opened with the timeline's post button. */
  private static NewPostActivity compose(Activity home) {
    // peek leaves the compose intent queued, so textPostAppearsInTheFeed can later take it with
    // getNextStartedActivityForResult and answer home's request.
    laidOut(home.findViewById(R.id.list));
    home.findViewById(R.id.post_btn).performClick();
    return TestBackend.follow(shadowOf(home).peekNextStartedActivityForResult().intent);
  }

  @Test
  public void textPostAppearsInTheFeed() throws Exception {
    Activity home = TestBackend.launch();
    NewPostActivity compose = compose(home);
    ((EditText) compose.findViewById(R.id.message_text)).setText("Hello from hall C");
    compose.findViewById(R.id.post).performClick();
    // The store is checked straight after the compose screen finishes, so the post record is
    // expected to exist by then.
    TestBackend.await(compose::isFinishing);
    assertEquals("tl-ben", where("timeline_items", "description", "Hello from hall C").getJSONObject(0).getString("user_id"));
    // Home receives RESULT_OK for the compose request it started, as it would when the real
    // compose screen returns, and the test then waits for the list to show the new text.
    shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    TestBackend.await(() -> holds(laidOut(home.findViewById(R.id.list)), "Hello from hall C"));
  }

  /** The file in the folder behind the URI that the app hands to the camera app, which must be its file provider's. */
  private static File output(Intent camera, File folder) {
    // The returned file is the folder plus the URI's last path segment, so this expects the
    // provider to map that segment to a file directly inside the folder.
    Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("content", uri.getScheme());
    // Masking the flags with the write-grant bit and comparing to that bit checks the bit is set,
    // whatever other flags are present.
    assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    return new File(folder, uri.getLastPathSegment());
  }

  /** Taps the timeline's camera button and "Take a photo"; returns the camera intent. */
  private static Intent takePhoto(Activity home) {
    // CAMERA is granted up front so the app's permission check passes and the tap reaches the
    // sheet.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    laidOut(home.findViewById(R.id.list));
    home.findViewById(R.id.camera_btn).performClick();
    Screens.tapSheetRow(home.findViewById(R.id.bottomsheet), "Take a photo");
    // The camera intent stays queued; callers take it with getNextStartedActivityForResult to drop
    // it or to read its request code.
    return shadowOf(home).peekNextStartedActivityForResult().intent;
  }

  /** Posts a 40x30 photo taken with the timeline's camera button, square-cropped, with the text; returns the photo. */
  private static File postPhoto(Activity home, String text) throws Exception {
    Intent camera = takePhoto(home);
    // Drops the queued camera intent so the next peek returns the compose intent started after the
    // camera result.
    shadowOf(home).getNextStartedActivityForResult();
    File photo = output(camera, FileUtils.getPhotoDirectory(home, Level.app()));
    try (FileOutputStream out = new FileOutputStream(photo)) {
      // No camera app runs, so the test writes a 40x30 PNG into the file the camera was told to
      // fill.
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The result carries no data: the app has to read the photo from the file it chose for the
    // camera.
    shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
    NewPostActivity compose = TestBackend.follow(shadowOf(home).peekNextStartedActivityForResult().intent);
    // The compose screen starts the crop activity itself, so its intent is taken from the compose
    // shadow, not from home.
    Intent crop = shadowOf(compose).getNextStartedActivityForResult().intent;
    // The x and y ratios must divide to exactly 1, for example 1 and 1 or 5 and 5, so the crop is
    // square.
    assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
    // The crop result points back at the uncropped photo, so the posted image stays 40x30;
    // postedImageShowsInTheFeedAndIsShared checks width 40 and height 30.
    shadowOf(compose).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
    ((EditText) compose.findViewById(R.id.message_text)).setText(text);
    compose.findViewById(R.id.post).performClick();
    TestBackend.await(compose::isFinishing);
    return photo;
  }

  /**
   * Native graphics mode makes Bitmap encoding and decoding produce real pixels, so the PNG and
   * its dimensions survive.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void imagePostIsSentAfterTheSquareCrop() throws Exception {
    File photo = postPhoto(TestBackend.launch(), "");
    // Index 1 is the new post: emptyPostIsRefused shows one item by this user exists before any
    // posting.
    JSONObject post = where("timeline_items", "user_id", "tl-ben").getJSONObject(1);
    // The upload is found by a size equal to the photo file's length in bytes, and image_url must
    // be the backend base URL followed by that upload's key.
    assertEquals(TestBackend.server.baseUrl() + where("uploads", "size", String.valueOf(photo.length())).getJSONObject(0).getString("key"),
        post.getString("image_url"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void postedImageShowsInTheFeedAndIsShared() throws Exception {
    Activity home = TestBackend.launch();
    postPhoto(home, "Our booth");
    // Answers home's compose request, as in textPostAppearsInTheFeed, so the feed can show the
    // post.
    shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    TestBackend.await(() -> holds(laidOut(home.findViewById(R.id.list)), "Our booth"));
    ImageView image = row(home.findViewById(R.id.list), "Our booth").findViewById(R.id.content_image);
    // Picasso hands its loaded images over in batches 200 ms apart: the clock moves on while waiting.
    TestBackend.await(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      // Width 40 is the taken photo's width, so this passes only once the posted bitmap, not a
      // placeholder, is in the view.
      return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40;
    });
    row(home.findViewById(R.id.list), "Our booth").findViewById(R.id.share).performClick();
    Uri shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
    // Height 30 matches the photo taken, so the shared stream is the posted image.
    assertEquals(30, BitmapFactory.decodeFile(shared.getPath()).getHeight());
  }

  @Test
  public void videoPostIsSentAfterTheUpload() throws Exception {
    // Both permissions are granted so neither permission check stops recording.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    Activity home = TestBackend.launch();
    laidOut(home.findViewById(R.id.list));
    home.findViewById(R.id.video_btn).performClick();
    // The video button starts a recorder screen first, with a 30 limit passed as max_video_length;
    // that screen in turn starts the system capture intent.
    Intent recorder = shadowOf(home).getNextStartedActivityForResult().intent;
    assertEquals(30, recorder.getIntExtra("max_video_length", 0));
    Activity camera = TestBackend.follow(recorder);
    Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
    // The video file lives in the cache folder, and its path is kept to compare with the
    // recorder's result and to write into later.
    String video = output(capture, FileUtils.cacheDir(camera, Level.app())).getPath();
    shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    assertEquals(video, shadowOf(camera).getResultIntent().getStringExtra("video_path"));
    // The recorder's own result intent, carrying video_path, is forwarded to home, which then
    // starts the compose screen.
    shadowOf(home).receiveResult(recorder, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    NewPostActivity compose = TestBackend.follow(shadowOf(home).getNextStartedActivityForResult().intent);
    assertEquals(View.VISIBLE, compose.findViewById(R.id.video_container).getVisibility());
    assertEquals(View.GONE, compose.findViewById(R.id.image_container).getVisibility());

    // 2048 zero bytes are written after the compose screen opens but before posting, so the
    // upload's size can be checked against them.
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[2048]);
    }
    // Gives the metadata retriever shadow a 16x9 frame at time 2000 for this file, so frame
    // extraction from the video returns a bitmap.
    ShadowMediaMetadataRetriever.addFrame(video, 2000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
    ((EditText) compose.findViewById(R.id.message_text)).setText("Keynote clip");
    compose.findViewById(R.id.post).performClick();
    TestBackend.await(compose::isFinishing);
    // Expected key is the fixed prefix, the signed-in user's id, an underscore and the video file
    // name.
    String key = "plato-uploads/posts/videos/demo/tl-ben_" + new File(video).getName();
    assertEquals(2048, where("uploads", "key", key).getJSONObject(0).getInt("size"));
    assertEquals(TestBackend.server.baseUrl() + key, where("timeline_items", "description", "Keynote clip").getJSONObject(0).getString("video_path"));
  }

  @Test
  public void aPhotoTakenWhileTheAppWasEndedOpensTheComposer() throws Exception {
    Robolectric.setupActivity(LauncherActivity.class);
    // The launcher starts home asynchronously, so the test waits until an intent is queued before
    // building home from it.
    TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    // A controller is kept so the screen can be recreated later in the test.
    ActivityController<BottomNavigationActivity> home = Robolectric.buildActivity(BottomNavigationActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    Intent camera = takePhoto(home.get());
    // The request code is saved because after recreation the result is delivered by code, not by
    // matching a started intent.
    int request = shadowOf(home.get()).getNextStartedActivityForResult().requestCode;
    String photo = output(camera, FileUtils.getPhotoDirectory(home.get(), Level.app())).getPath();
    home.recreate(); // the screen is built anew from its saved state when the camera app returns
    shadowOf(home.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
    Intent compose = shadowOf(home.get()).getNextStartedActivityForResult().intent;
    // The compose intent's path equals the photo path taken before recreation, so that path had to
    // survive in the saved state.
    assertEquals(photo, compose.getStringExtra("path"));
  }

  @Test
  public void aPhotoTheCameraDidNotWriteClosesTheComposerWithoutCropping() throws Exception {
    Activity home = TestBackend.launch();
    Intent camera = takePhoto(home);
    shadowOf(home).getNextStartedActivityForResult();
    // delete returning true shows the app created the file before starting the camera; removing it
    // leaves a camera that wrote nothing.
    assertTrue(output(camera, FileUtils.getPhotoDirectory(home, Level.app())).delete());
    shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
    NewPostActivity compose = TestBackend.follow(shadowOf(home).getNextStartedActivityForResult().intent);
    // The compose screen is already finishing right after it starts.
    assertTrue(compose.isFinishing());
    // Drains every intent the compose screen started and checks none targets the uCrop activity.
    for (Intent next; (next = shadowOf(compose).getNextStartedActivity()) != null; ) {
      assertNotEquals(new ComponentName(compose, UCropActivity.class), next.getComponent());
    }
  }

  @Test
  public void emptyPostIsRefused() throws Exception {
    NewPostActivity compose = compose(TestBackend.launch());
    compose.findViewById(R.id.post).performClick();
    assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
    assertFalse(compose.isFinishing());
    // Refusal leaves this user's item count at one.
    assertEquals(1, where("timeline_items", "user_id", "tl-ben").length()); // the seeded one only
  }

  @Test
  public void hashtagQueryOffersMatchingHashtags() throws Exception {
    // Three posts by another user are added under the store lock: "abstracts" is tagged twice and
    // "about" once, both starting with "ab".
    synchronized (TestBackend.server.store()) {
      for (String text : new String[] {"Read the #abstracts", "All #about it", "More #abstracts"}) {
        TestBackend.server.create("timeline_items", new JSONObject().put("type", "Post").put("feature_id", "timeline").put("description", text), "tl-ana");
      }
    }
    NewPostActivity compose = compose(TestBackend.launch());
    EditText message = compose.findViewById(R.id.message_text);
    // append puts the text at the end, so the partial tag "#ab" just before the cursor is the
    // query that opens the popup.
    message.append("Great #ab");
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    RecyclerView tags = (RecyclerView) popup.getContentView();
    // Two suggestions, not three: "abstracts" appears in two posts but is offered once.
    TestBackend.await(() -> tags.getAdapter().getItemCount() == 2);
    assertEquals("abstracts", ((TextView) row(tags, "abstracts").findViewById(R.id.hashtag)).getText().toString());
    row(tags, "about").performClick();
    // Tapping a suggestion replaces the partial tag with the full one plus a trailing space.
    assertEquals("Great #about ", message.getText().toString());
    assertFalse(popup.isShowing());
  }

  @Test
  public void commentIsAddedAndVotedOncePerUser() throws Exception {
    Activity home = TestBackend.launch();
    // The comment button on the "Welcome" post opens its comments screen as a plain start, not for
    // a result.
    row(home.findViewById(R.id.list), "Welcome").findViewById(R.id.comment).performClick();
    Activity comments = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    RecyclerView list = comments.findViewById(R.id.list);
    // Waits until the existing comment shows before adding one.
    row(list, "Thanks for the slides!");
    ((EditText) comments.findViewById(R.id.comment_text)).setText("See you there");
    comments.findViewById(R.id.add_comment).performClick();
    TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
    String id = where("comments", "text", "See you there").getJSONObject(0).getString("id");
    // The post's stored comment_count goes up by one with the new comment, to 2.
    assertEquals(2, stored("timeline_items", "tl-p1").getInt("comment_count"));

    row(list, "See you there").findViewById(R.id.upvote).performClick();
    TestBackend.await(() -> stored("comments", id).optInt("up_votes") == 1);
    // A downvote on a comment this user has upvoted replaces the upvote rather than adding a
    // second vote.
    row(list, "See you there").findViewById(R.id.downvote).performClick();
    TestBackend.await(() -> stored("comments", id).optInt("down_votes") == 1);
    assertEquals(0, stored("comments", id).getInt("up_votes"));
    // net_votes is up_votes minus down_votes: 0 - 1 = -1.
    assertEquals(-1, stored("comments", id).getInt("net_votes"));
    // Only one vote record exists for the comment after both clicks.
    assertEquals(1, where("votes", "item_id", id).length());
  }

  /** The comments screen of the "Welcome" post, with a second comment, by Ana. */
  private static RecyclerView welcomeComments() throws Exception {
    synchronized (TestBackend.server.store()) {
      // Put straight into the collection with a fixed id, tl-c2, so tests can refer to it; all
      // vote counts start at 0.
      TestBackend.server.collection("comments").put(new JSONObject().put("id", "tl-c2").put("item_id", "tl-p1").put("user_id", "tl-ana")
          .put("text", "Great talk").put("time", 1765882000).put("up_votes", 0).put("down_votes", 0).put("net_votes", 0));
    }
    Activity home = TestBackend.launch();
    row(home.findViewById(R.id.list), "Welcome").findViewById(R.id.comment).performClick();
    RecyclerView list = TestBackend.follow(shadowOf(home).getNextStartedActivity()).findViewById(R.id.list);
    // Waits until the new comment shows, so callers find both rows.
    row(list, "Great talk");
    return list;
  }

  @Test
  public void aVoteAnsweredAfterItsRowShowsAnotherCommentKeepsThatCommentsVote() throws Exception {
    RecyclerView list = welcomeComments();
    row(list, "Great talk").findViewById(R.id.downvote).performClick();
    TestBackend.await(() -> stored("comments", "tl-c2").optInt("down_votes") == 1);
    // Takes the holder of the other comment, tl-c1, before clicking its upvote.
    RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, "Thanks for the slides!"));
    holder.itemView.findViewById(R.id.upvote).performClick();
    // scrolled on: the row shows Ana's comment before the backend answers
    list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(row(list, "Great talk")));
    TestBackend.await(() -> stored("comments", "tl-c1").optInt("up_votes") == 1);
    TestBackend.settle();
    // The local downvote record for tl-c2 must still exist, so the late answer to the upvote was
    // not applied to the comment the holder now shows.
    assertNotNull(new DownvoteRepositoryImpl(list.getContext(), Level.app(), "tl-ben").find("tl-c2"));
    // The upvote is recorded locally for tl-c1, the comment clicked, not for the one bound
    // afterwards.
    assertNotNull(new UpvoteRepositoryImpl(list.getContext(), Level.app(), "tl-ben").find("tl-c1"));
  }

  @Test
  public void aRefusedVoteShowsItsIconAgain() throws Exception {
    RecyclerView list = welcomeComments();
    View row = row(list, "Thanks for the slides!");
    row.findViewById(R.id.upvote).performClick();
    TestBackend.await(() -> stored("comments", "tl-c1").optInt("up_votes") == 1);
    TestBackend.settle(); // the app keeps the vote once the answer is in
    synchronized (TestBackend.server.store()) { // the comment is gone from the backend: its votes are refused
      JSONArray all = TestBackend.server.collection("comments");
      for (int i = 0; i < all.length(); i++) if ("tl-c1".equals(all.getJSONObject(i).getString("id"))) all.remove(i);
    }
    // Clicking upvote again on an upvoted comment is a removal, which the backend now refuses.
    row.findViewById(R.id.upvote).performClick();
    TestBackend.await(() -> "Post Removing Up Vote failed".equals(ShadowToast.getTextOfLatestToast()));
    // Full alpha means the icon is shown again after the refusal.
    assertEquals(1f, row.findViewById(R.id.upvote).getAlpha(), 0f);
    row.findViewById(R.id.downvote).performClick();
    TestBackend.await(() -> "Down Vote failed".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(1f, row.findViewById(R.id.downvote).getAlpha(), 0f);
  }

  @Test
  public void commentStandingsKeepTheirOwnColours() throws Exception {
    synchronized (TestBackend.server.store()) {
      // Standings are shown only with standings_enabled set in the config's settings, so the test
      // turns it on before launch.
      TestBackend.server.store().getJSONObject("config").put("settings", new JSONObject().put("standings_enabled", true));
      TestBackend.server.find("users", "tl-ben").put("standing", new JSONObject().put("title", "Gold").put("color", "#FFD700"));
      TestBackend.server.find("users", "tl-ana").put("standing", new JSONObject().put("title", "Bronze").put("color", "#CD7F32"));
    }
    RecyclerView list = welcomeComments();
    // A colour string with no alpha parses as fully opaque, so "#FFD700" is expected back as
    // 0xFFFFD700.
    assertEquals(0xFFFFD700, colour(row(list, "Thanks for the slides!")));
    assertEquals(0xFFCD7F32, colour(row(list, "Great talk")));
  }

  private static int colour(View row) {
    // Reads the default colour of the standing container's GradientDrawable background.
    return ((GradientDrawable) row.findViewById(R.id.standing_container).getBackground()).getColor().getDefaultColor();
  }

  @Test
  public void commentVoteShowsTheNewCount() {
    Activity home = TestBackend.launch();
    row(home.findViewById(R.id.list), "Welcome").findViewById(R.id.comment).performClick();
    RecyclerView list = TestBackend.follow(shadowOf(home).getNextStartedActivity()).findViewById(R.id.list);
    row(list, "Thanks for the slides!").findViewById(R.id.upvote).performClick();
    // The count text is read from the row found afresh each time, so a rebound row is seen.
    TestBackend.await(() -> "1".equals(((TextView) row(list, "Thanks for the slides!").findViewById(R.id.upvote_count)).getText().toString()));
  }

  @Test
  public void aForumVoteAnsweredAfterItsRowShowsAnotherPostKeepsThatPostsVote() throws Exception {
    signIn("fo-dana", "Dana Cruz");
    String parking;
    synchronized (TestBackend.server.store()) {
      // create assigns the id, which is read back so the post can be found in the store later.
      parking = TestBackend.server.create("timeline_items", new JSONObject().put("type", "Post").put("feature_id", "forum")
          .put("description", "Any parking?").put("time", 1765870000).put("up_votes", 0).put("down_votes", 0), "fo-mod").getString("id");
    }
    FragmentActivity home = (FragmentActivity) TestBackend.launch();
    // The forum list is taken from the home screen's forum page, not from a separate activity.
    RecyclerView list = Screens.<ForumFragment>page(home, "forum").requireView().findViewById(R.id.list);
    row(list, "Any parking?").findViewById(R.id.downvote).performClick();
    TestBackend.await(() -> stored("timeline_items", parking).optInt("down_votes") == 1);
    RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, "Where is lunch?"));
    holder.itemView.findViewById(R.id.upvote).performClick();
    // scrolled on: the row shows the other post before the backend answers
    list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(row(list, "Any parking?")));
    TestBackend.await(() -> stored("timeline_items", "fo-p1").optInt("up_votes") == 1);
    TestBackend.settle();
    // The forum's local downvote store still holds the vote on the new post, so the upvote's late
    // answer did not overwrite it.
    assertNotNull(new DownvoteDataStore(home, Level.app(), "forum").findVote(parking));
  }

  @Test
  public void forumPostIsVotedEditedAndDeleted() throws Exception {
    signIn("fo-dana", "Dana Cruz");
    FragmentActivity home = (FragmentActivity) TestBackend.launch();
    View forum = Screens.<ForumFragment>page(home, "forum").requireView();
    RecyclerView list = forum.findViewById(R.id.list);

    row(list, "Where is lunch?").findViewById(R.id.upvote).performClick();
    TestBackend.await(() -> stored("timeline_items", "fo-p1").optInt("up_votes") == 1);
    // The shown upvote count also follows the stored vote, reaching "1".
    TestBackend.await(() -> "1".equals(((TextView) row(list, "Where is lunch?").findViewById(R.id.upvote_count)).getText().toString()));

    row(list, "Where is lunch?").performClick();
    Intent comments = shadowOf(home).getNextStartedActivity();
    // Tapping a forum post opens its comments in ForumCommentsModalActivity.
    assertEquals(ForumCommentsModalActivity.class.getName(), comments.getComponent().getClassName());
    row(TestBackend.follow(comments).findViewById(R.id.list), "Yes, from 12:30.");

    // A long click opens the post's action sheet, from which "Edit" starts EditPostModalActivity.
    row(list, "Where is lunch?").performLongClick();
    Screens.tapSheetRow(forum, "Edit");
    EditPostModalActivity edit = TestBackend.follow(shadowOf(home).getNextStartedActivity());
    ((EditText) edit.findViewById(R.id.post_text)).setText("Is lunch in hall C?");
    edit.findViewById(R.id.action).performClick();
    TestBackend.await(() -> stored("timeline_items", "fo-p1").optString("description").equals("Is lunch in hall C?"));

    // Deletion is done as a user whose JSON has can_moderate set to true.
    CurrentUser.setUser(home, Level.app(), new User(new JSONObject().put("id", "fo-mod").put("name", "Moe").put("can_moderate", true)));
    row(list, "Where is lunch?").performLongClick();
    Screens.tapSheetRow(forum, "Delete");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestBackend.await(() -> stored("timeline_items", "fo-p1") == null);
    TestBackend.await(() -> "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
  }
}
