// Stand-in for the Applozic chat SDK: small platform helpers.
package com.applozic.mobicommons.commons.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils {

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * The value of a <meta-data> entry of the app's manifest, null when there is none.
     */
    public static String getMetaDataValue(Context context, String metaDataName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return null;
            }
            Object value = applicationInfo.metaData.get(metaDataName);
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
