/*
 * Lets a user set a new pin by entering a reset code, their email and the new pin, then sends
 * these to UserService.resetPin. setupViews loads the layout, reads the email from the launching
 * intent and creates the service. applyTheme styles and labels the views. bindListeners prefills
 * the email and connects the reset button and the pin field's Done key to submitReset. A
 * full-screen overlay is shown while the request runs; an error hides it and shows a toast, and
 * success hands off to completeLogin.
 */
package io.aida.plato.activities.login.email_pin;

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
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class EmailResetPinActivity extends BaseActivity {
    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private HashMap viewCache;
    /**
     * Read from the intent's "email" extra in setupViews and used only to prefill the email field.
     */
    private String email;
    private UserService userService;

    /**
     * Calls findViewById only when the cache has no entry for the id. A lookup that finds nothing
     * stores null, which reads back as a miss, so that id is searched for again on every call. The
     * result is only meaningful after setupViews has set the content layout.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public EmailResetPinActivity() {
        super();
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // setStatusBarColor needs API 21, so older devices skip this block and keep their default
        // status bar.
        if (AppHelper.AppSettings.getSdkVersion() >= 21) {
            // Let the window draw the status bar background in the theme colour
            Window window = this.getWindow();
            window.addFlags(-2147483648);
            window = this.getWindow();
            window.clearFlags(67108864);
            Window statusWindow = this.getWindow();
            statusWindow.setStatusBarColor(this.getViewStyler().getStatusBarColor());
        }

        ViewStyler styler = this.getViewStyler();
        // Only the reset button gets button styling. The three input fields are passed to
        // styleContainer together with the login container and an empty list as the last argument.
        List buttons = Arrays.asList(new Button[]{(Button) this.getCachedView(ViewIds.reset)});
        styler.styleButtons(buttons);
        styler = this.getViewStyler();
        LinearLayout container = (LinearLayout) this.getCachedView(ViewIds.login_container);
        List fields = Arrays.asList(new TextView[]{((EditText) this.getCachedView(ViewIds.code)), ((EditText) this.getCachedView(ViewIds.email)), ((EditText) this.getCachedView(ViewIds.pin))});
        styler.styleContainer(container, fields, new ArrayList());
        ((EditText) this.getCachedView(ViewIds.email)).setHint(this.getLocalizer().getLabel("reset_pin.labels.email"));
        ((EditText) this.getCachedView(ViewIds.code)).setHint(this.getLocalizer().getLabel("reset_pin.labels.code"));
        ((EditText) this.getCachedView(ViewIds.pin)).setHint(this.getLocalizer().getLabel("reset_pin.labels.new_password"));
        ((Button) this.getCachedView(ViewIds.reset)).setText(this.getLocalizer().getLabel("reset_pin.labels.reset"));
    }

    @Override
    public void bindListeners() {
        // The field is filled only when the passed email passes StringUtils.isValidEmail, so a
        // malformed value leaves it empty.
        if (StringUtils.isValidEmail(this.email)) {
            ((EditText) this.getCachedView(ViewIds.email)).setText(this.email);
        }

        ((Button) this.getCachedView(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailResetPinActivity.this.submitReset();
            }
        });
        ((EditText) this.getCachedView(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 6 is the keyboard's Done action. Returning false leaves the event to
                // the field's default handling after the submit.
                if (actionId == 6) {
                    EmailResetPinActivity.this.submitReset();
                }

                return false;
            }
        });
    }

    @Override
    public void setupViews() {
        this.setTitle("Reset Pin");
        this.setContentView(R.layout.email_reset_pin);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();

        this.email = extras.getString("email");
        // The service is tied to this activity and its level, and submitReset relies on it being
        // created here.
        this.userService = new UserService(this, this.getLevel());
    }

    /**
     * Either starts the reset request or shows the validation warning. The early return after the
     * request starts means the warning appears only when validation fails.
     */
    private final void submitReset() {
        // The checks below trim the text, and resetPin receives the trimmed values. For example,
        // " 1234 " passes and is sent as "1234".
        String code = ((EditText) this.getCachedView(ViewIds.code)).getText().toString();
        String enteredEmail = ((EditText) this.getCachedView(ViewIds.email)).getText().toString();
        String pin = ((EditText) this.getCachedView(ViewIds.pin)).getText().toString();

        // Code, new pin and email must not be blank, and the email must be valid
        if (code.trim().length() != 0
                && pin.trim().length() != 0
                && enteredEmail.trim().length() != 0
                && StringUtils.isValidEmail(enteredEmail.trim())) {
            RelativeLayout overlay = (RelativeLayout) this.getCachedView(ViewIds.overlay);
            // Visibility 0 shows the overlay. It stays up until onError hides it, and on success
            // it is left showing while completeLogin runs.
            overlay.setVisibility(0);
            UserService service = this.userService;

            service.resetPin(code.trim(), enteredEmail.trim(), pin.trim(), new ApiCallback<User>() {
                @Override
                public void onError(int statusCode) {
                    RelativeLayout overlay = (RelativeLayout) EmailResetPinActivity.this.getCachedView(ViewIds.overlay);
                    overlay.setVisibility(8);
                    // A 403 gets the locked message and returns, so the generic error toast is not
                    // shown as well. Any other status, for example 500, falls through to the
                    // generic error.
                    if (statusCode == 403) {
                        ToastUtils.showError(EmailResetPinActivity.this, EmailResetPinActivity.this.getLocalizer().getLabel("reset_pin.message.locked"));
                        return;
                    }

                    ToastUtils.showError(EmailResetPinActivity.this, EmailResetPinActivity.this.getLocalizer().getLabel("reset_pin.message.error"));
                }

                @Override
                public void onSuccess(int statusCode, User data) {
                    EmailResetPinActivity.this.completeLogin();
                }
            });
            return;
        }

        ToastUtils.showWarning(this, this.getLocalizer().getLabel("reset_pin.message.validation"));
    }
}
