package cn.velmeno.driver.module.myorders.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

/**
 * 已签收订单详情图片GridView Adapter
 */
class SignedOrderImageAdapter extends BaseAdapter {

    /**
     * Grid adapter over activity.goodsImages, read fresh on every call.
     */
    final SignedOrderActivity activity;

    SignedOrderImageAdapter(SignedOrderActivity activity) {
        this.activity=activity;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn until the images are set.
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
        // Inflated only when no recycled cell is given; the tag then supplies the image view.
        if(view==null){
            view=View.inflate(activity.context2, R.layout.priview_imageview,null);
            mImage=(RoundedImageView)view.findViewById(R.id.iv_priview);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(mImage);
        }
        else{
            mImage=(RoundedImageView)view.getTag();
        }
        // Each element must be a String URL. resize must precede centerCrop, and reuse replaces
        // the earlier request for this ImageView.
        Picasso.with(activity.getBaseContext())
                .load((String) activity.goodsImages.get(position))
                .placeholder(R.drawable.no_image)
                .resize(100, 100)
                .centerCrop()
                .into(mImage);
        return view;
    }
}
