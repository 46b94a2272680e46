/*
 * Walks each sign-in type through its screens. open writes login.required and the chosen type into
 * the server's config, then launches, and each later screen is reached by taking the next started
 * intent and creating its activity with TestBackend.follow. Outcomes are checked through the
 * activity started, the user held by CurrentUser, and what the backend stored, including codes it
 * issued that code() reads back. Failures are matched against the label LabelProvider returns for
 * a key, not against literal text. Several tests clear the user and call open again to try a
 * second path within one test.
 */
package io.aida.plato.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.LauncherActivity;
import io.aida.plato.Screens;
import io.aida.plato.TestBackend;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.activities.login.email_password.EmailRequestResetPasswordActivity;
import io.aida.plato.activities.login.email_pin.EmailRequestResetPinActivity;
import io.aida.plato.activities.login.email_pin.EmailResetPinActivity;
import io.aida.plato.activities.login.phone_otp.PhoneConfirmActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhoneResetPinActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.ui.theme.LabelProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1-B11: each sign-in screen from the launcher with login required, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

  @Rule public final TestBackend backend = new TestBackend();

  // ---- helpers ----

  private static Activity open(String type) throws Exception {
    // The config is edited before launch so the launcher finds login required and opens the
    // matching screen. getJSONObject throws if config or login is absent.
    TestBackend.server.store().getJSONObject("config").getJSONObject("login").put("required", true).put("type", type);
    return TestBackend.launch();
  }

  /**
   * setText replaces the field's content, so typing into a field again overwrites it.
   */
  private static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  /** The next screen the app starts, once the backend answered. */
  private static Intent next() {
    // peek waits without taking the intent and get then removes it, so each call consumes one
    // started screen. The application's shadow is read, so the start may come from any activity.
    TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static Activity nextScreen(Class<?> expected) {
    Intent intent = next();
    // A different screen fails here, before anything is created.
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return TestBackend.follow(intent);
  }

  private static void assertHome(String userId) {
    assertEquals(BottomNavigationActivity.class.getName(), next().getComponent().getClassName());
    assertEquals(userId, CurrentUser.getUserId(RuntimeEnvironment.getApplication(), Level.app()));
  }

  /** The latest message shows the label of this key. */
  private static void assertToast(String key) {
    // The label is read at app level, so the check follows whatever text the config gives the key.
    String text = new LabelProvider(RuntimeEnvironment.getApplication(), Level.app()).getLabel(key);
    TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** The latest code the stand-in issued for an e-mail address or phone. */
  private static String code(String identifier) throws Exception {
    // Scans all codes and keeps the last match, so after a second request the newest code wins. It
    // returns null when none was issued, and getJSONArray throws if login_codes was never created.
    JSONArray codes = TestBackend.server.store().getJSONArray("login_codes");
    String code = null;
    for (int i = 0; i < codes.length(); i++) {
      if (codes.getJSONObject(i).getString("identifier").equals(identifier)) code = codes.getJSONObject(i).getString("code");
    }
    return code;
  }

  private static JSONObject user(String id) {
    return TestBackend.server.find("users", id);
  }

  // ---- jobs ----

  @Test
  public void b1EmailOtpSendsAPinAndTheConfirmScreenSignsIn() throws Exception {
    Activity login = open("email_otp");
    // The code is later found under the address without the trailing space, so the address is
    // trimmed before being sent.
    type(login, ViewIds.email, "anna@demo.example ");
    click(login, ViewIds.login);
    Activity confirm = nextScreen(EmailConfirmActivity.class);
    // A wrong code gives the login-failed message and leaves the confirm screen open for another
    // try.
    type(confirm, ViewIds.code, "000000x");
    click(confirm, ViewIds.login);
    assertToast("login.message.login_failed");
    type(confirm, ViewIds.code, code("anna@demo.example"));
    click(confirm, ViewIds.login);
    assertHome("u-anna");
  }

  @Test
  public void b2EmailPasswordVerifiedGoesHomeUnverifiedGoesToConfirm() throws Exception {
    Activity login = open("email_password");
    type(login, ViewIds.email, "ben@demo.example");
    type(login, ViewIds.password, "secret2");
    click(login, ViewIds.login);
    Activity confirm = nextScreen(EmailConfirmActivity.class);
    // A password that matches an unverified account does not sign it in; that happens only once
    // the code is confirmed.
    assertNull(CurrentUser.getUser(confirm, Level.app()));
    type(confirm, ViewIds.code, code("ben@demo.example"));
    click(confirm, ViewIds.login);
    assertHome("u-ben");
    assertTrue(user("u-ben").getBoolean("verified"));

    // Clearing the user lets a new launch show the login screen again for the second path.
    CurrentUser.setUser(login, Level.app(), null);
    login = open("email_password");
    type(login, ViewIds.email, "anna@demo.example");
    type(login, ViewIds.password, "secret1");
    click(login, ViewIds.login);
    assertHome("u-anna");
  }

  @Test
  public void b2ForgotPasswordSetsANewOneSkipAndHelp() throws Exception {
    Activity login = open("email_password");
    click(login, ViewIds.have_trouble);
    // The trouble link starts a mailto intent with the configured support address.
    assertEquals("mailto:support@demo.example", next().getDataString());
    type(login, ViewIds.email, "anna@demo.example");
    click(login, ViewIds.reset);
    Activity reset = nextScreen(EmailRequestResetPasswordActivity.class);
    click(reset, ViewIds.reset);
    // Waits for login_codes to exist, because the request is answered asynchronously and code()
    // needs that array.
    TestBackend.await(() -> TestBackend.server.store().has("login_codes"));
    type(reset, ViewIds.code, code("anna@demo.example"));
    type(reset, ViewIds.password, "newsecret");
    click(reset, ViewIds.login);
    assertHome("u-anna");
    assertEquals("newsecret", user("u-anna").getString("password"));

    CurrentUser.setUser(login, Level.app(), null);
    login = open("email_password");
    // Skip goes to home without signing in.
    click(login, ViewIds.skip_login);
    assertEquals(BottomNavigationActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void b3EmailPinSignsInAndTheLauncherThenOpensTheHome() throws Exception {
    Activity login = open("email_pin");
    assertEquals(View.VISIBLE, login.findViewById(ViewIds.skip_login).getVisibility());
    // The spaces around the address and the PIN do not stop the sign-in, so both are trimmed.
    type(login, ViewIds.email, " anna@demo.example");
    type(login, ViewIds.pin, "1234 ");
    click(login, ViewIds.login);
    assertHome("u-anna");
    // With a user stored, a fresh launcher goes straight to home.
    Robolectric.setupActivity(LauncherActivity.class);
    assertEquals(BottomNavigationActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void b3AnUnverifiedAccountSignsInWithItsPin() throws Exception {
    Activity login = open("email_pin");
    type(login, ViewIds.email, "ben@demo.example");
    type(login, ViewIds.pin, "5678");
    click(login, ViewIds.login);
    assertHome("u-ben");
  }

  @Test
  public void signedOutTheProfileCardOpensTheConfigsSignInScreen() throws Exception {
    // Only the type is set, not required, so the app opens at home signed out. The feed's first
    // card then leads to the sign-in screen of that type.
    TestBackend.server.store().getJSONObject("config").getJSONObject("login").put("type", "phone_pin");
    Activity home = TestBackend.launch();
    RecyclerView feed = home.findViewById(R.id.list);
    TestBackend.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
    Screens.layout(home);
    feed.getLayoutManager().findViewByPosition(0).performClick(); // the "Login" card
    assertEquals(PhonePinLoginActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void b3WrongPinsLockTheAccount() throws Exception {
    Activity login = open("email_pin");
    type(login, ViewIds.email, "anna@demo.example");
    type(login, ViewIds.pin, "9999");
    // The loop runs twice (i = 1 and 2) with the wrong PIN, and the third try locks the account.
    // ShadowToast.reset clears the last toast so each assertToast waits for a new one instead of
    // passing on the old one.
    for (int i = 1; i < 3; i++) {
      ShadowToast.reset();
      click(login, ViewIds.login);
      assertToast("login.message.login_failed");
    }
    click(login, ViewIds.login);
    assertToast("login.message.full_locked");
    // Once the account is locked, even the right PIN gets the locked message, and the overlay is
    // hidden again.
    type(login, ViewIds.pin, "1234");
    ShadowToast.reset();
    click(login, ViewIds.login);
    assertToast("login.message.full_locked");
    assertEquals(View.GONE, login.findViewById(ViewIds.overlay).getVisibility());
  }

  @Test
  public void b3InvalidEmailAndEmptyFieldsSendNothing() throws Exception {
    Activity login = open("email_pin");
    // An address with nothing after the @ fails validation, as does a PIN of only spaces, and the
    // overlay stays hidden both times.
    type(login, ViewIds.email, "anna@");
    type(login, ViewIds.pin, "1234");
    click(login, ViewIds.login);
    assertToast("login.message.validation");
    type(login, ViewIds.email, "anna@demo.example");
    type(login, ViewIds.pin, "  ");
    ShadowToast.reset();
    click(login, ViewIds.login);
    assertToast("login.message.validation");
    assertEquals(View.GONE, login.findViewById(ViewIds.overlay).getVisibility());
  }

  @Test
  public void b4EmailPinResetRequestOrEnterCode() throws Exception {
    Activity login = open("email_pin");
    type(login, ViewIds.email, "anna@demo.example");
    click(login, ViewIds.reset);
    Activity request = nextScreen(EmailRequestResetPinActivity.class);
    // The request screen is filled with the address typed on the login screen.
    assertEquals("anna@demo.example", ((EditText) request.findViewById(ViewIds.email)).getText().toString());
    // Enter code opens the reset screen directly, without requesting a new code.
    click(request, ViewIds.enter_code);
    assertEquals(EmailResetPinActivity.class.getName(), next().getComponent().getClassName());
  }

  @Test
  public void b5EmailPinResetWithTheCodeSetsThePinAndSignsIn() throws Exception {
    Activity login = open("email_pin");
    type(login, ViewIds.email, "anna@demo.example");
    click(login, ViewIds.reset);
    Activity request = nextScreen(EmailRequestResetPinActivity.class);
    click(request, ViewIds.reset);
    Activity reset = nextScreen(EmailResetPinActivity.class);
    type(reset, ViewIds.code, code("anna@demo.example"));
    type(reset, ViewIds.pin, "4321");
    click(reset, ViewIds.reset);
    assertHome("u-anna");
    // The new PIN is written to the user's record.
    assertEquals("4321", user("u-anna").getString("pin"));
  }

  @Test
  public void b6PhonePinConfirmedGoesHomeUnconfirmedGoesToConfirm() throws Exception {
    Activity login = open("phone_pin");
    type(login, ViewIds.phone, "+1 555 0200");
    type(login, ViewIds.pin, "5678");
    click(login, ViewIds.login);
    Activity confirm = nextScreen(PhoneConfirmActivity.class);
    type(confirm, ViewIds.code, code("+1 555 0200"));
    click(confirm, ViewIds.login);
    assertHome("u-ben");
    // Confirming the code sets confirmed on the user's record.
    assertTrue(user("u-ben").getBoolean("confirmed"));

    CurrentUser.setUser(login, Level.app(), null);
    login = open("phone_pin");
    // An empty phone fails validation.
    type(login, ViewIds.phone, "");
    click(login, ViewIds.login);
    assertToast("login.message.validation");
    type(login, ViewIds.phone, "+1 555 0100");
    type(login, ViewIds.pin, "1234");
    click(login, ViewIds.login);
    assertHome("u-anna");
  }

  @Test
  public void b7b8PhonePinResetRequestThenResetWithTheCode() throws Exception {
    Activity login = open("phone_pin");
    type(login, ViewIds.phone, "+1 555 0100");
    click(login, ViewIds.reset);
    Activity request = nextScreen(io.aida.plato.activities.login.phone_pin.PhoneRequestResetPinActivity.class);
    click(request, ViewIds.reset);
    Activity reset = nextScreen(PhoneResetPinActivity.class);
    // The phone is carried from the login screen through to the reset screen.
    assertEquals("+1 555 0100", ((EditText) reset.findViewById(ViewIds.phone)).getText().toString());
    // A wrong code gives the reset error. The second try keeps the PIN already typed and changes
    // only the code.
    type(reset, ViewIds.code, "1");
    type(reset, ViewIds.pin, "2468");
    click(reset, ViewIds.reset);
    assertToast("reset_pin.message.error");
    type(reset, ViewIds.code, code("+1 555 0100"));
    click(reset, ViewIds.reset);
    assertHome("u-anna");
    assertEquals("2468", user("u-anna").getString("pin"));
  }

  @Test
  public void b9ExternalIdSignsInUnknownIdFails() throws Exception {
    Activity login = open("external");
    // For this login type the skip button's text is Skip.
    assertEquals("Skip", ((android.widget.Button) login.findViewById(ViewIds.skip_login)).getText().toString());
    // An unknown external id fails. The leading space on the next id shows that ids are trimmed.
    type(login, ViewIds.external_id, "EXT-999");
    click(login, ViewIds.login);
    assertToast("login.external.message_error");
    type(login, ViewIds.external_id, " EXT-100");
    click(login, ViewIds.login);
    assertHome("u-anna");
  }

  @Test
  public void b10SocialSignInThroughTheStandInThenTheServer() throws Exception {
    Activity login = open("social");
    assertEquals(View.VISIBLE, login.findViewById(ViewIds.fb_login).getVisibility());
    // Confirming this provider's dialog without entering anything ends in the login-failed message
    // and hides the overlay.
    click(login, ViewIds.twitter_login);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertToast("login.message.login_failed");
    assertEquals(View.GONE, login.findViewById(ViewIds.overlay).getVisibility());

    click(login, ViewIds.fb_login);
    dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // The dialog's view is a LinearLayout whose first two children are EditTexts, for name and
    // e-mail in that order.
    LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
    ((EditText) form.getChildAt(0)).setText("Dana Fox");
    ((EditText) form.getChildAt(1)).setText("dana@demo.example");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Intent home = next();
    assertEquals(BottomNavigationActivity.class.getName(), home.getComponent().getClassName());
    // The stored user is read back through toString into a JSONObject so its fields can be
    // checked.
    JSONObject user = new JSONObject(CurrentUser.getUser(login, Level.app()).toString());
    assertEquals("Dana Fox", user.getString("name"));
    // The server links the new account to the facebook provider as its first social account.
    assertEquals("facebook", user(user.getString("id")).getJSONArray("social_accounts").getJSONObject(0).getString("provider"));

    // The social login activity is still used after home was started, to try its signup and login
    // buttons.
    click(login, ViewIds.signup);
    Activity signup = nextScreen(EmailPasswordSignupActivity.class);
    type(signup, io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R.id.name, "Eva Gray");
    type(signup, ViewIds.email, "eva@demo.example");
    type(signup, ViewIds.password, "pw");
    click(signup, ViewIds.signup);
    // Signing up leads to confirmation, with the address passed in the email extra.
    assertEquals("eva@demo.example", nextScreen(EmailConfirmActivity.class).getIntent().getStringExtra("email"));
    click(login, ViewIds.login);
    Activity email = nextScreen(EmailPasswordLoginActivity.class);
    // Skip is hidden on the e-mail login screen reached from the social screen.
    assertEquals(View.GONE, email.findViewById(ViewIds.skip_login).getVisibility());
  }

  @Test
  public void b11TheInstallIdIsSentWithEachSignIn() throws Exception {
    Activity login = open("external");
    type(login, ViewIds.external_id, "EXT-100");
    click(login, ViewIds.login);
    assertHome("u-anna");
    // The install's device id, 36 characters long, is sent with the sign-in and stored first in
    // the user's devices.
    String id = CurrentUser.getDeviceId(login);
    assertEquals(36, id.length());
    assertEquals(id, user("u-anna").getJSONArray("devices").getString(0));
  }
}
