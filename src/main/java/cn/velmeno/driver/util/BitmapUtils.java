/*
 * Bitmap helpers that load a downscaled image from a file, save a bitmap as a JPEG in an "E-truck"
 * folder on external storage, and delete a file. decodeSampled first reads only the image bounds.
 * It derives a sample size from them for a 480×800 target and then decodes the pixels with that
 * size.
 */
package cn.velmeno.driver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
                                          int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio is taken so that neither side drops far below the target: a 2000
            // wide, 1600 high image gives width ratio round(4.17)=4 and height ratio round(2.0)=2,
            // so the sample size is 2.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampled(String filePath) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete goes unreported.
            file.delete();
        }
    }

    public static String saveBitmap(Context context, Bitmap bm) {
        File rootDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "E-truck");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // The file is named by the current time in milliseconds. The returned path is rootDir plus
        // that name, and "" signals that writing failed.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(rootDir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            return "";
        } finally {
            if (!bm.isRecycled()) {
                System.gc();
            }
        }
        return rootDir + File.separator + fileName;
    }
}
