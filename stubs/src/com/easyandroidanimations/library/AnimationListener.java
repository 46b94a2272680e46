/* Stand-in for Easy Android Animations' AnimationListener (not served here). */
package com.easyandroidanimations.library;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
