/*
 * Reports whether the app may draw overlay windows over other apps.
 */
package com.kcode.lib.utils.permission;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
    public static boolean hasOverLays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
