/*
 * Photo tap listener that closes the gallery; the tapped view and its position are ignored, so any
 * photo closes it.
 */
package cn.velmeno.driver.module.common;

import android.view.View;

import cn.velmeno.driver.ui.photoview.PhotoViewAdapter;

/**
 * 点击图片：关闭图片浏览
 */
class GalleryPhotoListener implements PhotoViewAdapter.OnPhotoClickListener {

    private final ImageGalleryActivity activity;

    GalleryPhotoListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoClick(View view, int position) {
        activity.finish();
    }
}
