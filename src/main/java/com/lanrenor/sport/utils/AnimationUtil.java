package com.lanrenor.sport.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in animations: the view moves from one side of itself into its own place.
 */
public class AnimationUtil {

    private static final long DURATION = 500;

    private Animation slide(float fromX, float fromY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    /** From one width to the right into place. */
    public Animation moveToViewRightToSelf() {
        return slide(1f, 0f);
    }

    /** From one width to the left into place. */
    public Animation moveToViewLeftToSelf() {
        return slide(-1f, 0f);
    }

    /** From one height below into place. */
    public Animation moveToViewBottomToSelf() {
        return slide(0f, 1f);
    }

    /** From one height above into place. */
    public Animation moveToViewTopToSelf() {
        return slide(0f, -1f);
    }
}
