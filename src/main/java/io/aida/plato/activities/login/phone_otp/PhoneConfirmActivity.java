package io.aida.plato.activities.login.phone_otp;

import io.aida.plato.activities.login.email_password.EmailConfirmActivity;

/** Takes the code that was sent to the phone in the "phone" extra, then signs in. */
public final class PhoneConfirmActivity extends EmailConfirmActivity {
    @Override
    protected String identifierKey() {
        return "phone";
    }
}
