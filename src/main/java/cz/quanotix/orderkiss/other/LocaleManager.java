package cz.quanotix.orderkiss.other;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the language of the screen's resources (cs, bg, ru, uk). Layouts inflated and strings
 * read after the call come in that language.
 */
public class LocaleManager {

    public static void setNewLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
