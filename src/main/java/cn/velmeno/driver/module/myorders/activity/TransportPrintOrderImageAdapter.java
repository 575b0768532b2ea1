package cn.velmeno.driver.module.myorders.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

/**
 * 图片展示 Adapter
 */
class TransportPrintOrderImageAdapter extends BaseAdapter {
    /**
     * Grid adapter that reads activity.goodsImages on every call instead of keeping a copy.
     */
    final TransportPrintOrderActivity activity;

    TransportPrintOrderImageAdapter(TransportPrintOrderActivity activity) {
        this.activity=activity;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be bound before any image is picked.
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
            // Cells are inflated only when none is recycled; the image view is cached in the tag.
            view=View.inflate(activity.context2, R.layout.priview_imageview,null);
            mImage=(RoundedImageView)view.findViewById(R.id.iv_priview);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(mImage);
        }
        else{
            mImage=(RoundedImageView)view.getTag();
        }
        // Elements must be Strings or the cast throws. Picasso needs resize before centerCrop, and
        // a reused view's old request is replaced.
        Picasso.with(activity.getBaseContext())
                .load((String) activity.goodsImages.get(position))
                .placeholder(R.drawable.no_image)
                .resize(100, 100)
                .centerCrop()
                .into(mImage);
        return view;
    }
}
