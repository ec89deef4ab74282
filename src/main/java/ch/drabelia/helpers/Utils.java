package ch.drabelia.helpers;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class Utils {

    /**
     * Applies the settings every screen shares: the "language" setting, empty for the phone's
     * language. Called before a screen builds its views.
     */
    public static void setCommonPreferences(Activity activity) {
        String language = PreferenceManager.getDefaultSharedPreferences(activity).getString("language", "");
        Locale locale = language.isEmpty() ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
