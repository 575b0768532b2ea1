/*
 * Keeps the folder name for taken photos in a static field; each call replaces the value stored by
 * the previous one.
 */
package cn.velmeno.driver.module.multiimages;

import android.content.Context;

/**
 * 图片选择初始化：记录拍照图片存放的文件夹名。选择器本身（com.library.photopicker）无需其他设置。
 */
public class ImageSelectorInitializer {

    private static String dirName;

    public static void init(Context context, String dirName) {
        ImageSelectorInitializer.dirName = dirName;
    }
}
