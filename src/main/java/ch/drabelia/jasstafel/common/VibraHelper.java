package ch.drabelia.jasstafel.common;

import android.content.Context;
import android.os.Vibrator;

public class VibraHelper {
    public static void vibrate(Context context, int ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(ms);
    }
}
