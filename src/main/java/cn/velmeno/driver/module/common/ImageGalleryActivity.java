package cn.velmeno.driver.view.activity;

import android.content.Intent;
import android.os.Bundle;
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
    protected void initFromIntent(Bundle extras) {
        setContentView(R.layout.activity_gallery);

        Intent intent = getIntent();
        // A missing "position" extra opens the first page, index 0.
        position = intent.getIntExtra("position", 0);
        title = intent.getStringExtra("head_title");
        images = intent.getStringArrayListExtra("images");
        // A missing "images" extra becomes an empty list, so initViews() and the adapter never see
        // null.
        if (images == null) {
            images = new ArrayList<>();
        }

        // initViews() reads images.size(), so it must run after the list is loaded.
        initViews();
        setupViewPager();
    }

    @Override
    protected void initViews() {
        pageCounter = (TextView) findViewById(R.id.page_guide);
        pageCounter.setText("1/" + images.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupViewPager() {
        PhotoViewAdapter adapter = new PhotoViewAdapter(this, images);
        adapter.setPhotoListener(new GalleryPhotoListener(this));
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Set after setAdapter() so the pager has pages to jump to.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.title_text);
        actionButton = (Button) findViewById(R.id.action_button);
        hiddenView = (TextView) findViewById(R.id.action_hidden);
        hiddenView.setVisibility(View.GONE);

        titleView.setText(title);
        actionButton.setOnClickListener(new GalleryButtonListener(this));
    }

}
