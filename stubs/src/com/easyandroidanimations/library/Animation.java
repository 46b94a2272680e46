/*
 * Stand-in for Easy Android Animations' Animation base (not served here): a view animation with a
 * duration and an end listener, run with the view's ViewPropertyAnimator.
 */
package com.easyandroidanimations.library;

import android.view.View;

public abstract class Animation {
    protected final View view;
    protected long duration = 500;
    protected AnimationListener listener;

    protected Animation(View view) {
        this.view = view;
    }

    public Animation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Animation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    protected void ended() {
        if (listener != null) listener.onAnimationEnd(this);
    }

    public abstract void animate();
}
