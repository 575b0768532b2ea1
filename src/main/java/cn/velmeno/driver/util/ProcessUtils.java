/*
 * Reports whether any running process returned by the activity manager has exactly the given name.
 */
package cn.velmeno.driver.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    public static boolean isProcessRunning(Context context, String appPackageName) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcessInfoList
                = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningProcessInfoList) {
            // The flag is never reset inside the loop, so one match anywhere in the list yields
            // true.
            isAppRunning = appProcessInfo.processName.equals(appPackageName) ? true : isAppRunning;
        }
        return isAppRunning;
    }
}
