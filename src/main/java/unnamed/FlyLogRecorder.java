/*
 * Keeps a shared flight log whose totals of flight time and flight count are read from a private
 * preferences file and written back after each addition. The static entry current holds them. load
 * reads the stored totals only on its first call, and the add methods call it before adding, so
 * they add to what was saved rather than overwrite it. openLink hands a URL to UiUtils.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The user's flight log: total flight time and flight count, kept in the app's preferences.
 */
public class FlyLogRecorder {
    /**
     * The file name and keys are where saved totals live; changing any of them leaves totals saved
     * under the old names unread.
     */
    public static final String PREFS_NAME = "FlyLog";
    public static final String FLY_TIME_KEY = "eFlyTimeKey";
    public static final String FLY_COUNT_KEY = "eFlyCountKey";

    /**
     * A single shared entry, so every caller that records flights through it adds to the same
     * totals.
     */
    public static final FlyLogEntry current = new FlyLogEntry();

    public static class FlyStats {
        public long flyTime = 0L;
        public int flyCount = 0;

        public long getFlyTime() {
            return flyTime;
        }

        public int getFlyCount() {
            return flyCount;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the digits ASCII in any app language, e.g. "flyTime:5000ms
            // flyCount:2".
            return String.format(Locale.ENGLISH, "flyTime:%dms flyCount:%d", flyTime, flyCount);
        }
    }

    public static class FlyLogEntry {
        public String account = "";
        public String mail = "";
        public long userId = 0L;
        public final FlyStats flyStats = new FlyStats();
        public boolean loaded = false;

        public String getAccount() {
            return account;
        }

        public String getMail() {
            return mail;
        }

        public long getUserId() {
            return userId;
        }

        /**
         * Reads the stored totals once; the first add does it too.
         */
        public synchronized SharedPreferences load(Context context) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // After the flag is set, later calls return the preferences without reloading, so the
            // in-memory totals the add methods have advanced are never replaced by stored ones.
            if (!loaded) {
                loaded = true;
                flyStats.flyTime = sp.getLong(FLY_TIME_KEY, 0L);
                flyStats.flyCount = sp.getInt(FLY_COUNT_KEY, 0);
            }
            return sp;
        }

        public synchronized void addFlyTime(Context context, long ms) {
            SharedPreferences sp = load(context);
            // The new total is written whole, and apply() queues the write without blocking; e.g.
            // stored 5000 plus 1200 gives 6200 in memory and on disk.
            flyStats.flyTime += ms;
            sp.edit().putLong(FLY_TIME_KEY, flyStats.flyTime).apply();
        }

        public synchronized void addFlyCount(Context context, long count) {
            SharedPreferences sp = load(context);
            // count is narrowed to int first, so only its low 32 bits are added; both add methods
            // lock the entry, so adds made at the same time lose no increments.
            flyStats.flyCount += (int) count;
            sp.edit().putInt(FLY_COUNT_KEY, flyStats.flyCount).apply();
        }
    }

    /**
     * Opens a web link, such as an activity notice, in the browser.
     */
    public static void openLink(Activity activity, String url) {
        UiUtils.openUrl(activity, url);
    }
}
