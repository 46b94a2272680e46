/*
 * Stand-in for facebook-core's CallbackManager (see FacebookSdk): it takes activity results and
 * hands on none, as no Facebook activity runs here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
