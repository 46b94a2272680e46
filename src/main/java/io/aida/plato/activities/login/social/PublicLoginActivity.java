/*
 * Offers sign-in through Facebook, Twitter and Google, a skip option, and links to the email
 * signup and login screens. setupViews registers with RxSocialLogin each provider that the app
 * config enables and shows that provider's button. It also installs a result handler that sends a
 * successful provider login to UserService.loginWithSocial and finishes through completeLogin. The
 * provider buttons start a login and raise the shared overlay. onActivityResult passes returning
 * results back to RxSocialLogin, and each failure path hides the overlay and shows the
 * login_failed toast.
 */
package io.aida.plato.activities.login.social;

import android.annotation.TargetApi;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.shaishavgandhi.loginbuttons.FacebookButton;
import com.shaishavgandhi.loginbuttons.GoogleButton;
import com.shaishavgandhi.loginbuttons.TwitterButton;

import com.github.windsekirun.rxsociallogin.ConfigDSLBuilder;
import com.github.windsekirun.rxsociallogin.ConfigDSLKt;
import com.github.windsekirun.rxsociallogin.RxSocialLogin;
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException;
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem;
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import io.aida.plato.AppHelper;
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.core.ui.BaseActivity;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.models.User;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.errors.ErrorLogger;

public final class PublicLoginActivity extends BaseActivity {

    private UserService userService;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to RxSocialLogin. A LoginFailedException thrown there hides the overlay that a
        // provider button showed and reports a failed login.
        try {
            RxSocialLogin.activityResult(requestCode, resultCode, data);
        } catch (LoginFailedException e) {
            ErrorLogger.log(e);
            findViewCached(ViewIds.overlay).setVisibility(View.GONE);
            ToastUtils.show(this, getStringProvider().getLabel("login.message.login_failed"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager callbackManager = CallbackManager.Factory.create();
        // The result handler that setupViews registers uses userService to send the provider
        // tokens to the server.
        userService = new UserService(this, getLevel());
    }


    @Override
    public void bindListeners(){
        ((FacebookButton) findViewCached(ViewIds.fb_login)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay goes up before the provider flow starts; if login throws at
                        // once, it comes down again and the failure is shown. Any later result,
                        // success or failure, reaches the handler registered in setupViews.
                        try {
                            findViewCached(ViewIds.overlay).setVisibility(View.VISIBLE);
                            RxSocialLogin.login(PlatformType.FACEBOOK);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            findViewCached(ViewIds.overlay).setVisibility(View.GONE);
                            ToastUtils.show(PublicLoginActivity.this, getStringProvider().getLabel("login.message.login_failed"));
                        }
                    }
                });

        ((TwitterButton) findViewCached(ViewIds.twitter_login)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as the Facebook button, for the Twitter provider.
                        try {
                            findViewCached(ViewIds.overlay).setVisibility(View.VISIBLE);
                            RxSocialLogin.login(PlatformType.TWITTER);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            findViewCached(ViewIds.overlay).setVisibility(View.GONE);
                            ToastUtils.show(PublicLoginActivity.this, getStringProvider().getLabel("login.message.login_failed"));
                        }
                    }
                });

        ((GoogleButton) findViewCached(ViewIds.google_login)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as the Facebook button, for the Google provider.
                        try {
                            findViewCached(ViewIds.overlay).setVisibility(View.VISIBLE);
                            RxSocialLogin.login(PlatformType.GOOGLE);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            findViewCached(ViewIds.overlay).setVisibility(View.GONE);
                            ToastUtils.show(PublicLoginActivity.this, getStringProvider().getLabel("login.message.login_failed"));
                        }
                    }
                });

        ((Button) findViewCached(ViewIds.skip_login)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((TextView) findViewCached(ViewIds.overlay_text)).setText(getStringProvider().getLabel("login.labels.skipping_login"));
                        // Skipping shows the overlay with the skipping label in place of the
                        // logging-in label and calls completeLogin without any server call.
                        findViewCached(ViewIds.overlay).setVisibility(View.VISIBLE);
                        completeLogin();

                    }
                });

        ((Button) findViewCached(ViewIds.signup)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the email signup screen with the current level set through
                        // IntentBuilder; unlike the login button, no isChild extra is added.
                        Intent intent = new Intent(PublicLoginActivity.this, EmailPasswordSignupActivity.class);

                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.setLevel(getLevel());
                        intentBuilder.build();

                        startActivity(intent);
                    }
                });

        ((Button) findViewCached(ViewIds.login)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(PublicLoginActivity.this, EmailPasswordLoginActivity.class);

                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.setLevel(getLevel());
                        // The email login screen gets isChild set to true along with the level.
                        intentBuilder.putExtra("isChild", true);
                        intentBuilder.build();

                        startActivity(intent);
                    }
                });
    }

    @Override
    public void setupViews(){
        // The layout is set before the config block runs, because that block finds the provider
        // buttons and makes them visible.
        setContentView(R.layout.public_login);
        Application application = getApplication();

            // For each of Facebook, Twitter and Google whose config is enabled, the block
            // registers that provider's key and makes the matching button visible; this code
            // neither registers nor shows a disabled provider.
            ConfigDSLKt.initSocialLogin(application, new Function1<ConfigDSLBuilder, Unit>() {

            @Override
            public Unit invoke(ConfigDSLBuilder socialLoginConfigurer) {
                configure(socialLoginConfigurer);
                return Unit.INSTANCE;
            }

            public void configure(ConfigDSLBuilder config){
                if (PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getFacebook().isEnabled()) {
                    // The Facebook SDK receives the application id and is initialized before the
                    // provider is registered with the same key; the options function returns
                    // without setting anything.
                    FacebookSdk.setApplicationId(PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getFacebook().getKey());
                    FacebookSdk.sdkInitialize(PublicLoginActivity.this);
                    config.facebook(PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getFacebook().getKey(), new Function1<Object, Unit>() {
                        @Override
                        public Unit invoke(Object options) {
                            return Unit.INSTANCE;
                        }
                    });
                    FacebookButton fb_login = (FacebookButton) PublicLoginActivity.this.findViewCached(ViewIds.fb_login);
                    fb_login.setVisibility(View.VISIBLE);
                }

                if (PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getTwitter().isEnabled()) {
                    // Twitter is registered with both a key and a secret, while the other two
                    // providers take only a key.
                    config.twitter(PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getTwitter().getKey(),
                            PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getTwitter().getSecret());

                    TwitterButton twitter_login = (TwitterButton) PublicLoginActivity.this.findViewCached(ViewIds.twitter_login);
                    twitter_login.setVisibility(View.VISIBLE);
                }

                if (PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getGoogle().isEnabled()) {
                    // Google takes only the key; its options function, like Facebook's, sets
                    // nothing.
                    config.google(
                            PublicLoginActivity.this.getAppConfig().getLoginSettings().getSocial().getGoogle().getKey(),
                            new Function1<Object, Unit>() {
                                @Override
                                public Unit invoke(Object options) {
                                    return Unit.INSTANCE;
                                }
                            });

                    GoogleButton google_login = (GoogleButton) PublicLoginActivity.this.findViewCached(ViewIds.google_login);
                    google_login.setVisibility(View.VISIBLE);
                }
            }
        });

        // The library is initialized with this activity after the provider config is registered.
        RxSocialLogin.initialize(this);

        // The handler is registered with this activity as its second argument and receives each
        // provider's LoginResultItem.
        RxSocialLogin.INSTANCE.result(new Function1<LoginResultItem, Unit>() {

            @Override
            public Unit invoke(LoginResultItem socialLoginResult) {
                handleResult(socialLoginResult);
                return Unit.INSTANCE;
            }

            // it is final because the onError callback below reads its platform to log out of the
            // provider.
            public void handleResult(final LoginResultItem it){
                // Only when it.getResult() holds is anything sent to the server. Otherwise the generic
                // failure toast is shown.
                if (it.getResult()) {
                    // All seven values start as null, so for a platform that matches none of the
                    // three checks below the server receives null for every token, every secret
                    // and the user id.
                    String fbToken = null;
                    String fbSecret = null;
                    String twToken = null;
                    String twSecret = null;
                    String googleToken = null;
                    String googleSecret = null;
                    String userId = null;

                    // Exactly one provider's token and secret pair is filled from it.getAccessToken() and
                    // it.getSecretToken(). The other pairs stay null in the server call below.
                    if (it.getPlatform() == PlatformType.FACEBOOK) {
                        fbToken = it.getAccessToken();
                        fbSecret = it.getSecretToken();
                        userId = it.getId();
                    }

                    // Twitter fills its pair and the user id first, then stops before any server
                    // call if the provider returned no email.
                    if (it.getPlatform() == PlatformType.TWITTER) {

                        twToken = it.getAccessToken();
                        twSecret = it.getSecretToken();
                        userId = it.getId();

                        // twitter requires email address
                        // abort login if no email address
                        if (StringUtils.isEmpty(it.getEmail())) {
                            // The provider button's overlay is taken down and the failure shown,
                            // so the screen stays usable.
                            findViewCached(ViewIds.overlay).setVisibility(View.GONE);
                            ToastUtils.show(PublicLoginActivity.this, getLabelProvider().getLabel("login.message.login_failed"));
                            return;
                        }
                    }

                    if (it.getPlatform() == PlatformType.GOOGLE) {
                        googleToken = it.getAccessToken();
                        googleSecret = it.getSecretToken();
                        userId = it.getId();
                    }

                    // Made visible before the server request so the screen stays covered until
                    // onSuccess or onError runs.
                    findViewCached(ViewIds.overlay).setVisibility(View.VISIBLE);

                    // The second argument is always an empty string. The email from it.getEmail() and the
                    // user id from it.getId() are sent for every provider.
                    userService.loginWithSocial(it.getName(), "", it.getEmail(), it.getProfilePicture(),
                            fbToken, fbSecret, twToken, twSecret, googleToken, googleSecret, userId, new ApiCallback<User>() {
                                @Override
                                public void onSuccess(int statusCode, User data) {
                                    // On success the overlay stays up and completeLogin takes
                                    // over.
                                    completeLogin();
                                }

                                @Override
                                public void onError(int statusCode) {
                                    // On a server error the provider session is also logged out
                                    // through RxSocialLogin, so it ends together with the failed
                                    // attempt.
                                    findViewCached(ViewIds.overlay).setVisibility(View.GONE);
                                    RxSocialLogin.logout(it.getPlatform());
                                    ToastUtils.show(PublicLoginActivity.this, getStringProvider().getLabel("login.message.login_failed"));
                                }
                            });
                } else {
                    // A failed provider result hides the overlay that the provider button raised.
                    findViewCached(ViewIds.overlay).setVisibility(View.GONE);
                    ToastUtils.show(PublicLoginActivity.this, getStringProvider().getLabel("login.message.login_failed"));
                }
            }
        }, this);

        // The skip button shows only when skipping is enabled in the login settings, and the
        // Facebook disclaimer only when its own flag is set; each is hidden otherwise.
        boolean skipEnabled = getAppConfig().getLoginSettings().isSkipEnabled();
        findViewCached(ViewIds.skip_login).setVisibility(skipEnabled ? View.VISIBLE : View.GONE);
        boolean fbDisclaimerEnabled = getAppConfig().getLoginSettings().getSocial().isFbDisclaimerEnabled();
        findViewCached(ViewIds.fb_disclaimer).setVisibility(fbDisclaimerEnabled ? View.VISIBLE : View.GONE);

    }

    @TargetApi(21)
    @Override
    public void applyTheme(){

        // The flags change first so that on API 21 and above the primary color applies to the
        // status bar.
        if (AppHelper.AppSettings.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Window window = getWindow();
            window.setStatusBarColor(getViewStyler().getPrimaryColor());
        }

        ((TextView) findViewCached(ViewIds.fb_disclaimer)).setTypeface(Typeface.create(getTypeface(), Typeface.BOLD));

        ((Button) findViewCached(ViewIds.skip_login)).setTypeface(getTypeface());

        // Only the signup and login buttons are styled here; the provider buttons keep their own
        // look, apart from the Google background set at the end.
        getViewStyler().styleButtons(
                Arrays.asList(((Button) findViewCached(ViewIds.signup)), (Button) findViewCached(ViewIds.login)));

        getViewStyler().styleContainer(
                (LinearLayout) findViewCached(ViewIds.login_container),
                Arrays.<TextView>asList((TextView) findViewCached(ViewIds.fb_disclaimer), (Button) findViewCached(ViewIds.skip_login)),
                new ArrayList<>());

        ((Button) findViewCached(ViewIds.skip_login)).setHint(getStringProvider().getLabel("login.labels.skip"));
        ((Button) findViewCached(ViewIds.signup)).setHint(getStringProvider().getLabel("login.labels.create_account"));
        ((Button) findViewCached(ViewIds.login)).setHint(getStringProvider().getLabel("login.labels.login"));
        ((TextView) findViewCached(ViewIds.overlay_text)).setText(getStringProvider().getLabel("login.labels.logging_in"));

        ((GoogleButton) findViewCached(ViewIds.google_login)).setBackgroundColor(Color.parseColor("#CF4332"));
    }

    // Looks a view up once and keeps it for later calls
    public View findViewCached(int id) {
        // Same lazy cache as in the reset screen: the map is created on first use, and a null
        // lookup is stored but looked up again on the next call.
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
