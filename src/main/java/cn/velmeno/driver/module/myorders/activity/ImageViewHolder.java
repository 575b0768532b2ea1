/*
 * Caches one grid cell's ImageView between recycles, together with the adapter that created the
 * holder.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 图片的ViewHolder
 */
public class ImageViewHolder {
    final BaseAdapter adapter;

    public ImageViewHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public ImageView imageView;
}
