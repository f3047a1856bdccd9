/*
 * Stand-in for the vendor's common-utilities library, which can't be had here: only the members the app
 * calls, written from their callers.
 */
package com.fotoable.comlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class TCommUtil {

    public static boolean checkNetWorkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean WTIsChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean WTIsSimpleChinese() {
        return WTIsChinese() && "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean WTIsTraditionalChinese() {
        String country = Locale.getDefault().getCountry();
        return WTIsChinese() && ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country));
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
