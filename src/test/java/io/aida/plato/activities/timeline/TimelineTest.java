/*
 * Robolectric tests drive the home screen's timeline against the TestBackend rule, whose server
 * store each test seeds or reads while holding that store's lock. Helpers find the feed once its
 * list has an adapter, lay the list out at 480 by 6000 pixels so that far-down cards become
 * children, and search views recursively for visible text. Tests then click cards, like buttons,
 * link spans and sheet rows, and check the started intents, toasts and stored JSON. Signing in
 * sets the current user directly, so one test can act as several users in turn, and asynchronous
 * results are waited for with TestBackend.await.
 */
package io.aida.plato.activities.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.posts.EditPostModalActivity;
import io.aida.plato.activities.posts.LikesModalActivity;
import io.aida.plato.activities.posts.TimelineItemModalActivity;
import io.aida.plato.data.ContentRepository;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The timeline tab of the home screen: feed, cards and their links (jobs C1-C7, C11). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

  /**
   * JUnit runs this rule around every test method; the tests and helpers reach the fake server
   * through the static TestBackend.server.
   */
  @Rule public final TestBackend backend = new TestBackend();

  /**
   * Sets the app-level current user from a JSON holding only an id and a name. Later taps see
   * whichever user was set last, so a test can switch users between clicks.
   */
  private static void signIn(String id, String name) throws Exception {
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(),
        new User(new JSONObject().put("id", id).put("name", name)));
  }

  /**
   * Reads the server's copy of a timeline item while holding the store's monitor, as the writers
   * in these tests do. After a delete, the tests wait for this to return null.
   */
  private static JSONObject stored(String id) {
    synchronized (TestBackend.server.store()) {
      return TestBackend.server.find("timeline_items", id);
    }
  }

  /** The home screen with its timeline loaded; returns the feed's list. */
  private static RecyclerView feed(Activity screen) {
    RecyclerView list = screen.findViewById(R.id.list);
    // Waits until the list has an adapter; item counts are awaited separately by the tests that
    // need them.
    TestBackend.await(() -> list.getAdapter() != null);
    return list;
  }

  /** The card that shows the text, laid out as on a tall screen. */
  private static View card(RecyclerView list, String text) {
    // RecyclerView only creates children for rows that fit its height, so a fresh layout at a 6000
    // pixel height is what makes lower cards findable. The first child containing the text wins,
    // so a text shown on two cards returns the earlier one.
    layOut(list);
    for (int i = 0; i < list.getChildCount(); i++) {
      if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
    }
    // An AssertionError makes a missing card a plain test failure instead of a later
    // NullPointerException.
    throw new AssertionError("no card shows " + text);
  }

  private static void layOut(RecyclerView list) {
    // EXACTLY specs pin the list to 480 by 6000 whatever the window size, and layout must follow
    // measure for children to be bound and placed.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 6000);
  }

  private static boolean shows(RecyclerView list, String text) {
    layOut(list);
    return holds(list, text);
  }

  private static boolean holds(View view, String text) {
    // Only visible TextViews count, and contains makes this a substring match: "Welcome" matches a
    // card reading "Welcome to the #demo event".
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE
        && ((TextView) view).getText().toString().contains(text)) return true;
    if (view instanceof ViewGroup) {
      // Walks the tree depth-first and stops at the first match; views that are neither TextViews
      // nor groups return false.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }

  private static void tapSpan(View card, String word) {
    // Links live as ClickableSpans in the card's top description. The covered text must equal the
    // word exactly, so "#kotlin" matches but "kotlin" does not. Calling onClick directly skips
    // touch dispatch.
    TextView text = card.findViewById(R.id.top_description);
    Spanned spanned = (Spanned) text.getText();
    for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
      if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(word)) {
        span.onClick(text);
        return;
      }
    }
    throw new AssertionError("no link " + word);
  }

  private static Intent next(Activity screen) {
    // Takes the next recorded started intent off Robolectric's list, so each call consumes one
    // start and a later call sees the one after it.
    return shadowOf(screen).getNextStartedActivity();
  }

  @Test
  public void feedShowsCardsNewestFirstPagesAndRefreshes() throws Exception {
    synchronized (TestBackend.server.store()) {
      // Twenty-five extra posts, one second apart, are added so that together with the seeded
      // items the feed needs more than one page.
      for (int i = 0; i < 25; i++) {
        TestBackend.server.create("timeline_items", new JSONObject().put("type", "Post").put("feature_id", "timeline")
            .put("user_id", "tl-ben").put("time", 1700000000 + i).put("description", "Older post " + i), null);
      }
    }
    RecyclerView list = feed(TestBackend.launch());
    // 20 on the first page, the rest paged in (the two polls too); the hidden tweet is left out for non-admins
    TestBackend.await(() -> list.getAdapter().getItemCount() == 32);
    layOut(list);
    // Checks by adapter position rather than child order, so these two lines assert newest-first
    // ordering.
    assertTrue(holds(list.getLayoutManager().findViewByPosition(0), "Login"));
    assertTrue(holds(list.getLayoutManager().findViewByPosition(1), "Doors open"));
    assertEquals("Ana Lima", ((TextView) card(list, "Welcome").findViewById(R.id.source_name)).getText().toString());

    synchronized (TestBackend.server.store()) {
      // This post is created after the feed loaded and has a later time than every seeded one, so
      // only a refresh can bring it in.
      TestBackend.server.create("timeline_items", new JSONObject().put("type", "Post").put("feature_id", "timeline")
          .put("user_id", "tl-ana").put("time", 1765890000).put("description", "Fresh news"), null);
    }
    FragmentActivity home = (FragmentActivity) list.getContext();
    // Takes the first fragment of the home activity as the timeline and calls refreshContent
    // directly instead of using a pull gesture.
    TimelineFragment fragment = (TimelineFragment) home.getSupportFragmentManager().getFragments().get(0);
    fragment.refreshContent();
    View newItems = home.findViewById(R.id.new_data);
    // Waits for the "New posts" banner first, clicks it, and only then looks for the new card.
    TestBackend.await(() -> newItems.getVisibility() == View.VISIBLE);
    assertEquals("New posts", ((TextView) newItems).getText().toString());
    newItems.performClick();
    card(list, "Fresh news");
  }

  @Test
  public void emptyFeedShowsNoCards() throws Exception {
    synchronized (TestBackend.server.store()) {
      // Replaces both the items array and the polls array with empty ones, so the feed has neither
      // posts nor polls.
      TestBackend.server.store().put("timeline_items", new JSONArray()).put("polls", new JSONArray());
    }
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    // Waiting for the loading container to hide makes the zero count the loaded result, not a list
    // still waiting for data.
    TestBackend.await(() -> home.findViewById(R.id.loading_container).getVisibility() == View.GONE);
    assertEquals(0, list.getAdapter().getItemCount());
  }

  @Test
  public void likeNeedsSignInAndIsKeptOnlyWhenTheServerAgrees() throws Exception {
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    // No user is signed in yet, so the like is turned away with a toast.
    card(list, "Great talk").findViewById(R.id.like).performClick();
    assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());

    signIn("tl-ghost", "Nobody");
    card(list, "Great talk").findViewById(R.id.like).performClick();
    // Signed in as tl-ghost, the like fails on the server, and the local timeline repository then
    // has no entry for tl-p2: a failed like is not kept.
    TestBackend.await(() -> "Like failed".equals(ShadowToast.getTextOfLatestToast()));
    ContentRepository likes = new ContentRepository(home, Level.app(), "timeline");
    assertNull(likes.find("tl-p2"));

    signIn("tl-ana", "Ana Lima");
    card(list, "Great talk").findViewById(R.id.like).performClick();
    // This like succeeds: the local record appears, the server lists tl-ana as the first liker,
    // and the card's count and likers text update.
    TestBackend.await(() -> likes.find("tl-p2") != null);
    assertEquals("tl-ana", stored("tl-p2").getJSONArray("liker_ids").getString(0));
    TestBackend.await(() -> "1".equals(((TextView) card(list, "Great talk").findViewById(R.id.like_count)).getText().toString()));
    assertEquals("Ana Lima likes this", ((TextView) card(list, "Great talk").findViewById(R.id.likers_text)).getText().toString());

    // A second tap on the same card undoes the like, removing the local record and emptying
    // liker_ids on the server.
    card(list, "Great talk").findViewById(R.id.like).performClick();
    TestBackend.await(() -> likes.find("tl-p2") == null);
    assertEquals(0, stored("tl-p2").getJSONArray("liker_ids").length());

    // a notification's like is kept per user
    card(list, "Doors open").findViewById(R.id.like).performClick();
    // Only the presence of liker_ids on the notification is checked, not what it holds.
    TestBackend.await(() -> stored("tl-n1").optJSONArray("liker_ids") != null);
  }

  @Test
  public void pollCardOpensThePollAndIsLiked() throws Exception {
    signIn("tl-ana", "Ana Lima");
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    // Tapping the poll card records a start of the feature item modal; TestBackend.follow then
    // opens it so the poll can be answered.
    card(list, "Which lunch do you prefer?").performClick();
    Intent open = next(home);
    assertEquals(FeatureItemModalActivity.class.getName(), open.getComponent().getClassName());
    Activity poll = TestBackend.follow(open);
    TestBackend.await(() -> "Which lunch do you prefer?".equals(((TextView) poll.findViewById(R.id.poll_question)).getText().toString()));
    assertEquals("Polls", ((TextView) card(list, "Which lunch").findViewById(R.id.tag)).getText().toString()); // the feature's label
    ViewGroup options = poll.findViewById(R.id.poll_options);
    options.getChildAt(1).performClick(); // Salad
    // The vote counts as taken once the poll view has removed all of its option rows.
    TestBackend.await(() -> options.getChildCount() == 0);

    // The poll card has a visible bottom bar. Liking it stores a local record for lunch under the
    // polls feature, and the tag changes to Answered.
    assertEquals(View.VISIBLE, card(list, "Which lunch").findViewById(R.id.bottom_bar).getVisibility());
    card(list, "Which lunch").findViewById(R.id.like).performClick();
    TestBackend.await(() -> "1".equals(((TextView) card(list, "Which lunch").findViewById(R.id.like_count)).getText().toString()));
    assertNotNull(new ContentRepository(home, Level.app(), "polls").find("lunch"));
    assertEquals("Answered", ((TextView) card(list, "Which lunch").findViewById(R.id.tag)).getText().toString());
  }

  @Test
  public void tappingACardOpensTheItemAndTheAuthor() throws Exception {
    signIn("tl-ben", "Ben Okafor");
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    // The signed-in user has a visible profile card in the feed. Clicking it starts an intent
    // whose feature_id extra is profile.
    assertEquals(View.VISIBLE, card(list, "Ben Okafor").findViewById(R.id.profile_card).getVisibility());
    card(list, "Ben Okafor").performClick(); // the profile card opens the Profile feature
    assertEquals("profile", next(home).getStringExtra("feature_id"));
    card(list, "Welcome").performClick();
    Intent item = next(home);
    assertEquals(TimelineItemModalActivity.class.getName(), item.getComponent().getClassName());
    Activity modal = TestBackend.follow(item);
    // The modal must show the whole description, while the card search above matched only the
    // prefix "Welcome".
    assertTrue(holds(modal.findViewById(R.id.content_frame), "Welcome to the #demo event"));

    // Tapping a card's logo area opens the author's user modal instead of the item.
    card(list, "Welcome").findViewById(R.id.logo_container).performClick();
    Intent user = next(home);
    assertEquals(UserModalActivity.class.getName(), user.getComponent().getClassName());
    assertEquals("Speaker", ((TextView) TestBackend.follow(user).findViewById(R.id.profile_designation)).getText().toString());
  }

  @Test
  public void authorEditsAndDeletesAPostAfterAConfirm() throws Exception {
    signIn("tl-ben", "Ben Okafor");
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    // As tl-ben the sheet has no Edit row for this post, and as tl-ana it has one, so editing is
    // offered to the post's author but not to another user.
    card(list, "Welcome").performLongClick();
    assertFalse(holds(home.findViewById(R.id.bottomsheet), "Edit"));

    signIn("tl-ana", "Ana Lima");
    card(list, "Welcome").performLongClick();
    Screens.tapSheetRow(home.findViewById(R.id.bottomsheet), "Edit");
    EditPostModalActivity edit = TestBackend.follow(next(home));
    ((EditText) edit.findViewById(R.id.post_text)).setText("Welcome, edited #demo");
    edit.findViewById(R.id.action).performClick();
    // The edit is checked on the server first, then in the list; shows lays the list out again so
    // the rebound card is seen.
    TestBackend.await(() -> stored("tl-p1").optString("description").equals("Welcome, edited #demo"));
    TestBackend.await(() -> shows(list, "Welcome, edited"));

    card(list, "Welcome").performLongClick();
    // Delete asks for confirmation in an AlertDialog. The test presses its positive button, then
    // waits for the item to leave the server and for the toast.
    Screens.tapSheetRow(home.findViewById(R.id.bottomsheet), "Delete");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestBackend.await(() -> stored("tl-p1") == null);
    TestBackend.await(() -> "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(shows(list, "Welcome"));
  }

  @Test
  public void shareSendsTheCardsText() {
    Activity home = TestBackend.launch();
    // Share starts an ACTION_SEND plain-text intent with the card's description as its text and
    // the author's name as its subject.
    card(feed(home), "Great talk").findViewById(R.id.share).performClick();
    Intent share = next(home);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("text/plain", share.getType());
    assertEquals("Great talk on #kotlin this morning", share.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("Ben Okafor", share.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void cardLinksOpenLikersBrowserAndHashtagSearch() {
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    View welcome = card(list, "Welcome");
    // The likers line opens the likes modal, which lists the likers' names once it has loaded.
    welcome.findViewById(R.id.likers_text).performClick();
    Intent likers = next(home);
    assertEquals(LikesModalActivity.class.getName(), likers.getComponent().getClassName());
    Activity likes = TestBackend.follow(likers);
    TestBackend.await(() -> ((TextView) likes.findViewById(R.id.likers)).getText().toString().equals("Ben Okafor"));

    // A URL in the description becomes a link span, and its click starts an intent with that URL
    // as data.
    tapSpan(welcome, "https://demo.example/Slides");
    assertEquals("https://demo.example/Slides", next(home).getDataString());

    // A hashtag span opens the search modal with the tag as its hashtag extra. The modal lists one
    // matching item and shows the tag in a title view whose id comes from the com.facebook R
    // class.
    tapSpan(card(list, "Great talk"), "#kotlin");
    Intent search = next(home);
    assertEquals("#kotlin", search.getStringExtra("hashtag"));
    TimelineSearchModalActivity modal = TestBackend.follow(search);
    RecyclerView found = feed(modal);
    TestBackend.await(() -> found.getAdapter().getItemCount() == 1);
    assertEquals("#kotlin", ((TextView) modal.findViewById(com.facebook.R.id.title)).getText().toString());
  }

  @Test
  public void adminSeesHiddenSocialItemsAndHidesOrShowsThem() throws Exception {
    // With is_admin set in the user JSON, the feed holds 8 items, hidden social items included.
    CurrentUser.setUser(RuntimeEnvironment.getApplication(), Level.app(),
        new User(new JSONObject().put("id", "tl-admin").put("name", "Chris Admin").put("is_admin", true)));
    Activity home = TestBackend.launch();
    RecyclerView list = feed(home);
    TestBackend.await(() -> list.getAdapter().getItemCount() == 8);
    View instagram = card(list, "Sunset");
    // On social cards the delete button toggles hiding: on the Instagram item it hides (hidden
    // becomes true), and on the tweet it shows (hidden becomes false).
    assertEquals(View.VISIBLE, instagram.findViewById(R.id.delete).getVisibility());
    instagram.findViewById(R.id.delete).performClick();
    TestBackend.await(() -> "Post hidden".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(stored("tl-i1").optBoolean("hidden"));

    card(list, "Loving").findViewById(R.id.delete).performClick();
    TestBackend.await(() -> "Showing post".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(stored("tl-t1").optBoolean("hidden"));

    // After switching to a non-admin user, the toggle on the now-hidden item fails with a toast.
    signIn("tl-ben", "Ben Okafor");
    card(list, "Sunset").findViewById(R.id.delete).performClick();
    TestBackend.await(() -> "Showing post failed.".equals(ShadowToast.getTextOfLatestToast()));
  }
}
