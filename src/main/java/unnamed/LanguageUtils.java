package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: setLocale applies a locale to the resources (the activity's and the
 * application's) and, when asked, keeps it in the preferences for the next start.
 */
public class LanguageUtils {
    public static final String LANGUAGE_KEY = "eLanguageKey";

    public static Locale current = null;

    /** The locale last applied, else the saved one, else def. */
    public static Locale getCurrentLocale(Context context, Locale def) {
        if (current != null) return current;
        String tag = (String) PrefStore.get(context, LANGUAGE_KEY, "");
        return tag.isEmpty() ? def : Locale.forLanguageTag(tag);
    }

    public static void setLocale(Context context, Locale locale, boolean save) {
        current = locale;
        apply(context.getResources(), locale);
        apply(context.getApplicationContext().getResources(), locale);
        if (save) PrefStore.put(context, LANGUAGE_KEY, locale.toLanguageTag());
    }

    private static void apply(Resources res, Locale locale) {
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
