/*
 * Stand-in for com.shaishavgandhi:login-buttons' GoogleButton (not served here): a plain button.
 */
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class GoogleButton extends AppCompatButton {
    public GoogleButton(Context context) {
        super(context);
    }

    public GoogleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
