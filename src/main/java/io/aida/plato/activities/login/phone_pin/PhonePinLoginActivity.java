/*
 * Phone-and-PIN login screen for the current level. setupViews inflates the layout, creates the
 * UserService and shows or hides the skip button from the login settings, and applyTheme styles
 * and labels the views. bindListeners wires the buttons, and onResume replays the entry animation.
 * The login button or the keyboard's Done key on the pin field runs validateAndLogin, which shows
 * the overlay and calls UserService.login. An error hides the overlay and passes the code to
 * handleError; a success either calls completeLogin or forwards the trimmed phone to
 * PhoneConfirmActivity. Every view lookup goes through findCachedView, which keeps found views in
 * viewCache.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.AppHelper;
import io.aida.plato.activities.login.phone_otp.PhoneConfirmActivity;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.core.ui.HelpNavigator;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.models.User;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PhonePinLoginActivity extends BaseActivity {
    /**
     * Assigned only in setupViews, with the activity's level; validateAndLogin throws an
     * uninitialized-property exception if it is reached while this is still null.
     */
    private UserService userService;
    /**
     * Map from view id to the View that findViewById returned, created on first use by
     * findCachedView.
     */
    private HashMap viewCache;

    /**
     * Trimming rejects blank input, and the phone and pin sent to login are trimmed too. For
     * example, " 555 " passes the check and is sent as "555". An empty or
     * all-blank value in either field shows the validation toast instead.
     */
    private void validateAndLogin() {
        // The raw, untrimmed text is read here; the loops below trim only for the emptiness check,
        // and trim() is applied again where values are sent.
        final String phone = ((EditText) this.findCachedView(ViewIds.phone)).getText().toString();
        final String pin = ((EditText) this.findCachedView(ViewIds.pin)).getText().toString();

        // Strip characters up to ' ' from both ends of the phone before checking for emptiness
        int phoneStart = 0;
        int phoneEnd = phone.length() - 1;
        boolean phoneStartFound = false;
        while (phoneStart <= phoneEnd) {
            // Until a non-blank start is found the left index is examined; after that only the
            // right index moves. For "  12 ", phoneStart goes 0, 1, 2, stops at '1', then phoneEnd
            // goes from 4 to 3 and stops at '2', giving "12".
            boolean blank = phone.charAt(!phoneStartFound ? phoneStart : phoneEnd) <= ' ';
            if (!phoneStartFound) {
                if (!blank) {
                    phoneStartFound = true;
                } else {
                    phoneStart++;
                }
            } else {
                if (!blank) {
                    break;
                }
                phoneEnd--;
            }
        }

        // For an all-blank phone such as "   ", phoneStart passes phoneEnd and reaches 3 while
        // phoneEnd stays 2, so subSequence(3, 3) is empty and control drops to the toast at the
        // end.
        if (phone.subSequence(phoneStart, phoneEnd + 1).toString().length() != 0) {
            // Same stripping for the pin
            int pinStart = 0;
            int pinEnd = pin.length() - 1;
            boolean pinStartFound = false;
            while (pinStart <= pinEnd) {
                boolean blank = pin.charAt(!pinStartFound ? pinStart : pinEnd) <= ' ';
                if (!pinStartFound) {
                    if (!blank) {
                        pinStartFound = true;
                    } else {
                        pinStart++;
                    }
                } else {
                    if (!blank) {
                        break;
                    }
                    pinEnd--;
                }
            }

            // Only when both trimmed fields are non-empty does the request start; a failure in
            // either check reaches the validation toast below.
            if (pin.subSequence(pinStart, pinEnd + 1).toString().length() != 0) {
                // The overlay goes up before the request and is hidden again only in onError,
                // because on success this screen either completes login or finishes.
                RelativeLayout overlay = (RelativeLayout) this.findCachedView(ViewIds.overlay);
                overlay.setVisibility(0);
                UserService service = this.userService;
                if (service == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("userService");
                    throw null;
                }
                // The anonymous callback captures phone, which is why it is a final local; the
                // same trimmed value is later forwarded to the confirm screen.
                service.login(phone.trim(), pin.trim(), new ApiCallback<User>() {
                    @Override
                    public void onError(int code) {
                        RelativeLayout overlay = (RelativeLayout) PhonePinLoginActivity.this.findCachedView(ViewIds.overlay);
                        overlay.setVisibility(8);
                        // The status code goes to the inherited handleError.
                        PhonePinLoginActivity.this.handleError(code);
                    }

                    @Override
                    public void onSuccess(int status, User data) {
                        // An unconfirmed user sees a code-sent toast and is sent to
                        // PhoneConfirmActivity with this screen's level and the trimmed phone
                        // under "phone"; finish() takes this screen off the back stack.
                        if (data.isConfirmed()) {
                            PhonePinLoginActivity.this.completeLogin();
                        } else {
                            PhonePinLoginActivity activity = PhonePinLoginActivity.this;
                            ToastUtils.show(activity, activity.getLabelProvider().getLabel("login.message.code_sent_phone"));
                            Intent intent = new Intent(PhonePinLoginActivity.this, PhoneConfirmActivity.class);
                            IntentBuilder builder = new IntentBuilder(intent);
                            builder.withLevel(PhonePinLoginActivity.this.getLevel());
                            builder.put("phone", phone.trim());
                            // The builder wraps the same Intent object that startActivity
                            // receives, so build() runs before the activity is started.
                            builder.build();
                            PhonePinLoginActivity.this.startActivity(intent);
                            PhonePinLoginActivity.this.finish();
                        }

                    }
                });
                // This return skips the validation toast once a request is under way.
                return;
            }
        }

        // Reached when the trimmed phone or the trimmed pin is empty.
        ToastUtils.showError(this, this.getLabelProvider().getLabel("login.message.validation"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container is hidden, the bottom_to_top_entry animation is started on it, and it is
        // shown again. This runs on every resume, so the form enters again each time the screen
        // returns to the foreground.
        LinearLayout container = (LinearLayout) this.findCachedView(ViewIds.login_container);
        container.setVisibility(8);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top_entry);
        ((LinearLayout) this.findCachedView(ViewIds.login_container)).startAnimation(animation);
        container = (LinearLayout) this.findCachedView(ViewIds.login_container);
        container.setVisibility(0);
    }

    @Override
    public void bindListeners() {
        ((Button) this.findCachedView(ViewIds.login)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhonePinLoginActivity.this.validateAndLogin();
            }
        }));
        ((EditText) this.findCachedView(ViewIds.pin)).setOnEditorActionListener((TextView.OnEditorActionListener) (new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                // 6 is EditorInfo.IME_ACTION_DONE
                if (actionId == 6) {
                    PhonePinLoginActivity.this.validateAndLogin();
                }

                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // of the action still runs.
                return false;
            }
        }));
        ((Button) this.findCachedView(ViewIds.reset)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The phone field's trimmed text is passed on without validation, so it may be
                // empty; the reset screen uses it to prefill its own phone field, and this screen
                // is finished.
                Intent intent = new Intent(PhonePinLoginActivity.this, PhoneRequestResetPinActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(PhonePinLoginActivity.this.getLevel());
                EditText phone = (EditText) PhonePinLoginActivity.this.findCachedView(ViewIds.phone);
                builder.put("phone", phone.getText().toString().trim());
                builder.build();
                PhonePinLoginActivity.this.startActivity(intent);
                PhonePinLoginActivity.this.finish();
            }
        }));
        ((Button) this.findCachedView(ViewIds.skip_login)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Skipping replaces the overlay's logging-in text set in applyTheme and shows the
                // overlay, then calls completeLogin with no server request.
                TextView overlayText = (TextView) PhonePinLoginActivity.this.findCachedView(ViewIds.overlay_text);
                overlayText.setText((CharSequence) PhonePinLoginActivity.this.getStrings().getLabel("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) PhonePinLoginActivity.this.findCachedView(ViewIds.overlay);
                overlay.setVisibility(0);
                PhonePinLoginActivity.this.completeLogin();
            }
        }));
        ((Button) this.findCachedView(ViewIds.have_trouble)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                HelpNavigator navigator = HelpNavigator.INSTANCE;
                PhonePinLoginActivity activity = PhonePinLoginActivity.this;
                // Help opens through the HelpNavigator singleton, scoped to this screen's level.
                navigator.open(activity, activity.getLevel());
            }
        }));
        // The have_trouble listener is bound in every case; this flag only decides whether the
        // button is shown. Like skip login in setupViews, it reads the level's login settings.
        if (this.getAppConfig().getLoginSettings().isHelpEnabled()) {
            Button haveTrouble = (Button) this.findCachedView(ViewIds.have_trouble);
            if (haveTrouble != null) {
                haveTrouble.setVisibility(0);
                return;
            }

            Intrinsics.throwNpe();
            throw null;
        } else {
            Button haveTrouble = (Button) this.findCachedView(ViewIds.have_trouble);
            if (haveTrouble != null) {
                haveTrouble.setVisibility(8);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    @Override
    public void setupViews() {
        // The layout must be set before any findCachedView call, because lookups go through
        // findViewById on this content.
        this.setContentView(R.layout.phone_pin_login);
        this.userService = new UserService(this, this.getLevel());
        // The skip setting is read from the level's config for this context. The help flag in
        // bindListeners comes from getAppConfig() instead.
        if (this.getLevel().forContext(this).config().getLoginSettings().isSkipEnabled()) {
            Button skip = (Button) this.findCachedView(ViewIds.skip_login);
            skip.setVisibility(0);
        } else {
            // The reset button's gravity is changed only when skip is hidden.
            Button reset = (Button) this.findCachedView(ViewIds.reset);
            reset.setGravity(17);
            Button skip = (Button) this.findCachedView(ViewIds.skip_login);
            skip.setVisibility(8);
        }

    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The window flag changes and the status bar colour are applied only on SDK 21 and above,
        // matching @TargetApi(21); the colour is the styler's primary colour.
        if (AppHelper.AppSettings.getSdkVersion() >= 21) {
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getStyler().getPrimaryColor());
        }

        EditText phone = (EditText) this.findCachedView(ViewIds.phone);
        phone.setTypeface(this.getTypeface());
        EditText pin = (EditText) this.findCachedView(ViewIds.pin);
        pin.setTypeface(this.getTypeface());
        ViewStyler styler = this.getStyler();
        // Only the login button gets button styling; the fields and the other buttons are styled
        // as children of the container, with an empty extra list.
        List buttons = Arrays.asList(new Button[]{(Button) this.findCachedView(ViewIds.login)});
        styler.styleButtons(buttons);
        styler = this.getStyler();
        LinearLayout container = (LinearLayout) this.findCachedView(ViewIds.login_container);
        List views = Arrays.asList(new TextView[]{(EditText) this.findCachedView(ViewIds.phone), (EditText) this.findCachedView(ViewIds.pin), (Button) this.findCachedView(ViewIds.skip_login), (Button) this.findCachedView(ViewIds.reset), (Button) this.findCachedView(ViewIds.have_trouble)});
        styler.styleContainer(container, views, new ArrayList());
        phone = (EditText) this.findCachedView(ViewIds.phone);
        phone.setHint((CharSequence) this.getStrings().getLabel("login.labels.phone"));
        pin = (EditText) this.findCachedView(ViewIds.pin);
        pin.setHint((CharSequence) this.getStrings().getLabel("login.labels.pin"));
        Button login = (Button) this.findCachedView(ViewIds.login);
        login.setText((CharSequence) this.getStrings().getLabel("login.labels.login"));
        Button skip = (Button) this.findCachedView(ViewIds.skip_login);
        skip.setHint((CharSequence) this.getStrings().getLabel("login.labels.skip"));
        Button reset = (Button) this.findCachedView(ViewIds.reset);
        reset.setText((CharSequence) this.getStrings().getLabel("login.labels.request_pin"));
        TextView overlay = (TextView) this.findCachedView(ViewIds.overlay_text);
        // The overlay defaults to the logging-in label; the skip handler overwrites it when login
        // is skipped.
        overlay.setText((CharSequence) this.getStrings().getLabel("login.labels.logging_in"));
        Button haveTrouble = (Button) this.findCachedView(ViewIds.have_trouble);
        haveTrouble.setText((CharSequence) this.getStrings().getLabel("login.labels.contact_support"));
    }

    /**
     * Each id is boxed to an Integer key. On the first lookup findViewById is called and its
     * result is stored, and later calls return the stored view. A stored null reads back as a
     * miss, so an id that is not found is searched again on each call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
