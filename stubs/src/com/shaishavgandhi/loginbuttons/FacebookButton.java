/*
 * Stand-in for com.shaishavgandhi:login-buttons' FacebookButton (not served here): a plain button.
 */
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class FacebookButton extends AppCompatButton {
    public FacebookButton(Context context) {
        super(context);
    }

    public FacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
