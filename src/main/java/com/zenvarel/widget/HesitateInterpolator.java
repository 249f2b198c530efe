package com.zenvarel.widget;

import android.view.animation.Interpolator;

/**
 * Interpolator with a clear (but not too long) hesitation in the middle.
 */
class HesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    /**
     * The halves mirror each other around 0.5; with POW 0.5, 0.125 maps to 0.25.
     */
    public float getInterpolation(float x) {
        return x < 0.5 ? 0.5f * (float) Math.pow(x * 2, POW) :
                0.5f * (float) Math.pow((1 - x) * 2, POW) * -1f + 1f;
    }

}
