/*
 * Offers login by an external id with no password, plus an optional skip button and an optional
 * contact-support button. setupViews loads the layout, creates the UserService and shows or hides
 * the skip button based on the level's login settings. applyTheme sets fonts, styles and localized
 * labels. bindListeners connects the login button and the id field's Done key to triggerLogin, the
 * skip button directly to completeLogin, and the support button to HelpNavigator. triggerLogin
 * sends the id to loginWithExternalId behind a full-screen overlay, which an error hides again.
 */
package io.aida.plato.activities.login.external;

import android.annotation.TargetApi;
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
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ExternalLoginNoPassActivity extends BaseActivity {
    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private HashMap viewCache;
    private UserService userService;

    /**
     * Calls findViewById only when the cache has no entry for the id. A lookup that finds nothing
     * stores null, which reads back as a miss, so that id is searched for again on every call.
     * Views only exist after setupViews has set the content layout.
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

    public ExternalLoginNoPassActivity() {
        super();
    }

    @Override
    public void bindListeners() {
        ((Button) this.getCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ExternalLoginNoPassActivity.this.triggerLogin();
            }
        });
        ((EditText) this.getCachedView(ViewIds.external_id)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 6 is the keyboard's Done action. Returning false leaves the event to
                // the field's default handling after the login attempt.
                if (actionId == 6) {
                    ExternalLoginNoPassActivity.this.triggerLogin();
                }

                return false;
            }
        });
        ((Button) this.getCachedView(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Skipping replaces the overlay text with the skipping message and shows the
                // overlay. It then calls completeLogin directly, so this path makes no UserService
                // request.
                TextView overlayText = (TextView) ExternalLoginNoPassActivity.this.getCachedView(ViewIds.overlay_text);
                overlayText.setText(ExternalLoginNoPassActivity.this.getLocalizer().getLabel("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) ExternalLoginNoPassActivity.this.getCachedView(ViewIds.overlay);
                overlay.setVisibility(0);
                ExternalLoginNoPassActivity.this.completeLogin();
            }
        });
        ((Button) this.getCachedView(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Help is opened for this activity's level.
                HelpNavigator.INSTANCE.open(ExternalLoginNoPassActivity.this, ExternalLoginNoPassActivity.this.getLevel());
            }
        });
        // The support button and the skip button in setupViews both read the level's login
        // settings.
        if (this.getAppConfig().getLoginSettings().isHelpEnabled()) {
            // The support button is shown when help is enabled and hidden with visibility 8
            // otherwise, so it takes up no layout space.
            Button haveTrouble = (Button) this.getCachedView(ViewIds.have_trouble);
            haveTrouble.setVisibility(0);
        }
        else {
            Button haveTrouble = (Button) this.getCachedView(ViewIds.have_trouble);
            haveTrouble.setVisibility(8);
        }
    }

    @Override
    public void setupViews() {
        this.setContentView(R.layout.external_login_no_pin);
        // The service must exist before triggerLogin runs, because triggerLogin reads it from this
        // field.
        this.userService = new UserService(this, this.getLevel());
        AppConfig config = this.getLevel().forContext(this).config();
        Button skipLogin = (Button) this.getCachedView(ViewIds.skip_login);
        // When skip is disabled, GONE removes the button from the layout instead of leaving an
        // empty gap.
        skipLogin.setVisibility(config.getLoginSettings().isSkipEnabled() ? View.VISIBLE : View.GONE);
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

        ((Button) this.getCachedView(ViewIds.skip_login)).setTypeface(this.getTypeface());
        EditText externalId = (EditText) this.getCachedView(ViewIds.external_id);
        externalId.setTypeface(this.getTypeface());
        ViewStyler styler = this.getViewStyler();
        List buttons = Arrays.asList(new Button[]{(Button) this.getCachedView(ViewIds.login)});
        styler.styleButtons(buttons);
        styler = this.getViewStyler();
        LinearLayout container = (LinearLayout) this.getCachedView(ViewIds.login_container);
        List fields = Arrays.asList(new EditText[]{(EditText) this.getCachedView(ViewIds.external_id)});
        styler.styleContainer(container, fields, new ArrayList());
        // styleContainer is called a second time on the same login container. The first call
        // passes the id field, and this call passes the skip and support buttons, each with an
        // empty last list.
        styler = this.getViewStyler();
        container = (LinearLayout) this.getCachedView(ViewIds.login_container);
        fields = Arrays.asList(new TextView[]{((Button) this.getCachedView(ViewIds.skip_login)), ((Button) this.getCachedView(ViewIds.have_trouble))});
        styler.styleContainer(container, fields, new ArrayList());
        externalId = (EditText) this.getCachedView(ViewIds.external_id);
        externalId.setHint(this.getLocalizer().getLabel("login.labels.external_id"));
        Button login = (Button) this.getCachedView(ViewIds.login);
        login.setText(this.getLocalizer().getLabel("login.labels.login"));
        Button skipLogin = (Button) this.getCachedView(ViewIds.skip_login);
        skipLogin.setText(this.getLocalizer().getLabel("login.labels.skip"));
        ((Button) this.getCachedView(ViewIds.have_trouble)).setText(this.getLocalizer().getLabel("login.labels.contact_support"));
    }

    /**
     * Either starts the login request or shows the validation warning. The early return after the
     * request starts means the warning appears only for a blank id.
     */
    private final void triggerLogin() {
        String externalId = ((EditText) this.getCachedView(ViewIds.external_id)).getText().toString();
        // Whitespace-only ids are rejected, and the trimmed text is sent, so leading and
        // trailing spaces never reach loginWithExternalId.
        if (externalId.trim().length() != 0) {
            RelativeLayout overlay = (RelativeLayout) this.getCachedView(ViewIds.overlay);
            // Visibility 0 shows the overlay. It stays up until onError hides it, and on success
            // it is left showing while completeLogin runs.
            overlay.setVisibility(0);
            UserService service = this.userService;

            service.loginWithExternalId(externalId.trim(), new ApiCallback<User>() {
                @Override
                public void onError(int statusCode) {
                    RelativeLayout overlay = (RelativeLayout) ExternalLoginNoPassActivity.this.getCachedView(ViewIds.overlay);
                    overlay.setVisibility(8);
                    // Every error status gets the same message here. The reset-pin screen, by
                    // contrast, treats 403 separately.
                    ToastUtils.showError(ExternalLoginNoPassActivity.this, ExternalLoginNoPassActivity.this.getLocalizer().getLabel("login.external.message_error"));
                }

                @Override
                public void onSuccess(int statusCode, User data) {
                    ExternalLoginNoPassActivity.this.completeLogin();
                }
            });
            return;
        }

        ToastUtils.showWarning(this, this.getLocalizer().getLabel("login.external.message_validation"));
    }
}
