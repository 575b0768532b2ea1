/*
 * Shows ArrivedSignActivity's image file paths in a grid, drawing one sentinel entry as an add
 * icon. The constructor's path list is read by getCount, getItem and getView, and ImageViewHolder
 * caches each cell's ImageView across recycling.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velmeno.driver.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class ArrivedSignAdapter extends BaseAdapter {
    final ArrivedSignActivity activity;

    @Override
    public Object getItem(int position) {
        return getPath(position);

    }

    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;

    public ArrivedSignAdapter(ArrivedSignActivity activity, ArrayList imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        // 列表满六项时去掉最后一项
        if (imagePaths.size() == 6) {
            // The trim acts on the caller's own list, since the reference is stored, not copied: a
            // list of 6 paths becomes 5 for both sides; lists of 7 or more are left as they are.
            imagePaths.remove(imagePaths.size() - 1);
        }
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    public String getPath(int index) {
        return imagePaths.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder(this);
            // Inflated against the parent for its layout params but not attached; the grid
            // attaches the returned view.
            convertView = inflater.inflate(R.layout.item_image_in_sign, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.dialog_sign_image_view);

            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        String imagePath = imagePaths.get(position);
        // "000000" 为显示添加按钮的占位项
        if (imagePath.equals("000000")) {
            // Cancelling first keeps an earlier photo load on this recycled view from later
            // replacing the add icon.
            Picasso.with(activity.getBaseContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_add);
        } else {
            Picasso.with(activity.getBaseContext())
                    .load(new File(imagePath))
                    .placeholder(R.drawable.ic_default_preview)
                    .resize(100, 100)
                    .centerInside()
                    .into(holder.imageView);
        }
        return convertView;
    }
}
