/*
 * Shows the goods photos of an order in transport as grid cells, reading URLs from the activity's
 * goodsImages list on every getCount and getView. Recycled cells keep their RoundedImageView as
 * the view tag, so only new cells are inflated and searched. Picasso fills each cell with the URL
 * at that position, cropped to 100×100.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

class OrderInTransportationImageAdapter extends BaseAdapter {
    final OrderInTransportationActivity activity;

    OrderInTransportationImageAdapter(OrderInTransportationActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (activity.goodsImages == null) {
            return 0;
        } else {
            return activity.goodsImages.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Cells depend only on their position, so no item object or stable id is offered: every
        // position gives null and 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RoundedImageView mImage;
        if (view == null) {
            view = View.inflate(activity.context2, R.layout.priview_imageview, null);
            mImage = (RoundedImageView) view.findViewById(R.id.iv_priview);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(mImage);
        } else {
            mImage = (RoundedImageView) view.getTag();
        }
        Picasso.with(activity.getBaseContext())
                .load((String) activity.goodsImages.get(position))
                .placeholder(R.drawable.no_image)
                .resize(100, 100)
                .centerCrop()
                .into(mImage);
        return view;
    }
}
