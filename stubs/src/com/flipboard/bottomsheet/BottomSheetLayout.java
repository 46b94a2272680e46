/*
 * Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-core), which no
 * registry here serves: the layout that holds a screen's bottom sheet.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

  public BottomSheetLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
