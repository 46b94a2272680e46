/*
 * Confirms a sign-in code for an address, then signs the user in. setupViews() reads the address
 * from the extra named by identifierKey() and creates the UserService. The login button calls
 * confirm(), which sends the address and the trimmed code while an overlay covers the screen.
 * Success goes to completeLogin(). An error hides the overlay and passes the status code to
 * handleError().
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
import io.aida.plato.util.ToastUtils;

import java.util.Arrays;

/** Takes the code that was sent to the e-mail address in the "email" extra, then signs in. */
public class EmailConfirmActivity extends BaseActivity {
    private UserService userService;
    private String identifier;

    /** The extra that holds the address the code was sent to. */
    protected String identifierKey() {
        // Protected so a subclass can read the address from another extra; setupViews() calls it
        // once.
        return "email";
    }

    @Override
    public void setupViews() {
        setContentView(R.layout.email_confirm);
        identifier = getIntent().getStringExtra(identifierKey());
        userService = new UserService(this, getLevel());
    }

    @Override
    public void bindListeners() {
        findViewById(ViewIds.login).setOnClickListener(v -> confirm());
    }

    @Override
    public void applyTheme() {
        getViewStyler().styleButtons(Arrays.asList((Button) findViewById(ViewIds.login)));
        ((EditText) findViewById(ViewIds.code)).setHint(getLabelProvider().getLabel("reset_pin.labels.code"));
    }

    private void confirm() {
        String code = ((EditText) findViewById(ViewIds.code)).getText().toString().trim();
        // An empty or whitespace-only code shows a warning and sends nothing.
        if (code.isEmpty()) {
            ToastUtils.showWarning(this, getLabelProvider().getLabel("login.message.validation"));
            return;
        }
        View overlay = findViewById(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        userService.confirm(identifier, code, new ApiCallback<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
                completeLogin();
            }

            @Override
            public void onError(int statusCode) {
                // Hiding the overlay lets the user correct the code and try again.
                overlay.setVisibility(View.GONE);
                handleError(statusCode);
            }
        });
    }
}
