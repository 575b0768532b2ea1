/*
 * Turns the host activity's list of picture URLs into grid cells. getCount sizes the grid from
 * that list, and getView inflates a cell only when no recycled one is offered, keeping its
 * RoundedImageView as the view's tag. Picasso then loads the URL at that position, shrunk to
 * 100×100 and centre-cropped, and shows a placeholder until the picture arrives.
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
 * Grid adapter that reads activity.imageUrls on every call instead of keeping its own list.
 */
class ExceptionImageAdapter extends BaseAdapter {
    final ExceptionDeclarationActivity activity;

    ExceptionImageAdapter(ExceptionDeclarationActivity activity) {
        this.activity=activity;
    }
    @Override
    public int getCount() {
        // A missing list counts as empty, so getView is never asked for a position in it.
        if(activity.imageUrls==null){
            return 0;
        }
        else {
            return activity.imageUrls.size();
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
        // Entries must be Strings for this cast. A new into() on a recycled image view replaces
        // that view's earlier Picasso request, so a fast scroll can't leave a stale picture in the
        // cell.
        Picasso.with(activity.getBaseContext())
                .load((String) activity.imageUrls.get(position))
                .placeholder(R.drawable.no_image)
                .resize(100, 100)
                .centerCrop()
                .into(mImage);
        return view;
    }
}
