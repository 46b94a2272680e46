/*
 * Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-core), which no
 * registry here serves: the layout that holds a screen's bottom sheet. A sheet view shows at the
 * bottom over the content until it is dismissed.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View sheet;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSheetShowing() {
        return sheet != null;
    }

    public void showWithSheetView(View view) {
        dismissSheet();
        sheet = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheet != null) removeView(sheet);
        sheet = null;
    }
}
