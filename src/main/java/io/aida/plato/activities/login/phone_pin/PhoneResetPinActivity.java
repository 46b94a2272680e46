/*
 * Resets a user's PIN from a phone number, a code and a new PIN. setupViews loads the layout and
 * keeps the phone extra from the starting intent. bindListeners prefills the phone field from that
 * value and wires both the reset button and the PIN field's Done action to resetPin. resetPin
 * checks the three fields, sends them through UserService and covers the screen with the overlay
 * while the request runs. applyTheme styles the views and sets their labels, and every view is
 * fetched through findViewCached, which keeps one lookup per id.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.AppHelper;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.models.User;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class PhoneResetPinActivity extends BaseActivity {

    private UserService userService;
    private String phone;
    private HashMap<Integer, View> viewCache;

    @Override
    public void setupViews(){
        setContentView(R.layout.phone_reset_pin);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // Expects the starting intent to carry an extras bundle; if the bundle has no phone entry,
        // the field stays null and bindListeners skips the prefill.
        phone = extras.getString("phone");

        userService = new UserService(this, getLevel());
    }

    @Override
    public void bindListeners(){

        // Relies on setupViews having set phone first; the user can still edit the prefilled
        // number, because resetPin reads the text field and not this value.
        if (StringUtils.isPresent(phone)) {
            ((EditText) findViewCached(ViewIds.phone)).setText(phone);
        }

        ((Button) findViewCached(ViewIds.reset)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetPin();
                    }
                });

        ((EditText) findViewCached(ViewIds.pin)).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the Done action starts a reset; other editor actions, such as Next,
                        // do nothing here.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            resetPin();
                        }
                        return handled;
                    }
                });
    }

    private void resetPin() {
        String code = ((EditText) findViewCached(ViewIds.code)).getText().toString();
        // This local phone shadows the field, so a number the user has edited is what gets sent.
        String phone = ((EditText) findViewCached(ViewIds.phone)).getText().toString();
        String pin = ((EditText) findViewCached(ViewIds.pin)).getText().toString();

        // All three fields must contain non-whitespace text. The values are sent trimmed,
        // so " 1234 " goes out as "1234".
        if (code.trim().isEmpty() || pin.trim().isEmpty() || phone.trim().isEmpty()) {
            ToastUtils.showWarning(this, getStringProvider().getLabel("reset_pin.message.validation_phone"));
            return;
        }

        // The overlay stays visible on success, where completeLogin takes over; it is hidden again
        // only in onError.
        findViewCached(ViewIds.overlay).setVisibility(View.VISIBLE);
        userService.resetPin(code.trim(), phone.trim(), pin.trim(), new ApiCallback<User>() {
            @Override
            public void onSuccess(int statusCode, User data) {
                completeLogin();
            }

            @Override
            public void onError(int statusCode) {
                findViewCached(ViewIds.overlay).setVisibility(View.GONE);

                // A 403 gets its own locked message; every other error status, for example 400 or
                // 500, gets the generic error toast.
                if (statusCode == 403) {
                    ToastUtils.show(PhoneResetPinActivity.this, getStringProvider().getLabel("reset_pin.message.locked"));
                } else {
                    ToastUtils.show(PhoneResetPinActivity.this, getStringProvider().getLabel("reset_pin.message.error"));
                }
            }
        });
    }

    @TargetApi(21)
    @Override
    public void applyTheme() {

        // setStatusBarColor needs API 21, and it only takes effect when system bar backgrounds are
        // drawn and translucent status is off, so both flags are changed first.
        if (AppHelper.AppSettings.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Window window = getWindow();
            window.setStatusBarColor(getViewStyler().getPrimaryColor());
        }

        getViewStyler().styleButtons(
                Arrays.asList(((Button) findViewCached(ViewIds.reset))));

        getViewStyler().styleContainer(
                (LinearLayout) findViewCached(ViewIds.login_container),
                Arrays.<TextView>asList(
                        (EditText) findViewCached(ViewIds.code),
                        (EditText) findViewCached(ViewIds.phone),
                        (EditText) findViewCached(ViewIds.pin)),
                new ArrayList<>());

        ((EditText) findViewCached(ViewIds.phone)).setHint(getStringProvider().getLabel("reset_pin.labels.phone"));
        ((EditText) findViewCached(ViewIds.code)).setHint(getStringProvider().getLabel("reset_pin.labels.code"));
        ((EditText) findViewCached(ViewIds.pin)).setHint(getStringProvider().getLabel("reset_pin.labels.new_password"));
        ((Button) findViewCached(ViewIds.reset)).setText(getStringProvider().getLabel("reset_pin.labels.reset"));
    }

    // Looks a view up once and keeps it for later calls
    public View findViewCached(int id) {
        // The map is created on first lookup. A null from findViewById is stored as well, but get
        // then returns null again, so a missing id is looked up afresh on every call. Cached views
        // belong to the current content view and would be stale after another setContentView.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
