package com.zenvarel.widget;

import android.content.Context;
import android.view.View;

/**
 * A spot of SpotsDialog. Its x position is xFactor times the target width, so animating xFactor
 * from 0 to 1 moves it across the progress row.
 */
public class AnimatedView extends View {
    private int target;

    public AnimatedView(Context context) {
        super(context);
    }

    public void setTarget(int target) {
        this.target = target;
    }

    // Called by ObjectAnimator for the "xFactor" property.
    public void setXFactor(float xFactor) {
        setX(target * xFactor);
    }
}
