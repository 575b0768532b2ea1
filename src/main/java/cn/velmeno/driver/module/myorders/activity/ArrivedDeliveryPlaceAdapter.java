/*
 * Supplies a grid of thumbnails, one cell per entry in the activity's imageList, each loaded by
 * Picasso into a recycled RoundedImageView.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

/**
 * Grid adapter that reads activity.imageList on every call, so it always shows the activity's
 * current list.
 */
class ArrivedDeliveryPlaceAdapter extends BaseAdapter {

    /**
     * Owning activity; supplies the list and both contexts.
     */
    final ArrivedDeliveryPlaceActivity activity;

    ArrivedDeliveryPlaceAdapter(ArrivedDeliveryPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getView indexes the list unchecked and relies on this.
        return activity.imageList == null
                ? 0
                : activity.imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundedImageView imageView;
        if (convertView == null) {
            convertView = View.inflate(activity.context, R.layout.item_my_grid_image, null);
            imageView = (RoundedImageView) convertView.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image view rides on the tag so recycled cells skip findViewById.
            convertView.setTag(imageView);
        } else {
            imageView = (RoundedImageView) convertView.getTag();
        }

        // Picasso replaces any pending load on a recycled view, shows the placeholder meanwhile
        // and decodes to 100x100 pixels; centerCrop needs the resize call.
        Picasso.with(activity.getBaseContext())
                .load(activity.imageList.get(position))
                .placeholder(R.drawable.ic_default_preview)
                .resize(100, 100)
                .centerCrop()
                .into(imageView);

        return convertView;
    }
}
