/*
 * Lets the user pick a province and then one of its cities from one list under two tabs, and
 * returns the pick to the caller. An AreaLoader fills the list by posting region lists to the
 * handler. Item clicks and tab clicks update selectedCity, move the slider and the orange
 * highlight, and ask the loader for the next level. initView and initListener look up views in the
 * layout set in parseIntent, and onResume sizes the slider to half the screen width. Picking a
 * city different from the stored one finishes the activity with the address text and that city's
 * id.
 */
package cn.velmeno.driver.module.cityselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.ScreenUtils;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab indexes, compared with currentStep; the same values index tabViews and tabIds and set
     * the slider position.
     */
    static int TAB_PROVINCE = 0;
    static int TAB_CITY = 1;


    //ActionBar
    private TextView titleText;
    private Button backButton;
    private TextView rightText;
    /**
     * 顶部切换tab
     */
    TextView[] tabViews = new TextView[2];
    /**
     * Tab view ids, index-aligned with tabViews; onClick matches the clicked view against them.
     */
    private int[] tabIds = {R.id.gov_address_pro, R.id.gov_address_city};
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
     * 下方listview
     */
    ListView cityListView;
    /**
     * Latest list delivered by the loader. Item clicks index into it by position, so it must hold
     * the same rows the adapter shows.
     */
    ArrayList<RegionItem> items;
    CitySelectAdapter adapter;
    AreaLoader loader;
    /**
     * 当前选择到的省份/城市
     */
    City selectedCity;
    /**
     * 选择完成后的地址
     */
    String selectedAddress;

    /**
     * 上一次切换到的tab与这一次
     */
    int previousStep, currentStep;
    /**
     * 滑块上次滑动到的坐标
     */
    int slideOffset;

    /**
     * Receives region lists from AreaLoader. Messages 1 and 2 both replace the adapter contents
     * with msg.obj, and message 2 also scrolls the list back to its first row.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // items is replaced before the adapter is refilled, so click positions point
                    // at the rows now on screen.
                    items = (ArrayList<RegionItem>) msg.obj;
                    adapter.clear();
                    adapter.addAll(items);
                    adapter.refresh();
                    break;
                case 2:
                    items = (ArrayList<RegionItem>) msg.obj;
                    adapter.clear();
                    adapter.addAll(items);
                    adapter.refresh();
                    cityListView.setSelection(0);
                    break;
            }
        }
    };
    /**
     * listview条目点击
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // currentStep says which level the list shows: the province step stores the province
            // and moves on, and the city step may finish.
            if (currentStep == TAB_PROVINCE) {
                // 省
                String province = items.get(position).getName();
                // A different province makes the stored city and district invalid, so their names
                // and ids are cleared and the city tab goes back to its placeholder text. Picking
                // the same province keeps them and only resets selectedAddress to that province's
                // full name.
                if (!province.equals(selectedCity.getProvince())) {
                    selectedCity.setProvince(province);
                    selectedCity.setCity("");
                    selectedCity.setDistrict("");
                    tabViews[0].setText(items.get(position).getName());
                    selectedAddress = items.get(position).getFullName();

                    selectedCity.setSelectedId(items.get(position).getId());
                    selectedCity.setProvinceId(items.get(position).getId());
                    selectedCity.setCityId("");
                    selectedCity.setDistrictId("");

                    tabViews[1].setText("城市");
                } else {
                    selectedAddress = items.get(position).getFullName();
                }
                // Whether or not the province changed, the view moves to the city tab and loads
                // cities for the stored province id.
                slideTo(1);
                // slideTo animates from the old slideOffset, so the offset is updated only after
                // the call. Updating it first would animate from 1 to 1, and the slider would not
                // move.
                slideOffset = 1;
                currentStep = 1;
                loader.startLoadCities(selectedCity.getProvinceId());
            } else if (currentStep == TAB_CITY) {
                // 城市

                String city = items.get(position).getName();
                // Only a city different from the stored one ends the selection. Tapping the city
                // already selected leaves the screen open.
                if (!city.equals(selectedCity.getCity())) {
                    selectedCity.setCity(city);
                    selectedCity.setDistrict("");
                    tabViews[1].setText(items.get(position).getName());
                    // Appends the city's full name to the province's full name set on the province
                    // step, with no separator: full names A and B give "AB".
                    selectedAddress += items.get(position).getFullName();

                    selectedCity.setSelectedId(items.get(position).getId());
                    selectedCity.setCityId(items.get(position).getId());
                    selectedCity.setDistrictId("");

                    // 返回结果
                    Intent intent = new Intent();
                    // The caller gets the joined address text and the picked city's id under these
                    // two keys.
                    intent.putExtra("INTENT_SELECTED_ADDRESS", selectedAddress);
                    intent.putExtra("INTENT_SELECTED_ADDRESS_ID", items
                            .get(position).getId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            // Turns the previous tab black and highlights the current one. previousStep then
            // tracks the new tab for the next switch.
            tabViews[previousStep].setTextColor(Color.BLACK);
            tabViews[currentStep].setTextColor(Color.parseColor("#FF7F00"));
            previousStep = currentStep;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Item clicks are attached on each start, which needs cityListView to have been looked up
        // already.
        cityListView.setOnItemClickListener(itemClickListener);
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
        // Each position is the tab index times half the screen width, so going from tab 0 to tab 1
        // on a 1080-pixel screen animates translationX from 0 to 540 over animationDuration
        // milliseconds. Callers set slideOffset after calling this.
        int singleWidth = screenWidth / 2;
        ObjectAnimator.ofFloat(sliderView, "translationX",
                slideOffset * singleWidth, to * singleWidth)
                .setDuration(animationDuration).start();
    }

    @Override
    public void onClick(View v) {
        // The province tab always reloads the province list. The city tab first needs a province
        // id.
        if (tabIds[0] == v.getId()) {
            slideTo(0);
            slideOffset = 0;
            currentStep = 0;

            loader.startLoadProvinces();

            tabViews[previousStep].setTextColor(Color.BLACK);
            tabViews[currentStep].setTextColor(Color.parseColor("#FF7F00"));
            previousStep = currentStep;
        } else if (tabIds[1] == v.getId()) {
            // With no province id there are no cities to load, so currentStep is forced back to
            // the province tab and a toast asks for a province.
            if (null == selectedCity.getProvinceId() || selectedCity.getProvinceId().equals("")) {
                currentStep = 0;
                ToastUtil.showToast(this, "您还没有选择省份");
            } else {
                slideTo(1);// 选择滑块的位置
                slideOffset = 1;

                loader.startLoadCities(selectedCity.getProvinceId());// 下方listview重载数据

                currentStep = 1;

                tabViews[previousStep].setTextColor(Color.BLACK);
                tabViews[currentStep].setTextColor(Color.parseColor("#FF7F00"));
                previousStep = currentStep;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // After finish, overridePendingTransition swaps in a slide-out-to-the-right exit
            // animation. The key event is still passed to the superclass afterwards.
            finish();
            // 退出动画
            this.overridePendingTransition(0, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void parseIntent(Bundle bundle) {
        // initView and initListener look up views in this layout, so it has to be set before they
        // run.
        setContentView(R.layout.activity_city_select);
    }

    @Override
    protected void initView() {

        //初始化actionBar
        titleText = (TextView) findViewById(R.id.app_base_title);
        backButton = (Button) findViewById(R.id.app_base_back);
        rightText = (TextView) findViewById(R.id.app_base_right);

        rightText.setVisibility(View.GONE);
        titleText.setText(R.string.title_city_select);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        selectedCity = new City();
        // The fresh City is replaced at once by the "city" extra, which is null when the caller
        // passed none; the null check below handles that case.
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
            // Only non-empty stored names replace a tab's default text, so a City holding just a
            // province shows it while the city tab keeps its placeholder.
            if (selectedCity.getProvince() != null
                    && (!selectedCity.getProvince().equals(""))) {
                tabViews[0].setText(selectedCity.getProvince());
            }
            if (selectedCity.getCity() != null
                    && (!selectedCity.getCity().equals(""))) {
                tabViews[1].setText(selectedCity.getCity());
            }
        }
        sliderView = findViewById(R.id.gov_address_slider);
        // The province list comes back as a handler message, and the handler fills the adapter
        // created a few lines below.
        loader = new AreaLoader(this, handler);
        loader.startLoadProvinces();  //加载所有的省份
        // currentStep starts at 0, so the province tab starts out highlighted.
        tabViews[currentStep].setTextColor(Color.parseColor("#FF7F00"));
        cityListView = (ListView) findViewById(R.id.cityListView);
        items = new ArrayList<RegionItem>();
        adapter = new CitySelectAdapter(this);
        cityListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }
}
