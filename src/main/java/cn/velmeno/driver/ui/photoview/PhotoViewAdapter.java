/*
 * Supplies a ViewPager with one zoomable PhotoView page per URL. Each page is built when the pager
 * asks for it and removed when the pager drops it. The page view itself is the key object handed
 * back to the pager. Clicks are routed to the listener held at click time, so a listener set after
 * pages exist still receives them.
 */
package cn.velmeno.driver.ui.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 图片浏览适配器：每页一张可缩放的网络图片，点击图片回调OnPhotoClickListener
 */
public class PhotoViewAdapter extends PagerAdapter {

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, int position);
    }

    private final Context context;
    private final List<String> urls;
    private OnPhotoClickListener photoListener;

    public PhotoViewAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void setPhotoListener(OnPhotoClickListener photoListener) {
        this.photoListener = photoListener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity is the whole
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view is created for every instantiation; pages are not recycled.
        PhotoView photoView = new PhotoView(context);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener set means the click is ignored.
                if (photoListener != null) {
                    photoListener.onPhotoClick(v, position);
                }
            }
        });
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Picasso loads asynchronously into the view that is already attached, so the page shows
        // empty until the image arrives.
        Picasso.with(context).load(urls.get(position)).into(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the PhotoView returned by instantiateItem.
        container.removeView((View) object);
    }
}
