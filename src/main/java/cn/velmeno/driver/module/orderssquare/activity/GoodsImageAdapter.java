/*
 * Fills a grid with one rounded thumbnail per URL in the activity's goodsImages list. The adapter
 * keeps no copy of the list: getCount and getView read the activity field on every call, so the
 * activity must assign goodsImages before it sets the adapter. Picasso loads each URL into the
 * row's image view, scaled and center-cropped to 100 by 100, and shows a placeholder until the
 * load finishes.
 */
package cn.velmeno.driver.module.orderssquare.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

class GoodsImageAdapter extends BaseAdapter {

    final OrderDetailsActivity activity;

    GoodsImageAdapter(OrderDetailsActivity activity) {
        this.activity  = activity;
    }

    @Override
    public int getCount() {
        return activity.goodsImages == null ? 0 : activity.goodsImages.size();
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
            convertView = View.inflate(activity.context, R.layout.image_item, null);
            imageView = (RoundedImageView) convertView.findViewById(R.id.riv);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Storing the image view as the tag lets recycled rows skip findViewById in the else
            // branch.
            convertView.setTag(imageView);
        } else {
            imageView = (RoundedImageView) convertView.getTag();
        }

        Picasso.with(activity.getBaseContext())
                .load(activity.goodsImages.get(position))
                .placeholder(R.drawable.auth_upload_place_holder)
                .resize(100, 100)
                .centerCrop()
                .into(imageView);

        return convertView;
    }
}
