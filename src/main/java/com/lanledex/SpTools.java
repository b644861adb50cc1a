/*
 * Static helpers over one private preferences file named "config", plus toast, phone-number and
 * dialog utilities. Each call reopens that file through sp, so any Context of the app reads and
 * writes the same values.
 */
package com.lanledex;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * 配置保存、提示与校验工具
 */
public class SpTools {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getSpString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static int getSpInt(Context context, String key) {
        // An int that was never saved reads as 0.
        return sp(context).getInt(key, 0);
    }

    public static void putSpValue(Context context, String key, String value) {
        // apply writes to disk later, but the next get already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putSpValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    //大陆手机号：1开头，第二位3-9，共11位
    public static boolean isMobileNo(String text) {
        // The whole string must match: 13800138000 passes, while 12800138000 fails on its second
        // digit.
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static void dismissDialog(Dialog dialog) {
        // Null or hidden dialogs are ignored, so repeated calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
