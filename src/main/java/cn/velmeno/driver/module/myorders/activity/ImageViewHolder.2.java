package cn.velmeno.driver.module.myorders.activity;

import android.widget.ImageView;

/**
 * Keeps the cell's ImageView in the tag so getView skips findViewById on reuse.
 */
public class ImageViewHolder{
    final ProblemsReportImageAdapter adapter;

    public ImageViewHolder(ProblemsReportImageAdapter adapter){
        this.adapter=adapter;
    }
    public ImageView imageView;

}
