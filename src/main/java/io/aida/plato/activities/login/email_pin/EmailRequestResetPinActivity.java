/*
 * Lets a user ask for a PIN reset by email and then moves on to EmailResetPinActivity. setupViews
 * inflates the layout, creates the UserService and fills the email field from the "email" extra.
 * bindListeners sends a request from the reset button or the field's done action, or goes straight
 * to the next screen from enter code, and applyTheme styles and labels the views. A request is
 * trimmed and checked, then shows an overlay; on success the next screen opens with the level and
 * email, and this activity finishes.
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
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class EmailRequestResetPinActivity extends BaseActivity {
    private UserService userService;
    /**
     * The same lazy id-to-view cache as on the login screen, with the same retry on a null lookup.
     */
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap();

        View cached = (View) viewCache.get(id);
        if (cached == null) {
            cached = this.findViewById(id);
            viewCache.put(id, cached);
        }
        return cached;
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        if (AppHelper.AppSettings.getSdkVersion() >= 21) {
            // draw the status bar background ourselves instead of a translucent bar
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getViewStyler().getStatusBarColor());
        }

        // The reset button is the only one given button styling; enter_code is styled together
        // with the email field inside the container.
        this.getViewStyler().styleButtons(Arrays.asList(new Button[]{(Button) this.findCachedView(ViewIds.reset)}));
        ViewStyler styler = this.getViewStyler();
        LinearLayout container = (LinearLayout) this.findCachedView(ViewIds.login_container);
        List textViews = Arrays.asList(new TextView[]{(EditText) this.findCachedView(ViewIds.email), (Button) this.findCachedView(ViewIds.enter_code)});
        styler.styleContainer(container, textViews, new ArrayList());
        ((EditText) this.findCachedView(ViewIds.email)).setHint(this.getLabelProvider().getLabel("login.labels.email"));
        ((Button) this.findCachedView(ViewIds.enter_code)).setText(this.getLabelProvider().getLabel("forgot_pin.labels.enter_code"));
        ((Button) this.findCachedView(ViewIds.reset)).setText(this.getLabelProvider().getLabel("forgot_pin.labels.request"));
    }

    public static final void openResetPin(EmailRequestResetPinActivity activity) {
        activity.openResetPinScreen();
    }

    /**
     * Static forwarders used by the listeners and the service callback.
     */
    public static final void submitRequest(EmailRequestResetPinActivity activity) {
        activity.requestReset();
    }

    public static final LabelProvider getStrings(EmailRequestResetPinActivity activity) {
        return activity.getLabelProvider();
    }

    private final void requestReset() {
        EditText emailView = (EditText) this.findCachedView(ViewIds.email);

        String email = emailView.getText().toString();

        if (email.trim().length() == 0) {
            ToastUtils.showWarning(this, this.getLabelProvider().getLabel("forgot_pin.message.validation"));
            return;
        }

        String emailTrimmed = email.trim();
        if (!StringUtils.isValidEmail(emailTrimmed)) {
            ToastUtils.showWarning(this, this.getLabelProvider().getLabel("forgot_pin.message.validation"));
            return;
        }

        RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        // The callback is raw, so data arrives as an Object; onSuccess casts it to Boolean and
        // unboxes it, which throws if the service passes null or another type.
        this.userService.requestPinReset(emailTrimmed, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                // Here this is the callback, so the call goes to the boolean overload below.
                this.onSuccess(statusCode, ((Boolean) data).booleanValue());
            }

            @Override
            public void onError(int errorCode) {
                // Only the error path hides the overlay; success leaves it up while the next
                // screen starts.
                RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                overlay.setVisibility(View.GONE);
                ToastUtils.showError(EmailRequestResetPinActivity.this, EmailRequestResetPinActivity.getStrings(EmailRequestResetPinActivity.this).getLabel("forgot_pin.message.error"));
            }

            // Shows the token-sent toast and opens the reset screen, with the same result whether
            // the boolean is true or false.
            public void onSuccess(int statusCode, boolean result) {
                ToastUtils.showSuccess(EmailRequestResetPinActivity.this, EmailRequestResetPinActivity.getStrings(EmailRequestResetPinActivity.this).getLabel("forgot_pin.message.token_sent"));
                openResetPin(EmailRequestResetPinActivity.this);
            }
        });
    }

    private final void openResetPinScreen() {
        // Reads the email field at this moment instead of reusing the requested value, so
        // enter_code passes whatever is typed, checked or not and possibly empty.
        Intent intent = new Intent(this, EmailResetPinActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(this.getLevel());
        EditText emailView = (EditText) this.findCachedView(ViewIds.email);
        String email = emailView.getText().toString();

        builder.put("email", email.trim());
        builder.apply();
        this.startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from
        // EmailResetPinActivity does not return here.
        this.finish();
    }

    @Override
    public void bindListeners() {
        ((Button) this.findCachedView(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailRequestResetPinActivity.submitRequest(EmailRequestResetPinActivity.this);
            }
        });
        ((EditText) this.findCachedView(ViewIds.email)).setOnEditorActionListener((new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    EmailRequestResetPinActivity.submitRequest(EmailRequestResetPinActivity.this);
                }

                // Returning false leaves the done action unconsumed, so the editor's default
                // handling also runs.
                return false;
            }
        }));
        ((Button) this.findCachedView(ViewIds.enter_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Goes to the reset screen with no request and no check of the email.
                EmailRequestResetPinActivity.openResetPin(EmailRequestResetPinActivity.this);
            }
        });
    }

    @Override
    public void setupViews() {
        this.setContentView(R.layout.email_request_reset_pin);
        this.setTitle("Request Pin Reset");
        this.userService = new UserService(this, this.getLevel());
        Intent intent = this.getIntent();
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with some; a missing "email" key gives the empty string. The login screen always
        // puts "email".
        Bundle extras = intent.getExtras();
        String email = extras.getString("email", "");
        ((EditText) this.findCachedView(ViewIds.email)).setText(email);
    }

}
