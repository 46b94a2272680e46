/*
 * Lets a user ask for a password reset code by e-mail and then send that code with a new password.
 * The e-mail field is filled from the "email" extra, and both actions read it again, trimmed, each
 * time. requestCode only reports its outcome with a toast. resetPassword covers the form with an
 * overlay and, on success, hands over to completeLogin. Each button works on its own, so a reset
 * can be sent with a code the user already holds.
 */
package io.aida.plato.activities.login.email_password;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.Arrays;

/** Sends a reset code to the e-mail address, then sets a new password with it and signs in. */
public final class EmailRequestResetPasswordActivity extends BaseActivity {
    private UserService userService;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_request_reset_password);
        userService = new UserService(this, getLevel());
        ((EditText) findViewById(ViewIds.email)).setText(getIntent().getStringExtra("email"));
    }

    @Override
    public void bindListeners() {
        findViewById(ViewIds.reset).setOnClickListener(v -> requestCode());
        findViewById(ViewIds.login).setOnClickListener(v -> resetPassword());
    }

    @Override
    public void applyTheme() {
        getViewStyler().styleButtons(Arrays.asList((Button) findViewById(ViewIds.reset), (Button) findViewById(ViewIds.login)));
    }

    /**
     * The field is read again on every call, so an edit made between requesting the code and
     * resetting is picked up.
     */
    private String email() {
        return ((EditText) findViewById(ViewIds.email)).getText().toString().trim();
    }

    private void requestCode() {
        if (!StringUtils.isValidEmail(email())) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("forgot_pin.message.validation"));
            return;
        }
        // Success only shows a toast. The user stays on this screen to type the code and the new
        // password.
        userService.requestPinReset(email(), new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Boolean data) {
                ToastUtils.showSuccess(EmailRequestResetPasswordActivity.this, getLabelProvider().getLabel("forgot_pin.message.token_sent"));
            }

            @Override
            public void onError(int statusCode) {
                ToastUtils.showError(EmailRequestResetPasswordActivity.this, getLabelProvider().getLabel("forgot_pin.message.error"));
            }
        });
    }

    private void resetPassword() {
        String code = ((EditText) findViewById(ViewIds.code)).getText().toString().trim();
        String password = ((EditText) findViewById(ViewIds.password)).getText().toString();
        // The e-mail is checked here as well, because it may have been edited, or no code may have
        // been requested in this session.
        if (code.isEmpty() || password.trim().isEmpty() || !StringUtils.isValidEmail(email())) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("reset_pin.message.validation"));
            return;
        }
        View overlay = findViewById(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        userService.resetPassword(code, email(), password, new ApiCallback<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
                // The overlay is not hidden here. completeLogin, which is not defined in this
                // class, takes over the sign-in.
                completeLogin();
            }

            @Override
            public void onError(int statusCode) {
                overlay.setVisibility(View.GONE);
                // A 403 selects reset_pin.message.locked. Any other status, for example 400 or
                // 500, falls back to reset_pin.message.error.
                String key = statusCode == 403 ? "reset_pin.message.locked" : "reset_pin.message.error";
                ToastUtils.showError(EmailRequestResetPasswordActivity.this, getLabelProvider().getLabel(key));
            }
        });
    }
}
