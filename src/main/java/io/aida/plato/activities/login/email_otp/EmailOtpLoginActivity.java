/*
 * Runs the sign-in screen where the user types an email and asks for a one-time pin to be sent.
 * setupViews loads the layout, creates the UserService and shows or hides the skip button from the
 * login settings. applyTheme styles the views and sets every visible text from the label provider,
 * and bindListeners wires the login, skip and help buttons. Pressing login runs requestOtp, which
 * checks the trimmed email, shows the overlay and asks UserService to send the pin. On success,
 * openConfirmScreen hands the email to EmailConfirmActivity and closes this screen; every view is
 * reached through findViewCached and its shared id-to-view map.
 */
package io.aida.plato.activities.login.email_otp;

import android.annotation.TargetApi;
import android.content.Intent;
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
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.core.ui.HelpNavigator;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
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

public final class EmailOtpLoginActivity extends BaseActivity {
    /**
     * Map from view id to the View found for it. It is created on the first findViewCached call
     * and never cleared, so entries stay tied to the layout set in setupViews.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned in setupViews. requestOtp throws an uninitialized-property exception if the login
     * button is pressed before that has run.
     */
    private UserService userService;

    /**
     * Validates the email field and, only if it passes, starts the pin request. Blank input and a
     * malformed address both get the same validation warning and make no network call.
     */
    private final void requestOtp() {
        EditText editText = (EditText) findViewCached(ViewIds.email);
        // A missing email view makes the method throw instead of quietly skipping the request.
        if (editText != null) {
            String email = editText.getText().toString();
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
            // Input made only of blanks pushes i past length, for example "   " ends with i=3 and
            // length=2. The slice is then empty and the else branch shows the warning.
            if (email.subSequence(i, length + 1).toString().length() != 0) {
                // Trim surrounding whitespace
                int length2 = email.length() - 1;
                // The same trim runs again on the unchanged text, so i2 and length2 end equal to i
                // and length.
                int i2 = 0;
                boolean startFound2 = false;
                while (i2 <= length2) {
                    boolean isBlank2 = Intrinsics.compare((int) email.charAt(!startFound2 ? i2 : length2), 32) <= 0;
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
                // Only the trimmed text is checked, so leading or trailing spaces alone never
                // trigger the warning.
                if (!StringUtils.isValidEmail((CharSequence) email.subSequence(i2, length2 + 1).toString())) {
                    ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
                    return;
                }
                RelativeLayout relativeLayout = (RelativeLayout) findViewCached(ViewIds.overlay);
                if (relativeLayout != null) {
                    // Visibility 0 is View.VISIBLE, so the overlay covers the form while the
                    // request runs. Only onError hides it again, because success leaves this
                    // screen.
                    relativeLayout.setVisibility(0);
                    UserService userService2 = this.userService;
                    if (userService2 != null) {
                        // email.trim() yields the same text that passed validation, so the address
                        // sent matches the one checked.
                        userService2.sendOtp(email.trim(), new ApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(int statusCode, Boolean data) {
                                // The boxed result is unboxed and passed to the primitive overload
                                // below; a null Boolean would throw here. The flag itself is never
                                // read, so any success reply shows the sent toast.
                                onSuccess(statusCode, data.booleanValue());
                            }

                            @Override
                            public void onError(int statusCode) {
                                RelativeLayout overlay = (RelativeLayout) EmailOtpLoginActivity.this.findViewCached(ViewIds.overlay);
                                Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
                                // 8 is View.GONE, which uncovers the form so the user can try
                                // again.
                                overlay.setVisibility(8);
                                // HTTP 403 gets the full_locked message; every other status gets
                                // the generic pin error message.
                                if (statusCode == 403) {
                                    ToastUtils.showError(EmailOtpLoginActivity.this, EmailOtpLoginActivity.this.getLabelProvider().getLabel("login.message.full_locked"));
                                } else {
                                    ToastUtils.showError(EmailOtpLoginActivity.this, EmailOtpLoginActivity.this.getLabelProvider().getLabel("email_otp.message.error"));
                                }
                            }

                            public void onSuccess(int statusCode, boolean sent) {
                                ToastUtils.showSuccess(EmailOtpLoginActivity.this, EmailOtpLoginActivity.this.getLabelProvider().getLabel("email_otp.message.otp_sent"));
                                EmailOtpLoginActivity.this.openConfirmScreen();
                            }
                        });
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("userService");
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Opens EmailConfirmActivity with the level and the trimmed email, then finishes this activity
     * so it is no longer on the back stack.
     */
    private final void openConfirmScreen() {
        Intent intent = new Intent(this, EmailConfirmActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(getLevel());
        EditText editText = (EditText) findViewCached(ViewIds.email);
        Intrinsics.checkExpressionValueIsNotNull(editText, "email");
        // Reads the email field again rather than reusing the value sent, trimming it the same
        // way.
        intentBuilder.put("email", editText.getText().toString().trim());
        intentBuilder.apply();
        startActivity(intent);
        finish();
    }

    @Override
    public void bindListeners() {
        Button button = (Button) findViewCached(ViewIds.login);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestOtp();
                }
            });
            Button button2 = (Button) findViewCached(ViewIds.skip_login);
            if (button2 != null) {
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The overlay text is swapped to the skipping label before the overlay is
                        // shown, because applyTheme set it to the requesting-pin label.
                        TextView textView = (TextView) findViewCached(ViewIds.overlay_text);
                        if (textView == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        textView.setText(getLabelProvider().getLabel("login.labels.skipping_login"));
                        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(ViewIds.overlay);
                        if (relativeLayout == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        relativeLayout.setVisibility(0);
                        completeLogin();
                    }
                });
                ((Button) findViewCached(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelpNavigator.INSTANCE.open(EmailOtpLoginActivity.this, getLevel());
                    }
                });
                // The help button's visibility follows isHelpEnabled and is set explicitly in both
                // branches, so it does not depend on the layout default.
                if (!getAppConfig().getLoginSettings().isHelpEnabled()) {
                    Button button3 = (Button) findViewCached(ViewIds.have_trouble);
                    if (button3 != null) {
                        button3.setVisibility(8);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Button button4 = (Button) findViewCached(ViewIds.have_trouble);
                    if (button4 != null) {
                        button4.setVisibility(0);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void setupViews() {
        // View lookups depend on this layout being set, and userService is created here for
        // requestOtp.
        setContentView(R.layout.email_otp_login);
        setTitle("Login with Email and Pin");
        this.userService = new UserService(this, getLevel());
        // The skip button is shown (0) or gone (8) from isSkipEnabled. This reads config through
        // getLevel().forContext(this), while bindListeners uses getAppConfig().
        if (getLevel().forContext(this).config().getLoginSettings().isSkipEnabled()) {
            Button button = (Button) findViewCached(ViewIds.skip_login);
            if (button != null) {
                button.setVisibility(0);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Button button2 = (Button) findViewCached(ViewIds.skip_login);
            if (button2 != null) {
                button2.setVisibility(8);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        // Slides the form container up over 1000 ms each time the views are set up.
        YoYo.with(Techniques.SlideInUp).duration(1000).playOn((LinearLayout) findViewCached(ViewIds.login_container));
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
        EditText editText = (EditText) findViewCached(ViewIds.email);
        if (editText != null) {
            editText.setTypeface(getTypeface());
            ViewStyler viewStyler = getViewStyler();
            Button button = (Button) findViewCached(ViewIds.login);
            if (button != null) {
                // styleButtons receives only the login button. The other text views are styled
                // through the container call below, which gets an empty second list.
                List list = Arrays.asList(button);
                Intrinsics.checkExpressionValueIsNotNull(list, "Arrays.asList(login!!)");
                viewStyler.styleButtons(list);
                ViewStyler viewStyler2 = getViewStyler();
                LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.login_container);
                Intrinsics.checkExpressionValueIsNotNull(linearLayout, "login_container");
                List asList = Arrays.asList(new TextView[]{(EditText) findViewCached(ViewIds.email), (Button) findViewCached(ViewIds.skip_login), (Button) findViewCached(ViewIds.have_trouble)});
                Intrinsics.checkExpressionValueIsNotNull(asList, "Arrays.asList<TextView>(\u2026skip_login, have_trouble)");
                viewStyler2.styleContainer(linearLayout, asList, new ArrayList());
                EditText editText2 = (EditText) findViewCached(ViewIds.email);
                if (editText2 != null) {
                    // Hints and button texts all come from the label provider, so changing a label
                    // key changes the text shown.
                    editText2.setHint(getLabelProvider().getLabel("login.labels.email"));
                    Button button2 = (Button) findViewCached(ViewIds.login);
                    if (button2 != null) {
                        button2.setText(getLabelProvider().getLabel("email_otp.labels.request"));
                        Button button3 = (Button) findViewCached(ViewIds.have_trouble);
                        Intrinsics.checkExpressionValueIsNotNull(button3, "have_trouble");
                        button3.setText(getLabelProvider().getLabel("login.labels.contact_support"));
                        Button button4 = (Button) findViewCached(ViewIds.skip_login);
                        if (button4 != null) {
                            button4.setText(getLabelProvider().getLabel("login.labels.skip"));
                            TextView textView = (TextView) findViewCached(ViewIds.overlay_text);
                            if (textView != null) {
                                // This is the default overlay text for the pin request; the skip
                                // handler overwrites it before showing the overlay.
                                textView.setText(getLabelProvider().getLabel("email_otp.labels.requesting_otp"));
                                return;
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    // Looks up a view by id, caching the result
    public View findViewCached(int i) {
        // The map is created lazily on the first lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A null entry reads the same as no entry, so a missing view is searched for again on
        // every call. A found view is afterwards returned from the map without searching the tree.
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
