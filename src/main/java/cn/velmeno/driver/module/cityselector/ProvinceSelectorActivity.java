/*
 * Runs a two-step province-then-city picker in which the lists live in two fragments swapped
 * inside one container, and returns the pick to the caller. The fragments report taps by posting
 * EventProvince on EventBus. This activity registers in parseIntent, unregisters in onDestroy and
 * handles events in onEventMainThread. A code 1 event stores the province, slides to the second
 * tab and shows the second fragment; any other code builds comma-joined name and id strings and
 * finishes. Tab clicks drive the same slider, highlight and fragment switch directly.
 */
package cn.velmeno.driver.module.cityselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventProvince;
import cn.velmeno.driver.util.ScreenUtils;

import com.nineoldandroids.animation.ObjectAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProvinceSelectorActivity extends BaseActivity implements View.OnClickListener {
    //ActionBar
    private TextView titleText;
    private Button backButton;
    private TextView rightText;
    /**
     * 顶部切换tab
     */
    private TextView[] tabViews = new TextView[2];
    private int[] tabIds = {R.id.province_title_a, R.id.province_title_b};

    /**
     * 移动的滑块
     */
    private View sliderView;
    /**
     * 切换时的动画时长
     */
    private final long animationDuration = 300;
    /**
     * 手机屏幕宽度
     */
    private int screenWidth;

    /**
     * 上一次切换到的tab与这一次
     */
    private int previousTab, currentTab;
    /**
     * 滑块上次滑动到的坐标
     */
    private int slideIndex;

    private FragmentManager fragmentManager;
    private City selectedCity;
    private String provinceName;
    private String provinceId;
    private String cityName;
    private String cityId;

    /**
     * Set to false when showFragment starts a transaction and to true by a runnable posted one
     * second later.
     */
    boolean transitionFinished;

    @Override
    protected void parseIntent(Bundle bundle) {
        setContentView(R.layout.activity_province_selector);

        //注册event事件
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onEventMainThread(EventProvince event) {
        if (null != event) {
            // Code 1 is the province pick. Any other code is handled as the final pick that
            // ProvinceBFragment sends with code 2.
            if (1 == event.getCode()) {
                tabViews[0].setText(event.getAddress());

                // A new province clears the stored city and district ids.
                selectedCity.setSelectedId(event.getAddressID());
                selectedCity.setProvinceId(event.getAddressID());
                selectedCity.setCityId("");
                selectedCity.setDistrictId("");

                // slideTo animates from the old slideIndex, so the index is updated only after the
                // call.
                slideTo(1);
                slideIndex = 1;
                currentTab = 1;
                showFragment(2);

                tabViews[previousTab].setTextColor(Color.BLACK);
                tabViews[currentTab].setTextColor(Color.parseColor("#FF8000"));
                previousTab = currentTab;
                // Kept for the result built when the second event arrives.
                provinceName = event.getAddress();
                provinceId = event.getAddressID();
            } else {
                cityName = event.getAddress();
                cityId = event.getAddressID();
                tabViews[1].setText(event.getAddress());

                selectedCity.setSelectedId(event.getAddressID());
                selectedCity.setProvinceId(event.getAddressID());
                selectedCity.setCityId("");
                selectedCity.setDistrictId("");

                // 返回结果
                Intent intent = new Intent();
                // Joined with commas, so names A and B give "A,B". If provinceName is still null,
                // Java string concatenation writes "null" in its place.
                intent.putExtra("INTENT_SELECTED_ADDRESS", provinceName + "," + cityName);
                intent.putExtra("INTENT_SELECTED_ADDRESS_ID", provinceId + "," + cityId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initListener() {
        selectedCity = new City();
        // The fresh City is replaced by the "city" extra, which is null when absent; the null
        // check below creates an empty one in that case.
        selectedCity = getIntent().getParcelableExtra("city");
        // 初始化tabViews
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (TextView) findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(this);
        }
        //  初始化省份/城市数据
        if (selectedCity == null) {
            // 初始化为空
            selectedCity = new City();
            selectedCity.setProvince("");
            selectedCity.setCity("");
            selectedCity.setDistrict("");
        } else {
            if (selectedCity.getProvince() != null
                    && (!selectedCity.getProvince().equals(""))) {
                tabViews[0].setText(selectedCity.getProvince());
            }
            // Seeds the result fields from the passed City, so a second-step pick can finish
            // without a new province pick.
            provinceName = selectedCity.getProvince();
            provinceId = selectedCity.getProvinceId();
            if (selectedCity.getCity() != null
                    && (!selectedCity.getCity().equals(""))) {
                tabViews[1].setText(selectedCity.getCity());
            }
        }
        sliderView = findViewById(R.id.province_slider);
        // currentTab starts at 0, so the first tab is highlighted.
        tabViews[currentTab].setTextColor(Color.parseColor("#FF8000"));
        fragmentManager = getSupportFragmentManager();
        // The first fragment is shown without a back-stack entry.
        showFragment(1);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.app_base_title);
        backButton = (Button) findViewById(R.id.app_base_back);
        rightText = (TextView) findViewById(R.id.app_base_right);

        titleText.setText("添加路线");
        rightText.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Replaces the closing animation with a slide out to the right.
                ProvinceSelectorActivity.this.overridePendingTransition(0, R.anim.push_right_out);
            }
        });
    }

    /**
     * Tag 1 puts ProvinceAFragment in the container with no back-stack entry. Tag 2 puts
     * ProvinceBFragment in and adds the transaction to the back stack. A fragment already
     * registered under tag "a" or "b" is reused instead of creating a new one.
     */
    private void showFragment(int tag) {
        FragmentTransaction ts = fragmentManager.beginTransaction();
        transitionFinished = false;
        switch (tag) {
            case 1:
                ts.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_in);
                ProvinceAFragment aFragment = (ProvinceAFragment) fragmentManager.findFragmentByTag("a");
                ts.replace(R.id.address_content_layout,
                        aFragment == null ? new ProvinceAFragment() : aFragment, "a");
                break;
            case 2:
                ts.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_in,
                        R.anim.fragment_right_in, R.anim.fragment_right_out);
                ProvinceBFragment bFragment = (ProvinceBFragment) fragmentManager.findFragmentByTag("b");
                ts.replace(R.id.address_content_layout,
                        bFragment == null ? new ProvinceBFragment() : bFragment, "b");
                ts.addToBackStack(null);
                break;
        }
        ts.commit();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                transitionFinished = true;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        if (tabIds[0] == v.getId()) {
            slideTo(0);
            slideIndex = 0;
            currentTab = 0;
            tabViews[previousTab].setTextColor(Color.BLACK);
            tabViews[currentTab].setTextColor(Color.parseColor("#FF8000"));
            previousTab = currentTab;
            showFragment(1);
        } else if (tabIds[1] == v.getId()) {
            if (null == selectedCity.getProvinceId() || selectedCity.getProvinceId().equals("")) {
                currentTab = 0;
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, "您还没有选择省份", 0).show();
            } else {
                slideTo(1);// 选择滑块的位置
                slideIndex = 1;
                currentTab = 1;
                tabViews[previousTab].setTextColor(Color.BLACK);
                tabViews[currentTab].setTextColor(Color.parseColor("#FF8000"));
                previousTab = currentTab;
                showFragment(2);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // 滑块的宽度
        screenWidth = ScreenUtils.getScreenWidth(this);
        // The slider covers one of the two tabs, so its width is half the screen; a 1080-pixel
        // screen gives 540.
        int singleWidth = screenWidth / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderView
                .getLayoutParams();
        params.width = singleWidth;
        sliderView.setLayoutParams(params);

    }

    /**
     * 移动滑块
     */
    private void slideTo(int to) {
        // Animates from slideIndex times half the screen width to the target tab's offset. Going
        // from tab 0 to tab 1 on a 1080-pixel screen moves from 0 to 540 over 300 milliseconds.
        int singleWidth = screenWidth / 2;
        ObjectAnimator.ofFloat(sliderView, "translationX",
                slideIndex * singleWidth, to * singleWidth)
                .setDuration(animationDuration).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity only when the fragment back stack is empty; in every case the
        // key is then passed to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode && fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
