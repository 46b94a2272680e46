/* Stand-in for Easy Android Animations' SlideInAnimation (not served here): shows the view, sliding it in. */
package com.easyandroidanimations.library;

import android.view.View;

public class SlideInAnimation extends Animation {
    public SlideInAnimation(View view) {
        super(view);
    }

    @Override
    public void animate() {
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).setDuration(duration).withEndAction(this::ended).start();
    }
}
