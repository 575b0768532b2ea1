package cn.velmeno.driver.module.myorders.activity;

import android.widget.ImageView;

/**
 * 图片的ViewHolder
 */
public class ImageViewHolder {
    final ArrivedSignAdapter adapter;

    /**
     * Holds the adapter reference and the image view for one recycled row.
     */
    public ImageViewHolder(ArrivedSignAdapter adapter) {
        this.adapter = adapter;
    }

    public ImageView imageView;
}
