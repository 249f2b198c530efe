// A small stand-in for the TourGuide library (not served by any registry), written for this app.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Title and description shown next to the target; gravity says on which side of it.
 */
public class ToolTip {
    String title = "";
    String description = "";
    int gravity = Gravity.CENTER;
    int backgroundColor = Color.parseColor("#3498db");
    int textColor = Color.WHITE;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
