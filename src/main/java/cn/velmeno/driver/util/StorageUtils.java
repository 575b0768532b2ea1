/*
 * Resolves the app's working directories and creates them on each call, using external storage
 * when it is mounted and the app's cache directory otherwise.
 */
package cn.velmeno.driver.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import cn.velmeno.driver.app.EtruckApplication;

import java.io.File;
import java.io.IOException;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class StorageUtils {

    public static Context getAppContext() {
        return EtruckApplication.getAppContext();
    }

    public static String getUpgradeDir() {
        String appDir = getAppDir();
        // The result ends with a slash, as in <appDir>/upgrade/, so a file name can be appended
        // directly.
        String upgradeDir = appDir + "/upgrade/";
        File file = new File(upgradeDir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return upgradeDir;
    }

    public static String getAppDir() {

        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory() + "/e-truck-driver";
        } else {
            dir = StorageUtils.getAppContext().getCacheDir() + "/e-truck-driver";
        }

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // An empty .nomedia file keeps media scanners from indexing the files in this folder.
        File noMediaFile = new File(dir + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dir;
    }

}
