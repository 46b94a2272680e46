/*
 * Screen that asks the server to send a PIN reset code to a phone number. setupViews needs launch
 * extras and prefills the phone field from the "phone" extra. The reset button or the keyboard's
 * Done key on the field runs requestResetToken, which checks the trimmed phone, shows the overlay
 * and calls UserService.requestPinReset. On success a toast is shown and openResetPinScreen
 * forwards the phone to PhoneResetPinActivity and finishes; on error the overlay is hidden and an
 * error toast is shown. The enter_code button goes straight to the reset screen without sending a
 * request.
 */
package io.aida.plato.activities.login.phone_pin;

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
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneRequestResetPinActivity extends BaseActivity {
    /**
     * Created in setupViews for the current level; requestResetToken throws an
     * uninitialized-property exception if it runs while this is still null.
     */
    private UserService userService;
    /**
     * Per-activity map from view id to found View, filled lazily by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Trimming decides whether the field is blank; the trimmed text is what requestPinReset
     * receives. For example, "" or "   " shows the validation toast and sends nothing.
     */
    private void requestResetToken() {
        String phone = ((EditText) this.findCachedView(ViewIds.phone)).getText().toString();

        // Strip characters up to ' ' from both ends before checking for emptiness
        int start = 0;
        int end = phone.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            // For "  5 ", start moves 0 to 2 and stops at '5', then end moves from 3 to 2 and
            // stops, leaving "5".
            boolean blank = phone.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!blank) {
                    break;
                }
                end--;
            }
        }

        // For an all-blank phone such as "  ", start reaches 2 while end stays 1, so
        // subSequence(2, 2) is empty.
        boolean empty = phone.subSequence(start, end + 1).toString().length() == 0;
        if (empty) {
            ToastUtils.showError(this, this.getLabelProvider().getLabel("forgot_pin.message.validation_phone"));
        } else {
            // The overlay stays up on success, because the activity finishes; only onError hides
            // it.
            RelativeLayout overlay = (RelativeLayout) this.findCachedView(ViewIds.overlay);
            overlay.setVisibility(0);
            UserService service = this.userService;
            if (service != null) {
                service.requestPinReset(phone.trim(), new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, Object result) {
                        // The result is cast to Boolean and unboxed before it is handed to
                        // onTokenSent.
                        onTokenSent(((Boolean) result).booleanValue());
                    }

                    @Override
                    public void onError(int statusCode) {
                        // Hiding the overlay lets the user edit the number and try again.
                        RelativeLayout overlay = (RelativeLayout) PhoneRequestResetPinActivity.this.findCachedView(ViewIds.overlay);
                        overlay.setVisibility(8);
                        PhoneRequestResetPinActivity activity = PhoneRequestResetPinActivity.this;
                        ToastUtils.show(activity, activity.getLabelProvider().getLabel("forgot_pin.message.error_phone"));
                    }

                    // A success toast is shown, then openResetPinScreen runs, which reads the
                    // phone field again rather than the captured value.
                    public void onTokenSent(boolean result) {
                        PhoneRequestResetPinActivity activity = PhoneRequestResetPinActivity.this;
                        ToastUtils.showSuccess(activity, activity.getLabelProvider().getLabel("forgot_pin.message.token_sent_phone"));
                        PhoneRequestResetPinActivity.this.openResetPinScreen();
                    }
                });
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("userService");
                throw null;
            }
        }
    }

    /**
     * Called both after a successful request and from the enter_code button. It reads the field's
     * current text, trimmed, so any edit made while the request was running is the value
     * forwarded. finish() takes this screen off the back stack.
     */
    private void openResetPinScreen() {
        Intent intent = new Intent(this, PhoneResetPinActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(this.getLevel());
        EditText phone = (EditText) this.findCachedView(ViewIds.phone);
        builder.put("phone", phone.getText().toString().trim());
        builder.build();
        this.startActivity(intent);
        this.finish();
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        if (AppHelper.AppSettings.getSdkVersion() >= 21) {
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getStyler().getPrimaryColor());
        }

        ViewStyler styler = this.getStyler();
        // Only the reset button gets button styling; the phone field and enter_code are styled as
        // children of the container.
        List buttons = Arrays.asList(new Button[]{(Button) this.findCachedView(ViewIds.reset)});
        styler.styleButtons(buttons);
        styler = this.getStyler();
        LinearLayout container = (LinearLayout) this.findCachedView(ViewIds.login_container);
        List views = Arrays.asList(new TextView[]{(EditText) this.findCachedView(ViewIds.phone), (Button) this.findCachedView(ViewIds.enter_code)});
        styler.styleContainer(container, views, new ArrayList());
        EditText phone = (EditText) this.findCachedView(ViewIds.phone);
        phone.setHint((CharSequence) this.getStrings().getLabel("login.labels.phone"));
        Button button = (Button) this.findCachedView(ViewIds.enter_code);
        button.setHint((CharSequence) this.getStrings().getLabel("forgot_pin.labels.enter_code"));
        button = (Button) this.findCachedView(ViewIds.reset);
        button.setText((CharSequence) this.getStrings().getLabel("forgot_pin.labels.request"));
    }

    @Override
    public void bindListeners() {
        ((Button) this.findCachedView(ViewIds.reset)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhoneRequestResetPinActivity.this.requestResetToken();
            }
        }));
        ((EditText) this.findCachedView(ViewIds.phone)).setOnEditorActionListener((TextView.OnEditorActionListener) (new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                // 6 is EditorInfo.IME_ACTION_DONE
                if (actionId == 6) {
                    PhoneRequestResetPinActivity.this.requestResetToken();
                }

                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        }));
        ((Button) this.findCachedView(ViewIds.enter_code)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The request step is skipped here, for a user who already has a code; the phone
                // is forwarded even if it is empty.
                PhoneRequestResetPinActivity.this.openResetPinScreen();
            }
        }));
    }

    @Override
    public void setupViews() {
        // The layout is set first, because the prefill below looks up views in it.
        this.setContentView(R.layout.phone_request_reset_pin);
        this.userService = new UserService(this, this.getLevel());
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Launching with no extras at all throws a NullPointerException. With extras but no
        // "phone" key the field is prefilled with "". PhonePinLoginActivity's reset button always
        // puts "phone".
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            String phone = extras.getString("phone", "");
            ((EditText) this.findCachedView(ViewIds.phone)).setText((CharSequence) phone);
        }
    }

    /**
     * On the first lookup of an id, findViewById is called and its result is stored; later calls
     * return the stored view. A null result reads back as a miss, so that id is searched again
     * next time.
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
