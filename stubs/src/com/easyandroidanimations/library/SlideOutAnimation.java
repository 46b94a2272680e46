/* Stand-in for Easy Android Animations' SlideOutAnimation (not served here): slides the view out, ending INVISIBLE. */
package com.easyandroidanimations.library;

import android.view.View;

public class SlideOutAnimation extends Animation {
    public SlideOutAnimation(View view) {
        super(view);
    }

    @Override
    public void animate() {
        view.animate().translationY(view.getHeight()).setDuration(duration).withEndAction(() -> {
            view.setVisibility(View.INVISIBLE);
            view.setTranslationY(0);
            ended();
        }).start();
    }
}
