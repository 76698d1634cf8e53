/*
 * Static helpers that start view animations: alpha fades that keep their end state, and a combined
 * shrink, spin and fade for a FingerDrawView that calls the view's clear once the animation ends.
 */
package com.norrofen.lantingxu.utilities;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.norrofen.lantingxu.linmo.FingerDrawView;

/**
 * Animation tools
 */
public class AnimateUtils {
    public static void fadeIn(View view, int duration) {
        AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
        fadeImage.setDuration(duration);
        fadeImage.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeImage.setFillAfter(true);
        view.startAnimation(fadeImage);
    }

    public static void fadeOut(View view, int duration) {
        // Fades from opaque to transparent over duration milliseconds; setFillAfter keeps the view
        // drawn at zero alpha after it ends, while the view's visibility setting itself is
        // unchanged.
        AlphaAnimation fadeImage = new AlphaAnimation(1, 0);
        fadeImage.setDuration(duration);
        fadeImage.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeImage.setFillAfter(true);
        view.startAnimation(fadeImage);
    }

    public static void deleteLinmoImage(final FingerDrawView view, int duration) {

        // Passing true makes the children share the set's interpolator, and the set's duration is
        // applied to each child, so scale, rotation and fade run together over the same time.
        AnimationSet animation = new AnimationSet(true);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Shrinks from full size to zero and rotates one full turn, both pivoting on the view's
        // centre (0.5 of its own width and height).
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,  Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,  Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        animation.addAnimation(scaleAnimation);
        animation.addAnimation(rotateAnimation);
        animation.addAnimation(alphaAnimation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The set has no fill-after, so once it ends the view is drawn untransformed
                // again. clear is called at that moment, and invalidate requests a redraw in the
                // view's new state.
                view.clear();
                view.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }
}
