package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. A value is read back with the type of the
 * default given (Integer, Long, Float, Boolean or String); put stores those types as they are and
 * anything else (an enum, say) as its String.valueOf.
 */
public class PrefStore {
    public static final String PREF_NAME = "lxAppPrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(key)) return def;
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof String) return sp.getString(key, (String) def);
        return sp.getAll().get(key);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor ed = prefs(context).edit();
        if (value == null) ed.remove(key);
        else if (value instanceof Integer) ed.putInt(key, (Integer) value);
        else if (value instanceof Long) ed.putLong(key, (Long) value);
        else if (value instanceof Float) ed.putFloat(key, (Float) value);
        else if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
        else ed.putString(key, String.valueOf(value));
        ed.apply();
    }
}
