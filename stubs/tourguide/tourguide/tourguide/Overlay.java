// A small stand-in for the TourGuide library (not served by any registry), written for this app.
package tourguide.tourguide;

import android.view.View;
import android.view.animation.Animation;

/**
 * The translucent layer over the screen with a hole on the target. Taps in the hole reach the target
 * unless disableClickThroughHole; other taps go to the click listener when set, else to the screen below.
 */
public class Overlay {
    int backgroundColor = 0x99000000;
    boolean disableClickThroughHole = false;
    View.OnClickListener onClickListener;
    Animation enterAnimation;
    Animation exitAnimation;

    public Overlay disableClickThroughHole(boolean disable) {
        this.disableClickThroughHole = disable;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public Overlay setEnterAnimation(Animation animation) {
        this.enterAnimation = animation;
        return this;
    }

    public Overlay setExitAnimation(Animation animation) {
        this.exitAnimation = animation;
        return this;
    }
}
