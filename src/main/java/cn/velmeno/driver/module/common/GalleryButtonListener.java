/*
 * Click listener that closes the image gallery screen; it holds the activity only to call finish.
 */
package cn.velmeno.driver.module.common;

import android.view.View;

/**
 * 标题栏返回按钮：关闭图片浏览
 */
class GalleryButtonListener implements View.OnClickListener {

    private final ImageGalleryActivity activity;

    GalleryButtonListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
