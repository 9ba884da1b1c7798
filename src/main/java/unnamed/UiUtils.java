package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaActionSound;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * UI helpers shared by the activities and widgets: backgrounds, text colours, toasts, starting
 * activities and a few formatting and storage checks, and the pixel frames every screen and lx* view
 * is laid out with.
 */
public class UiUtils {
    public static final String TAG = "UiUtils";
    /** Below this many free bytes (plus the caller's reserve in MB) the phone counts as full. */
    public static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private static Toast lastToast = null;
    private static MediaActionSound shutterSound = null;

    /** Size of a ListView row: AbsListView.LayoutParams, as ListView requires. */
    public static void setRowFrame(float x, float y, float w, float h, View v) {
        v.setLayoutParams(new AbsListView.LayoutParams((int) w, (int) h));
    }

    /** Fill colour, stroke and one corner radius as a GradientDrawable background. */
    public static void setRoundBackground(int fill, int strokeW, int strokeColor, float radius, View v) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setStroke(strokeW, strokeColor);
        d.setCornerRadius(radius);
        v.setBackground(d);
    }

    /** As above with the eight radii of GradientDrawable.setCornerRadii (x,y per corner from top-left, clockwise). */
    public static void setRoundBackground(int fill, int strokeW, int strokeColor, float[] radii, View v) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setStroke(strokeW, strokeColor);
        d.setCornerRadii(radii);
        v.setBackground(d);
    }

    private static StateListDrawable stateDrawable(Context context, int normalRes, int pressedRes) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                ContextCompat.getDrawable(context, pressedRes));
        d.addState(new int[]{}, ContextCompat.getDrawable(context, normalRes));
        return d;
    }

    /** Background that shows pressedRes while pressed and normalRes otherwise. */
    public static void setStateBackground(Context context, View v, int normalRes, int pressedRes) {
        v.setBackground(stateDrawable(context, normalRes, pressedRes));
    }

    /** Image that shows pressedRes while pressed and normalRes otherwise. */
    public static void setImageStates(Context context, ImageView v, int normalRes, int pressedRes) {
        v.setImageDrawable(stateDrawable(context, normalRes, pressedRes));
    }

    /** Text colour normal, or pressed while the view is pressed. */
    public static void setTextColors(Context context, TextView v, int normal, int pressed) {
        v.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressed, normal}));
    }

    /** Width of the view's current text in its paint. */
    public static float measureTextWidth(TextView v) {
        return measureTextWidth(v, v.getText().toString());
    }

    /** Width the given text would take in the view's paint. */
    public static float measureTextWidth(TextView v, String text) {
        return text == null ? 0f : v.getPaint().measureText(text);
    }

    /** Shrinks the text size until the text fits the width the view was given (one line). */
    public static void adjustTextView(TextView v) {
        if (v.getLayoutParams() == null) return;
        int avail = v.getLayoutParams().width - v.getPaddingLeft() - v.getPaddingRight();
        float size = v.getTextSize();
        while (avail > 0 && size > 1f && measureTextWidth(v) > avail) {
            size -= 1f;
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Short toast; a new one replaces the one still showing. */
    public static void showTip(Context context, String text) {
        if (lastToast != null) lastToast.cancel();
        lastToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    /** An activity going away drops the toast it may have left. */
    public static void onActivityDestroy() {
        if (lastToast != null) lastToast.cancel();
        lastToast = null;
    }

    /** Plays the camera shutter sound for a photo. */
    public static void onPhotoTaken() {
        if (shutterSound == null) shutterSound = new MediaActionSound();
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    /** Notes in the log that new Wi-Fi scan results came in. */
    public static void onWifiScanResults() {
        Log.d(TAG, "wifi scan results");
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the url in the browser; a toast when no app can show it. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showTip(context, url);
        }
    }

    /** The system page of this app's settings (permissions). */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** 1 when the phone storage that holds the album is full, else 0; reserveMb is extra room wanted. */
    public static int getMemoryState(Context context, int reserveMb) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        StatFs fs = new StatFs(dir.getPath());
        long free = fs.getAvailableBytes();
        return free < MIN_FREE_BYTES + reserveMb * 1024L * 1024L ? 1 : 0;
    }

    /** pattern null gives "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(String pattern, long ms) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.getDefault())
                .format(new Date(ms));
    }

    /** "mm:ss", or "h:mm:ss" from one hour on; negative (no time) gives "". */
    public static String formatDuration(long ms) {
        if (ms < 0) return "";
        long s = ms / 1000;
        if (s >= 3600) return String.format(Locale.ENGLISH, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    /** Bytes in B/KB/MB/GB (1024 steps), one decimal from KB; unit forces one of those units. */
    public static String formatSize(long bytes, String unit) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        double v = bytes;
        while ((unit == null ? v >= 1024 : !units[i].equalsIgnoreCase(unit)) && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return i == 0 ? bytes + "B" : String.format(Locale.ENGLISH, "%.1f%s", v, units[i]);
    }

    /** Hex of the first len bytes ("AA 01 ..." when spaced); logged under label when label is not null. */
    public static String logBytes(String label, boolean spaced, byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < Math.min(len, data.length); i++) {
            if (spaced && i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        if (label != null) Log.d(TAG, label + ": " + sb);
        return sb.toString();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** SSID of the Wi-Fi the phone is on, without quotes; "" when there is none. */
    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) return "";
        return ssid.replace("\"", "");
    }

    /** Label of the screen's resolution class: "720P", "1080P" or "4K" by its shorter side. */
    public static String getResolutionLabel(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels);
        return side <= 720 ? "720P" : side <= 1080 ? "1080P" : "4K";
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /** True when name ends with one of the extensions (".jpg" or "jpg"), ignoring case. */
    public static boolean hasExtension(String name, String... exts) {
        if (TextUtils.isEmpty(name) || exts == null) return false;
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String ext : exts) {
            String e = ext.toLowerCase(Locale.ENGLISH);
            if (lower.endsWith(e.startsWith(".") ? e : "." + e)) return true;
        }
        return false;
    }

    public static int shareImages(Activity activity, List<String> paths, String title, int requestCode) {
        return share(activity, paths, "image/*", title, requestCode);
    }

    public static int shareVideos(Activity activity, List<String> paths, String title, int requestCode) {
        return share(activity, paths, "video/*", title, requestCode);
    }

    /** Offers the files to other apps through a chooser; returns how many were offered, -1 for none. */
    private static int share(Activity activity, List<String> paths, String type, String title, int requestCode) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String p : paths) {
            File f = new File(p);
            if (f.exists()) uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", f));
        }
        if (uris.isEmpty()) return -1;
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        return uris.size();
    }
}
