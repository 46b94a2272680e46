/*
 * Runs the email-and-password sign-in screen. setupViews loads the layout, creates the UserService
 * and may hide the skip button, depending on the launching intent's extras and the login settings.
 * applyTheme styles the views and sets their labels, and bindListeners wires login, the keyboard
 * done action, password reset, help and skip. login trims and checks both fields, shows the
 * overlay and calls UserService.login. A verified user completes login, an unverified one goes to
 * EmailConfirmActivity with the email, and an error hides the overlay and goes to handleError;
 * every view is reached through the findViewCached map.
 */
package io.aida.plato.activities.login.email_password;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.AppHelper;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.core.ui.HelpNavigator;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.User;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EmailPasswordLoginActivity extends BaseActivity {
    /**
     * Map from view id to the found View. It is filled lazily by findViewCached and never cleared.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned in setupViews. login throws an uninitialized-property exception if it runs before
     * that.
     */
    private UserService userService;

    /**
     * Checks run in a fixed order: email not blank, password not blank, then email format. The
     * first failure shows the validation warning and returns without any request.
     */
    private final void login() {
        EditText editText = (EditText) findViewCached(ViewIds.email);
        // checkExpressionValueIsNotNull throws if the email view is missing, so the layout must
        // contain it.
        Intrinsics.checkExpressionValueIsNotNull(editText, "email");
        // email is final because the login callback reads it after this method has returned.
        final String email = editText.getText().toString();
        EditText editText2 = (EditText) findViewCached(ViewIds.password);
        Intrinsics.checkExpressionValueIsNotNull(editText2, "password");
        String password = editText2.getText().toString();
        // Trim surrounding whitespace
        int length = email.length() - 1;
        int i = 0;
        boolean startFound = false;
        while (i <= length) {
            boolean isBlank = Intrinsics.compare((int) email.charAt(!startFound ? i : length), 32) <= 0;
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    i++;
                }
            } else if (!isBlank) {
                break;
            } else {
                length--;
            }
        }
        // A blank or all-space email yields an empty slice here and stops before the password is
        // looked at.
        if (email.subSequence(i, length + 1).toString().length() == 0) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
            return;
        }
        // Trim surrounding whitespace
        int length2 = password.length() - 1;
        int i2 = 0;
        boolean startFound2 = false;
        while (i2 <= length2) {
            // Same blank rule for the password: "   " ends with i2=3 and length2=2, which gives an
            // empty slice and the warning. The password itself is sent untrimmed; trimming is only
            // used for this check.
            boolean isBlank2 = Intrinsics.compare((int) password.charAt(!startFound2 ? i2 : length2), 32) <= 0;
            if (!startFound2) {
                if (!isBlank2) {
                    startFound2 = true;
                } else {
                    i2++;
                }
            } else if (!isBlank2) {
                break;
            } else {
                length2--;
            }
        }
        if (password.subSequence(i2, length2 + 1).toString().length() == 0) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
            return;
        }
        // Trim surrounding whitespace
        int length3 = email.length() - 1;
        // The email is trimmed again for the format check, and the result always equals the first
        // trim.
        int i3 = 0;
        boolean startFound3 = false;
        while (i3 <= length3) {
            boolean isBlank3 = Intrinsics.compare((int) email.charAt(!startFound3 ? i3 : length3), 32) <= 0;
            if (!startFound3) {
                if (!isBlank3) {
                    startFound3 = true;
                } else {
                    i3++;
                }
            } else if (!isBlank3) {
                break;
            } else {
                length3--;
            }
        }
        if (StringUtils.isValidEmail((CharSequence) email.subSequence(i3, length3 + 1).toString())) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewCached(ViewIds.overlay);
            Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "overlay");
            // The overlay stays visible until onError hides it or the success path leaves the
            // screen.
            relativeLayout.setVisibility(0);
            UserService userService2 = this.userService;
            if (userService2 != null) {
                userService2.login(email.trim(), password, new ApiCallback<User>() {
                    @Override
                    public void onError(int statusCode) {
                        RelativeLayout overlay = (RelativeLayout) EmailPasswordLoginActivity.this.findViewCached(ViewIds.overlay);
                        Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
                        // GONE uncovers the form; handleError then reports the status.
                        overlay.setVisibility(8);
                        EmailPasswordLoginActivity.this.handleError(statusCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, User data) {
                        // Throws if the service delivers a null user.
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        // isVerified decides the branch. Verified users complete login at once;
                        // others get the code-sent toast and move to EmailConfirmActivity with the
                        // trimmed email, and this screen finishes.
                        if (data.isVerified()) {
                            EmailPasswordLoginActivity.this.completeLogin();
                        } else {
                            ToastUtils.showSuccess(EmailPasswordLoginActivity.this, EmailPasswordLoginActivity.this.getLabelProvider().getLabel("login.message.code_sent"));
                            Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailConfirmActivity.class);
                            IntentBuilder intentBuilder = new IntentBuilder(intent);
                            intentBuilder.withLevel(EmailPasswordLoginActivity.this.getLevel());
                            intentBuilder.put("email", email.trim());
                            intentBuilder.apply();
                            EmailPasswordLoginActivity.this.startActivity(intent);
                            EmailPasswordLoginActivity.this.finish();
                        }
                    }
                });
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("userService");
                throw null;
            }
        } else {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
        }
    }

    @Override
    public void bindListeners() {
        ((Button) findViewCached(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        ((EditText) findViewCached(ViewIds.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                // 6 is the "done" IME action
                if (actionId == 6) {
                    login();
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs after login starts.
                return false;
            }
        });
        ((Button) findViewCached(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset screen receives the email text exactly as typed, untrimmed, through
                // putExtra rather than put. This screen then finishes.
                Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailRequestResetPasswordActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.withLevel(getLevel());
                EditText editText = (EditText) findViewCached(ViewIds.email);
                Intrinsics.checkExpressionValueIsNotNull(editText, "email");
                intentBuilder.putExtra("email", editText.getText().toString());
                intentBuilder.apply();
                startActivity(intent);
                finish();
            }
        });
        ((Button) findViewCached(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpNavigator.INSTANCE.open(EmailPasswordLoginActivity.this, getLevel());
            }
        });
        // The help button's visibility follows isHelpEnabled from the app config and is set
        // explicitly in both branches.
        if (!getAppConfig().getLoginSettings().isHelpEnabled()) {
            Button button = (Button) findViewCached(ViewIds.have_trouble);
            if (button != null) {
                button.setVisibility(8);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Button button2 = (Button) findViewCached(ViewIds.have_trouble);
            if (button2 != null) {
                button2.setVisibility(0);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        ((Button) findViewCached(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay text is replaced with the skipping label first, because applyTheme
                // set it to the logging-in label.
                TextView textView = (TextView) findViewCached(ViewIds.overlay_text);
                Intrinsics.checkExpressionValueIsNotNull(textView, "overlay_text");
                textView.setText(getLabelProvider().getLabel("login.labels.skipping_login"));
                RelativeLayout relativeLayout = (RelativeLayout) findViewCached(ViewIds.overlay);
                Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "overlay");
                relativeLayout.setVisibility(0);
                completeLogin();
            }
        });
    }

    @Override
    public void setupViews() {
        // The layout must be set before any findViewCached call can find views, and userService is
        // created here for login.
        setContentView(R.layout.email_password_login);
        this.userService = new UserService(this, getLevel());
        AppConfig config = getLevel().forContext(this).config();
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The launching intent must carry extras; with none, this method throws.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Skip is hidden when isChild is true or skipping is off in the settings; otherwise
            // the layout's default visibility stays. Gravity 17 is Gravity.CENTER, which
            // re-centres the reset button once skip is gone.
            if (extras.getBoolean("isChild", false) || !config.getLoginSettings().isSkipEnabled()) {
                Button button = (Button) findViewCached(ViewIds.skip_login);
                Intrinsics.checkExpressionValueIsNotNull(button, "skip_login");
                button.setVisibility(8);
                Button button2 = (Button) findViewCached(ViewIds.reset);
                Intrinsics.checkExpressionValueIsNotNull(button2, "reset");
                button2.setGravity(17);
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // Window flags and the status bar colour are changed only on API 21 and up, where
        // setStatusBarColor exists.
        if (AppHelper.AppSettings.getSdkVersion() >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(getViewStyler().getStatusBarColor());
        }
        ViewStyler viewStyler = getViewStyler();
        // Only the login button gets button styling. The remaining text views are styled with the
        // container below, together with an empty second list.
        List asList = Arrays.asList(new Button[]{(Button) findViewCached(ViewIds.login)});
        Intrinsics.checkExpressionValueIsNotNull(asList, "Arrays.asList(login)");
        viewStyler.styleButtons(asList);
        ViewStyler viewStyler2 = getViewStyler();
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.login_container);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "login_container");
        // These five views are the ones styled inside login_container; a view missing from this
        // list keeps its layout styling.
        List asList2 = Arrays.asList(new TextView[]{(EditText) findViewCached(ViewIds.email), (EditText) findViewCached(ViewIds.password), (Button) findViewCached(ViewIds.reset), (Button) findViewCached(ViewIds.skip_login), (Button) findViewCached(ViewIds.have_trouble)});
        Intrinsics.checkExpressionValueIsNotNull(asList2, "Arrays.asList<TextView>(\u2026skip_login, have_trouble)");
        viewStyler2.styleContainer(linearLayout, asList2, new ArrayList());
        EditText editText = (EditText) findViewCached(ViewIds.email);
        Intrinsics.checkExpressionValueIsNotNull(editText, "email");
        editText.setHint(getLabelProvider().getLabel("login.labels.email"));
        EditText editText2 = (EditText) findViewCached(ViewIds.password);
        Intrinsics.checkExpressionValueIsNotNull(editText2, "password");
        editText2.setHint(getLabelProvider().getLabel("login.labels.password"));
        Button button = (Button) findViewCached(ViewIds.login);
        Intrinsics.checkExpressionValueIsNotNull(button, "login");
        button.setText(getLabelProvider().getLabel("login.labels.login"));
        Button button2 = (Button) findViewCached(ViewIds.skip_login);
        Intrinsics.checkExpressionValueIsNotNull(button2, "skip_login");
        button2.setText(getLabelProvider().getLabel("login.labels.skip"));
        Button button3 = (Button) findViewCached(ViewIds.reset);
        Intrinsics.checkExpressionValueIsNotNull(button3, "reset");
        button3.setText(getLabelProvider().getLabel("login.labels.forgot_password"));
        TextView textView = (TextView) findViewCached(ViewIds.overlay_text);
        Intrinsics.checkExpressionValueIsNotNull(textView, "overlay_text");
        // This is the default overlay text shown during login; the skip handler overwrites it.
        textView.setText(getLabelProvider().getLabel("login.labels.logging_in"));
        ((Button) findViewCached(ViewIds.have_trouble)).setText(getLabelProvider().getLabel("login.labels.contact_support"));
    }

    // Looks up a view by id, caching the result
    public View findViewCached(int i) {
        // The map is created lazily on the first lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A null entry is treated as absent, so a missing view is searched for again on every
        // call. A found view is afterwards served from the map.
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
