package com.yf.qinkeshi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yf.qinkeshi.common.MyApp;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Small app-wide helpers: phone calls, audio routing, window dimming, dates and ages, Wi-Fi
 * info, version and device id.
 */
public class AppUtils {

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Dials the number at once (ACTION_CALL); the app holds CALL_PHONE.
     */
    public static void callPhone(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Sets the whole window's alpha, e.g. 0.6 to dim it behind a popup and 1 to restore it.
     */
    public static void changeAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Decodes the image behind the uri; null when it cannot be opened.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Audio set-up when a voice call connects: communication mode, sound through the earpiece,
     * and the voice-call stream at full volume.
     */
    public static void defaultVlume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(false);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
    }

    /**
     * Routes call audio to the loudspeaker (true) or the earpiece (false).
     */
    public static void switchEarpieceSpeaker(Context context, boolean speakerOn) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(speakerOn);
    }

    public static int dipToPx(int dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Whole years from the birth time (epoch ms) to now.
     */
    public static int getAgeByBirth(long birth) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birth);
        return getAgeByDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whole years from the date to today; month is 0-based like Calendar.MONTH. A future date
     * gives 0.
     */
    public static int getAgeByDate(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH);
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Days in the month; month is 0-based like Calendar.MONTH.
     */
    public static int getDayCountByDate(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getAndroidSDKVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The SSID as Android reports it, with its double quotes.
     */
    public static String getConnectWifiSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getSSID();
    }

    /**
     * The SSID without the surrounding quotes; "" when not on Wi-Fi.
     */
    public static String getConnectWifiSsid2(Context context) {
        String ssid = getConnectWifiSsid(context);
        if (TextUtils.isEmpty(ssid) || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * True when the connected Wi-Fi is on the 5 GHz band.
     */
    public static boolean isWifi5G(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null) {
            return false;
        }
        int freq = info.getFrequency();
        return freq > 4900 && freq < 5900;
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * A stable id of this device: ANDROID_ID, or a UUID made from the build fields when the
     * system has none.
     */
    public static String getUniqueID() {
        String androidId = null;
        if (MyApp.app != null) {
            androidId = Settings.Secure.getString(MyApp.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String buildInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(buildInfo.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    /**
     * The app's versionName, with a leading "V" when withPrefix is true (e.g. "V1.2.0").
     */
    public static String getVersion(Context context, boolean withPrefix) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return withPrefix ? "V" + info.versionName : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Locale languageType(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The sleep-data window: from the latest noon (today's if it is past 12:00, else
     * yesterday's) to now, as {start, end} in epoch ms.
     */
    public static long[] obtainSmbDataSearchTime() {
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() > now) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return new long[]{cal.getTimeInMillis(), now};
    }

    /**
     * Lays the guide image over the whole screen; a tap removes it.
     */
    public static void showMask(Activity activity, int drawableRes) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView mask = new ImageView(activity);
        mask.setScaleType(ImageView.ScaleType.FIT_XY);
        mask.setImageResource(drawableRes);
        mask.setClickable(true);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(mask);
            }
        });
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
