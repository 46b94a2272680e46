/*
 * Stand-in for facebook-core's FacebookSdk: the real sdkInitialize calls Facebook's servers, which
 * can't be reached here. It keeps the application id; sign-in goes through the RxSocialLogin stand-in.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
    }
}
