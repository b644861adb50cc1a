/*
 * Thin string wrappers over SpTools that share its "config" preferences, so values saved here and
 * through SpTools read back the same.
 */
package com.lanledex.Utils;

import android.content.Context;

import com.lanledex.SpTools;

public class SPUtils {

    public static void saveString(Context context, String key, String value) {
        SpTools.putSpValue(context, key, value);
    }

    //未保存时返回null
    public static String getString(Context context, String key) {
        return SpTools.getSpString(context, key, null);
    }
}
