/*
 * Shows the photos picked for a problem report as a grid backed directly by the caller's list of
 * paths. In that list the entry "000000" stands for the add-picture cell rather than a file. Cells
 * reuse a holder kept in the view's tag. Real paths are loaded from local files through Picasso
 * and scaled to fit inside 100×100, while the marker entry shows a plus icon.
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

/**
 * 上报异常照片GridView Adapter
 */
class ProblemsReportImageAdapter extends BaseAdapter {
    final ProblemsReportActivity activity;
    private ArrayList<String> paths;
    private LayoutInflater inflater;

    public ProblemsReportImageAdapter(ProblemsReportActivity activity, ArrayList paths) {
        super();
        this.activity=activity;
        this.paths = paths;
        // The list passed in is kept, not copied, and is trimmed here. A list of exactly six
        // entries loses its last one, so six become five; any other size is left as it is.
        if (paths.size() == 6) {
            paths.remove(paths.size() - 1);
        }
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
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

            convertView = inflater.inflate(R.layout.item_imagegrid, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image_grid);
            convertView.setTag(holder);

        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        String picPath = paths.get(position);
        if (picPath.equals("000000")) {
            // "000000" 占位项显示为加号
            Picasso.with(activity.getBaseContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_add_pic);
        } else {
            // centerInside keeps the whole photo visible within 100×100 instead of cropping it as
            // the read-only grids do.
            Picasso.with(activity.getBaseContext()).load(new File(picPath))
                    .placeholder(R.drawable.no_image)
                    .resize(100, 100)
                    .centerInside()
                    .into(holder.imageView);
        }

        return convertView;
    }

    public String getPath(int position) {
        return paths.get(position);
    }
}
