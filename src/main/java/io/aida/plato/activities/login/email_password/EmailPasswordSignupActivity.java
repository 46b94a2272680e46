/*
 * Collects a name, e-mail and password from the signup form, checks them locally, then asks
 * UserService to create the account. The service used by signup is the one that setupViews builds
 * after inflating the layout. On success the current level and the address go in the "email" extra
 * to EmailConfirmActivity, and this screen closes. On failure the overlay is hidden again so the
 * form can be sent again.
 */
package io.aida.plato.activities.login.email_password;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.Arrays;

/** Creates an account with name, e-mail and password; the address is then confirmed with a code. */
public final class EmailPasswordSignupActivity extends BaseActivity {
    private UserService userService;

    @Override
    public void setupViews() {
        setContentView(R.layout.email_password_signup);
        userService = new UserService(this, getLevel());
    }

    @Override
    public void bindListeners() {
        findViewById(ViewIds.signup).setOnClickListener(v -> signup());
    }

    @Override
    public void applyTheme() {
        getViewStyler().styleButtons(Arrays.asList((Button) findViewById(ViewIds.signup)));
    }

    /**
     * Trims leading and trailing whitespace. It is used for the name and the e-mail but not the
     * password.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void signup() {
        String name = text(R.id.name);
        String email = text(ViewIds.email);
        // The password is sent as typed, so " pass " keeps its spaces. Only the check below trims
        // it, which rejects a password made only of spaces.
        String password = ((EditText) findViewById(ViewIds.password)).getText().toString();
        if (name.isEmpty() || password.trim().isEmpty() || !StringUtils.isValidEmail(email)) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
            return;
        }
        // On success the overlay stays visible because the activity finishes. Only onError hides
        // it again.
        View overlay = findViewById(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        userService.signup(name, email, password, new ApiCallback<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
                ToastUtils.showSuccess(EmailPasswordSignupActivity.this, getLabelProvider().getLabel("login.message.code_sent"));
                startActivity(new IntentBuilder(new Intent(EmailPasswordSignupActivity.this, EmailConfirmActivity.class))
                        .withLevel(getLevel()).put("email", email).build());
                // Finishing removes the signup screen, so going back from the confirm screen does
                // not return here.
                finish();
            }

            @Override
            public void onError(int statusCode) {
                overlay.setVisibility(View.GONE);
                ToastUtils.showError(EmailPasswordSignupActivity.this, getLabelProvider().getLabel("signup.message.error"));
            }
        });
    }
}
