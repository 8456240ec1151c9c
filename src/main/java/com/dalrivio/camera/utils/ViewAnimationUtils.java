/*
 * Shows or hides a view with a 200 ms alpha fade; visibility is what stays afterwards.
 */
package com.dalrivio.camera.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a menu group in and out.
 */
public class ViewAnimationUtils {

    public static void expand(View view) {
        // The view is made visible first, so the fade-in can be drawn.
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f);
    }

    public static void collapse(View view) {
        fade(view, 1f, 0f);
        view.setVisibility(View.GONE);
    }

    private static void fade(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
