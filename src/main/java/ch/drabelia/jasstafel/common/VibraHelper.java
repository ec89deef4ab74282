package ch.drabelia.jasstafel.common;
// STUB
import android.content.Context;
public class VibraHelper {
    public static void vibrate(Context context, int ms) {}
}
