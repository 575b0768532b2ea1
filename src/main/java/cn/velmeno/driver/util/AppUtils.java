package cn.velmeno.driver.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * versionCode from the manifest; 0 if the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

}
