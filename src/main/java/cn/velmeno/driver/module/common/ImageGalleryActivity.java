/*
 * Shows a swipeable gallery of image strings passed in through the Intent, with a title and a
 * "current/total" page counter. parseIntent sets the layout and reads the extras, and initView and
 * initListener look up views in that layout, so they need it to have run first. initView and
 * setupViewPager share the image list and the start index.
 */
package cn.velmeno.driver.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.ui.photoview.PhotoViewAdapter;
import cn.velmeno.driver.ui.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity {

    /**
     * Zero-based index of the page to open first, read from the Intent.
     */
    private int position;
    String title;
    List<String> images;
    private PhotoViewPager viewPager;

    private Button actionButton;
    private TextView hiddenView;
    TextView pageCounter;
    TextView titleView;

    @Override
    protected void initData() {
    }

    @Override
    protected void parseIntent(Bundle extras) {
        setContentView(R.layout.activity_gallery);

        Intent intent = getIntent();
        // A missing "position" extra opens the first page, index 0.
        position = intent.getIntExtra("position", 0);
        title = intent.getStringExtra("head_title");
        images = intent.getStringArrayListExtra("images");
        // A missing "images" extra becomes an empty list, so initView() and the adapter never see
        // null.
        if (images == null) {
            images = new ArrayList<>();
        }
    }

    @Override
    protected void initView() {
        pageCounter = (TextView) findViewById(R.id.page_guide);
        // Shown 1-based, so position 0 with 5 images reads "1/5"; with no images it reads "1/0".
        pageCounter.setText((position + 1) + "/" + images.size());
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the pager over the image list and keeps the counter in step with the selected page.
     */
    private void setupViewPager() {
        PhotoViewAdapter adapter = new PhotoViewAdapter(this, images);
        adapter.setPhotoListener(new GalleryPhotoListener(this));
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Same format as initView, so moving to zero-based page 2 of 5 shows "3/5".
                pageCounter.setText((page + 1) + "/" + images.size());
            }
        });
        // Set after setAdapter() so the pager has pages to jump to.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void initListener() {
        titleView = (TextView) findViewById(R.id.title_text);
        actionButton = (Button) findViewById(R.id.action_button);
        hiddenView = (TextView) findViewById(R.id.action_hidden);
        // GONE also removes the view from layout, so it takes no space.
        hiddenView.setVisibility(View.GONE);

        titleView.setText(title);
        // The listener gets this activity as its context.
        actionButton.setOnClickListener(new GalleryButtonListener(this));
    }

}
