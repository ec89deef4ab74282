package ch.drabelia.helpers;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * One percent of the screen's shorter side in pixels, the unit for text sizes on the boards.
 */
public class ScreenPct {

    private final float pct;

    public ScreenPct(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        pct = Math.min(metrics.widthPixels, metrics.heightPixels) / 100f;
    }

    public float getPct() {
        return pct;
    }
}
