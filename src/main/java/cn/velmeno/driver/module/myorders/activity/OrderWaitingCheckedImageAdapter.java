/*
 * Grid adapter for the goods photos of an order awaiting checking. The activity's goodsImages list
 * is its only data source and is consulted on each call. getView reuses the view it is given when
 * it can and finds the image through the tag set on first inflation. Picasso then loads the
 * position's URL into that image at 100×100 with centre cropping.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

class OrderWaitingCheckedImageAdapter extends BaseAdapter {

    final OrderWaitingCheckedActivity activity;

    OrderWaitingCheckedImageAdapter(OrderWaitingCheckedActivity activity) {
        this.activity=activity;
    }
    @Override
    public int getCount() {
        if(activity.goodsImages==null){
            return 0;
        }
        else {
            return activity.goodsImages.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RoundedImageView mImage;
        if(view==null){
            view=View.inflate(activity.context2, R.layout.priview_imageview,null);
            mImage=(RoundedImageView)view.findViewById(R.id.iv_priview);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(mImage);
        }
        else{
            mImage=(RoundedImageView)view.getTag();
        }
        // Each entry must be a String for this cast. Calling into() on a reused image view
        // replaces that view's earlier request, so an old picture can't land after a scroll.
        Picasso.with(activity.getBaseContext())
                .load((String) activity.goodsImages.get(position))
                .placeholder(R.drawable.no_image)
                .resize(100, 100)
                .centerCrop()
                .into(mImage);
        return view;
    }
}
