// A small stand-in for the TourGuide library (not served by any registry), written for this app.
package tourguide.tourguide;

import android.graphics.Color;

/**
 * A ring drawn on the centre of the target view.
 */
public class Pointer {
    int color = Color.WHITE;
}
