/*
 * Lets a user sign in with an email and PIN. setupViews inflates the layout and creates the
 * UserService, bindListeners wires the buttons and the PIN field's done action, and applyTheme
 * styles and labels the views. All three find views through findCachedView, so they only work
 * after setupViews has called setContentView. A login attempt trims and checks the input, shows a
 * full-screen overlay, and hands the service result to the inherited completeLogin or handleError.
 * Skipping login and requesting a PIN are other ways out, and the PIN request carries the typed
 * email on to EmailRequestResetPinActivity.
 */
package io.aida.plato.activities.login.email_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.aida.plato.AppHelper;
import io.aida.plato.Level;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.core.ui.HelpNavigator;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class EmailPinLoginActivity extends BaseActivity {
    private UserService userService;
    /**
     * Maps boxed view ids to the views found so far; it is created lazily on the first lookup and
     * kept for the activity's lifetime.
     */
    private HashMap viewCache;

    /**
     * Returns the view for id and searches the content view only on a miss. A null result is
     * stored too, but a null entry looks like a miss, so the next call searches again; a lookup
     * made before setContentView is retried instead of staying null.
     */
    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap();

        View cached = (View) viewCache.get(id);
        if (cached == null) {
            cached = this.findViewById(id);
            viewCache.put(id, cached);
        }
        return cached;
    }

    /**
     * These static forwarders give the anonymous listeners and the service callback one way in to
     * the instance methods and the inherited getters.
     */
    public static final void attemptLogin(EmailPinLoginActivity activity) {
        activity.submitLogin();
    }

    public static final Level getLevel(EmailPinLoginActivity activity) {
        return activity.getLevel();
    }

    public static final LabelProvider getStrings(EmailPinLoginActivity activity) {
        return activity.getLabelProvider();
    }

    public static final void onLoginSuccess(EmailPinLoginActivity activity) {
        activity.completeLogin();
    }

    public static final void handleLoginError(EmailPinLoginActivity activity, int errorCode) {
        activity.handleError(errorCode);
    }

    /**
     * Reads both fields and calls the service only if neither is blank after trimming and the
     * trimmed email passes StringUtils.isValidEmail. Both rejections show the same validation
     * label, so an empty PIN and an email of "abc" give the same warning.
     */
    private final void submitLogin() {
        EditText emailView = (EditText) this.findCachedView(ViewIds.email);

        String email = emailView.getText().toString();

        EditText pinView = (EditText) this.findCachedView(ViewIds.pin);
        String pin = pinView.getText().toString();

        if (email.trim().length() == 0 || pin.trim().length() == 0) {
            ToastUtils.showWarning(this, this.getLabelProvider().getLabel("login.message.validation"));
            return;
        }

        String emailTrimmed = email.trim();
        if (!StringUtils.isValidEmail(emailTrimmed)) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
            return;
        }

        // The overlay stays up until the callback answers; success leaves it visible while
        // completeLogin runs, and only onError hides it again.
        RelativeLayout overlay = (RelativeLayout) this.findCachedView(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        this.userService.login(emailTrimmed, pin.trim(), new ApiCallback<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
                EmailPinLoginActivity.onLoginSuccess(EmailPinLoginActivity.this);
            }

            @Override
            public void onError(int code) {
                RelativeLayout overlay = (RelativeLayout) EmailPinLoginActivity.this.findCachedView(ViewIds.overlay);
                overlay.setVisibility(View.GONE);
                EmailPinLoginActivity.handleLoginError(EmailPinLoginActivity.this, code);
            }
        });
    }

    /**
     * Five views get handlers: clicking login and pressing done in the PIN field both run
     * submitLogin, reset opens the PIN request screen, and skip and help have their own handlers.
     * At the end, the help button's visibility follows the app's login settings.
     */
    @Override
    public void bindListeners() {
        ((Button) findCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailPinLoginActivity.attemptLogin(EmailPinLoginActivity.this);
            }
        });

        ((EditText) findCachedView(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    attemptLogin(EmailPinLoginActivity.this);
                }

                // Returning false leaves the event unconsumed, so the editor's default done
                // handling still runs after the login attempt starts.
                return false;
            }
        });

        ((Button) findCachedView(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(EmailPinLoginActivity.this, EmailRequestResetPinActivity.class);
                // The builder carries the current level and the trimmed email under "email", which
                // EmailRequestResetPinActivity reads back to prefill its field; apply() runs
                // before the intent is started.
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(EmailPinLoginActivity.getLevel(EmailPinLoginActivity.this));
                EditText email = (EditText) findCachedView(ViewIds.email);
                builder.put("email", email.getText().toString().trim());
                builder.apply();
                startActivity(intent);
            }
        });

        ((Button) findCachedView(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Skipping reuses the login overlay with different text, replacing the logging-in
                // label set in applyTheme, and goes straight to completeLogin without any call to
                // userService.
                TextView overlayText = (TextView) findCachedView(ViewIds.overlay_text);
                overlayText.setText(getStrings(EmailPinLoginActivity.this).getLabel("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                overlay.setVisibility(View.VISIBLE);
                onLoginSuccess(EmailPinLoginActivity.this);
            }
        });

        ((Button) findCachedView(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HelpNavigator.INSTANCE.open(EmailPinLoginActivity.this, EmailPinLoginActivity.getLevel(EmailPinLoginActivity.this));
            }
        });

        // Help visibility comes from getAppConfig() here, while skip visibility in setupViews
        // comes from the level's config.
        if (!this.getAppConfig().getLoginSettings().isHelpEnabled()) {
            Button haveTrouble = (Button) this.findCachedView(ViewIds.have_trouble);
            haveTrouble.setVisibility(View.GONE);
        } else {
            Button haveTrouble = (Button) this.findCachedView(ViewIds.have_trouble);
            haveTrouble.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setupViews() {
        // This is the only setContentView in the class, and findCachedView is used right below, so
        // the layout must be set first.
        this.setContentView(R.layout.email_pin_login);
        this.setTitle("Login with Email and Pin");
        // submitLogin relies on this field being set here.
        this.userService = new UserService(this, this.getLevel());
        // With skipping disabled, the skip button is hidden and the reset button's content is
        // centred.
        if (this.getLevel().forContext(this).config().getLoginSettings().isSkipEnabled()) {
            Button skipLogin = (Button) this.findCachedView(ViewIds.skip_login);
            skipLogin.setVisibility(View.VISIBLE);
        } else {
            Button reset = (Button) this.findCachedView(ViewIds.reset);
            reset.setGravity(Gravity.CENTER);
            Button skipLogin = (Button) this.findCachedView(ViewIds.skip_login);
            skipLogin.setVisibility(View.GONE);
        }

        // Slides the login container up into place over 1000 ms.
        YoYo.with(Techniques.SlideInUp).duration(1000L).playOn((LinearLayout) this.findCachedView(ViewIds.login_container));
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The window flag calls and setStatusBarColor exist only from API 21, which is why there
        // is a runtime check beside the annotation.
        if (AppHelper.AppSettings.getSdkVersion() >= 21) {
            // draw the status bar background ourselves instead of a translucent bar
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            // The colour set here shows only because of the two flag changes above.
            window.setStatusBarColor(this.getViewStyler().getStatusBarColor());
        }

        ((EditText) this.findCachedView(ViewIds.email)).setTypeface(this.getTypeface());
        ((EditText) this.findCachedView(ViewIds.pin)).setTypeface(this.getTypeface());
        // Only the login button gets button styling; the other three buttons are styled as text
        // views by styleContainer below.
        this.getViewStyler().styleButtons(Arrays.asList(new Button[]{(Button) this.findCachedView(ViewIds.login)}));
        ViewStyler styler = this.getViewStyler();
        LinearLayout container = (LinearLayout) this.findCachedView(ViewIds.login_container);
        // EditText and Button both extend TextView, so the two fields and three buttons fit in one
        // TextView array.
        List textViews = Arrays.asList(new TextView[]{(EditText) this.findCachedView(ViewIds.email), (EditText) this.findCachedView(ViewIds.pin), (Button) this.findCachedView(ViewIds.skip_login), (Button) this.findCachedView(ViewIds.reset), (Button) this.findCachedView(ViewIds.have_trouble)});
        styler.styleContainer(container, textViews, new ArrayList());
        ((EditText) this.findCachedView(ViewIds.email)).setHint(this.getLabelProvider().getLabel("login.labels.email"));
        ((EditText) this.findCachedView(ViewIds.pin)).setHint(this.getLabelProvider().getLabel("login.labels.pin"));
        ((Button) this.findCachedView(ViewIds.login)).setText(this.getLabelProvider().getLabel("login.labels.login"));
        ((Button) this.findCachedView(ViewIds.have_trouble)).setText(this.getLabelProvider().getLabel("login.labels.contact_support"));
        ((Button) this.findCachedView(ViewIds.skip_login)).setText(this.getLabelProvider().getLabel("login.labels.skip"));
        ((Button) this.findCachedView(ViewIds.reset)).setText(this.getLabelProvider().getLabel("login.labels.request_pin"));
        ((TextView) this.findCachedView(ViewIds.overlay_text)).setText(this.getLabelProvider().getLabel("login.labels.logging_in"));
    }
}
