/*
 * Shows a two-tab screen, with a personal page and a truck page, where a driver views, edits and
 * submits qualification data and certificate photos. onCreate builds the views and pager and
 * starts loadPersonalProfile. A successful load stores the server answer under
 * "cache_profile_qualification" and chooses whether editing is open from the completion and audit
 * fields. Tab clicks and pager swipes share lastTabIndex, currentTabIndex and slideFromIndex to
 * recolour titles and slide the indicator. submit compares the edit cache
 * "CacheProfileQualification" with that snapshot, validates each field, collects photo files in a
 * fixed order and uploads everything in one request, so a profile must have loaded first.
 */
package cn.velmeno.driver.module.test;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragmentActivity3;
import cn.velmeno.driver.model.CacheProfileQualification;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.ProfileQualification;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.orderssquare.fragment.DialogCheckSuccessFragment;
import cn.velmeno.driver.module.orderssquare.fragment.DialogWaitingCheckFragment;
import cn.velmeno.driver.module.v2.V2PersonalQualificationFragment;
import cn.velmeno.driver.module.v2.V2TruckQualificationFragment;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.WScrollViewPager;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.ArrayUtils;
import cn.velmeno.driver.util.BitmapUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.ScreenUtils;
import cn.velmeno.driver.util.cache.CacheConfigurator;
import cn.velmeno.driver.util.navigation.ProfileNavigator;

import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for both tab titles, the edit toggle and the submit button, and
 * onClick tells them apart by view id.
 */
public class TestActivity extends BaseFragmentActivity3 implements View.OnClickListener {

    WScrollViewPager viewPager;

    Button submitButton;

    private TextView titleText;

    LoadingLayout loadingLayout;
    private Button retryButton;
    ImageView errorImage;
    TextView statusText;

    private Button backButton;
    TextView editToggleText;
    /**
     * Holds the last parsed server response and stays null until a load succeeds; the edit-toggle
     * branch of onClick dereferences it without a check.
     */
    ProfileQualification profileQualification;

    private View indicatorView;
    /**
     * Set in onResume; moveIndicator uses half of it as the width of one tab, so the indicator
     * geometry depends on onResume having run.
     */
    private int screenWidth;
    /**
     * Duration in milliseconds, passed to ObjectAnimator.setDuration for each indicator slide.
     */
    private final long animationDuration = 300;
    List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * lastTabIndex is the tab whose title is currently orange and is updated after each recolour;
     * slideFromIndex is the tab the indicator animation starts from.
     */
    int lastTabIndex;
    int currentTabIndex;
    int slideFromIndex;
    /**
     * Filled in initViews from tabTitleIds in the same order, so index 0 and 1 match pager pages 0
     * and 1.
     */
    TextView[] tabTitles = new TextView[2];
    private int[] tabTitleIds = new int[]{
            R.id.tab1title_text,
            R.id.tab2title_text
    };

    /**
     * Mirrors the "isEditEnabled" preference; every place that flips it also writes the
     * preference, so the two stay in step.
     */
    boolean editing = false;
    /**
     * Progress dialog for submit; kept as a field so the upload callbacks and onDestroy can
     * dismiss it.
     */
    AlertDialog loadingDialog;

    FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Views must be looked up before loadData, because loadData calls
        // loadingLayout.showLoading and the load callbacks touch the tab titles and buttons.
        initViews();
        initTitleBar();
        loadData();
        initPager();
        initPageListener();
        // Resets the shared edit flag to false at startup; loadPersonalProfile may set it to true
        // again depending on the server's completion and audit values.
        AppPreferences.getInstance().putBoolean("isEditEnabled", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the upload by the same tag that submit passes to HttpClient, so a pending result
        // is not delivered after the screen is gone.
        HttpClient.cancel("v2_upload_qualification");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Drops the edit cache so the next time this screen opens it starts without the previous
        // session's edits.
        CacheConfigurator.remove("CacheProfileQualification");
    }

    private void initViews() {

        viewPager = (WScrollViewPager) findViewById(R.id.viewPager);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // Submit stays hidden until a load result or the edit toggle enters editing mode.
        submitButton.setVisibility(View.INVISIBLE);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        retryButton = (Button) findViewById(R.id.error_retry_btn);
        errorImage = (ImageView) findViewById(R.id.error_img);
        statusText = (TextView) findViewById(R.id.status_text);
        // The retry button and the loading layout itself both restart the load; the layout is made
        // clickable only in error states and unclickable after a successful load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadPersonalProfile();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadPersonalProfile();
            }
        });

        for (int i = 0; i < tabTitles.length; i++) {
            tabTitles[i] = (TextView) findViewById(tabTitleIds[i]);
            tabTitles[i].setOnClickListener(this);
        }
        indicatorView = findViewById(R.id.tab_indicator);

        // currentTabIndex is still 0 here, so the first tab starts highlighted in orange.
        tabTitles[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
    }

    protected void initTitleBar() {
        titleText = (TextView) findViewById(R.id.title_textview);
        backButton = (Button) findViewById(R.id.title_left_btn);
        editToggleText = (TextView) findViewById(R.id.editToggle_text);
        // The edit toggle stays hidden and has no click listener until a load reports a passed
        // audit with a complete profile.
        editToggleText.setVisibility(View.INVISIBLE);
        titleText.setText("资料认证");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        loadingLayout.showLoading();
        loadPersonalProfile();
    }

    private void initPager() {
        V2PersonalQualificationFragment fragment1 = new V2PersonalQualificationFragment();
        V2TruckQualificationFragment fragment2 = new V2TruckQualificationFragment();
        fragments.add(fragment1);
        fragments.add(fragment2);
        // Returns the two instances built above instead of creating new ones, and getCount matches
        // the two entries in tabTitles.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    private void initPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Reads getCurrentItem rather than the callback argument. slideFromIndex changes
                // only when the page differs from the highlighted tab. When a tab click has
                // already set lastTabIndex to the target before calling setCurrentItem, a
                // following call here keeps the start point the click chose and replays the same
                // slide.
                if (lastTabIndex != viewPager.getCurrentItem()) {
                    slideFromIndex = lastTabIndex;
                }
                // Both cases recolour the old title black and the new one orange, record the new
                // tab as last, and then animate the indicator to it.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        currentTabIndex = 0;
                        tabTitles[lastTabIndex].setTextColor(Color.BLACK);
                        tabTitles[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
                        lastTabIndex = currentTabIndex;
                        moveIndicator(0);
                        break;
                    case 1:
                        currentTabIndex = 1;
                        tabTitles[lastTabIndex].setTextColor(Color.BLACK);
                        tabTitles[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
                        lastTabIndex = currentTabIndex;
                        moveIndicator(1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Example: tab 1 is clicked while tab 0 is showing. slideFromIndex becomes 0, the titles
        // swap colour, lastTabIndex becomes 1, the pager moves to page 1, and moveIndicator(1)
        // slides from 0 to one tab width.
        if (tabTitleIds[0] == v.getId()) {
            slideFromIndex = lastTabIndex;
            currentTabIndex = 0;
            tabTitles[lastTabIndex].setTextColor(Color.BLACK);
            tabTitles[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
            lastTabIndex = currentTabIndex;
            viewPager.setCurrentItem(0);
            moveIndicator(0);
        } else if (tabTitleIds[1] == v.getId()) {
            slideFromIndex = lastTabIndex;
            currentTabIndex = 1;
            tabTitles[lastTabIndex].setTextColor(Color.BLACK);
            tabTitles[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
            lastTabIndex = currentTabIndex;
            viewPager.setCurrentItem(1);
            moveIndicator(1);
        } else if (R.id.editToggle_text == v.getId()) {
            if (profileQualification.getData().is_waybill()) {
                ToastUtil.showToast(context, "您有在途运单，无法更改个人资料");
            } else {
                if (editing) {
                    Bundle args = new Bundle();
                    args.putBoolean("editable", false);
                    ProfileNavigator.send(1, args);
                    editing = false;
                    AppPreferences.getInstance().putBoolean("isEditEnabled", false);
                    editToggleText.setText("编辑资料");
                    submitButton.setVisibility(View.INVISIBLE);
                } else {
                    final Bundle args = new Bundle();
                    args.putBoolean("editable", true);
                    ProfileNavigator.send(1, args);
                    editing = true;
                    AppPreferences.getInstance().putBoolean("isEditEnabled", true);
                    editToggleText.setText("取消");
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (R.id.submit_btn == v.getId()) {
            submitButton.setEnabled(false);
            submit();
        }
    }

    /**
     * Reports a change when an edited text field differs from the server value, or when the cache
     * holds any photo path. Cart type and length are compared even when not flagged as edited,
     * inside their own try blocks, so a null cached value there only skips that comparison. A null
     * in the other compared fields throws to submit, which counts it as no change.
     */
    private boolean hasChanges(CacheProfileQualification cache, ProfileQualification qualification) {
        if (cache.isEditedRealName() && !cache.getReal_name().equals(qualification.getData().getReal_name())) {
            return true;
        }
        try {
            if (!cache.getCart_type().equals(qualification.getData().getCart_type())) {
                return true;
            }
        } catch (Exception e) {

        }
        if (cache.isEditedCartNo() && !cache.getCart_no().equals(qualification.getData().getCart_no())) {
            return true;
        }
        try {
            if (!cache.getLength().equals(qualification.getData().getLength())) {
                return true;
            }
        } catch (Exception e) {

        }
        if (cache.isEditedLoad() && !cache.getLoad().equals(qualification.getData().getLoad())) {
            return true;
        }
        if (cache.isEditedVolume() && !cache.getVolume().equals(qualification.getData().getVolume())) {
            return true;
        }
        // Each photo check is a plain presence test: any non-empty path counts as a change,
        // whatever the server already has.
        if (!TextUtils.isEmpty(cache.getId_card())) {
            return true;
        }
        if (!TextUtils.isEmpty(cache.getDriver_license())) {
            return true;
        }
        if (!TextUtils.isEmpty(cache.getPerson_cart_image())) {
            return true;
        }
        if (!TextUtils.isEmpty(cache.getDriving_license())) {
            return true;
        }
        if (!TextUtils.isEmpty(cache.getOperation_certificate())) {
            return true;
        }
        return false;
    }

    private void submit() {
        // The first key holds the user's pending edits, and the second holds the server snapshot
        // that loadPersonalProfile stored.
        CacheProfileQualification cache = (CacheProfileQualification) CacheConfigurator.get("CacheProfileQualification");
        ProfileQualification cached = (ProfileQualification) CacheConfigurator.get("cache_profile_qualification");

        boolean hasChanges = false;

        // An exception from the comparison, for example a null field or a cache that was never
        // filled, leaves hasChanges false and ends in the "nothing changed" toast.
        try {
            hasChanges = hasChanges(cache, cached);
        } catch (Exception e) {

        }

        if (!hasChanges) {
            // The toast depends on the completion flag: a profile not yet complete is asked for
            // photos, and a complete one is told nothing changed.
            if (!AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false)) {
                ToastUtil.showToast(context, "请上传证件照片");
            } else {
                ToastUtil.showToast(context, "您未修改任何资料");
            }
            submitButton.setEnabled(true);
            return;
        }

        List<RequestParam> paramList = new ArrayList<>();
        // form_token and time both come from the current clock; sign and token come from stored
        // preferences, the same as in loadPersonalProfile.
        paramList.add(new RequestParam("form_token", System.currentTimeMillis() + ""));
        paramList.add(new RequestParam("time", System.currentTimeMillis() + ""));
        paramList.add(new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")));
        paramList.add(new RequestParam("token", AppPreferences.getInstance().getString("token", "")));

        // Each text field follows one rule. A non-empty cache value is sent. A field the user
        // edited and cleared aborts with a toast. An untouched field falls back to the server
        // snapshot's value.
        if (!TextUtils.isEmpty(cache.getReal_name())) {
            paramList.add(new RequestParam("real_name", cache.getReal_name()));
        } else {
            if (cache.isEditedRealName()) {
                ToastUtil.showToast(context, "请完善真实姓名");
                submitButton.setEnabled(true);
                return;
            } else {
                paramList.add(new RequestParam("real_name", cached.getData().getReal_name()));
            }
        }

        // Cart type has no edited flag, so an empty cache value always falls back to the server
        // value.
        if (!TextUtils.isEmpty(cache.getCart_type())) {
            paramList.add(new RequestParam("cart_type", cache.getCart_type()));
        } else {
            paramList.add(new RequestParam("cart_type", cached.getData().getCart_type()));
        }

        if (!TextUtils.isEmpty(cache.getCart_no())) {
            // The plate must be exactly 7 characters. For example, a 6-character entry aborts with
            // the same toast as a cleared plate.
            if (cache.getCart_no().length() != 7) {
                ToastUtil.showToast(context, "请完善车牌号");
                submitButton.setEnabled(true);
                return;
            } else {
                paramList.add(new RequestParam("cart_no", cache.getCart_no()));
            }
        } else {
            if (cache.isEditedCartNo()) {
                ToastUtil.showToast(context, "请完善车牌号");
                submitButton.setEnabled(true);
                return;
            } else {
                paramList.add(new RequestParam("cart_no", cached.getData().getCart_no()));
            }
        }

        // The volume must parse as a number no greater than 200. Input like "250" is over the
        // limit and "abc" fails parsing, and both show the same toast and re-enable submit.
        if (!TextUtils.isEmpty(cache.getVolume())) {
            try {
                if (Double.parseDouble(cache.getVolume()) > 200.0) {
                    ToastUtil.showToast(context, "方位不能超过200方");
                    submitButton.setEnabled(true);
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "方位不能超过200方");
                submitButton.setEnabled(true);
                return;
            }
            paramList.add(new RequestParam("volume", cache.getVolume()));
        } else {
            if (cache.isEditedVolume()) {
                ToastUtil.showToast(context, "请完善方位");
                submitButton.setEnabled(true);
                return;
            } else {
                paramList.add(new RequestParam("volume", cached.getData().getVolume()));
            }
        }

        // Same rule as volume: a load that is not numeric or above 200 aborts, and an edited empty
        // value aborts too.
        if (!TextUtils.isEmpty(cache.getLoad())) {
            try {
                if (Double.parseDouble(cache.getLoad()) > 200.0) {
                    ToastUtil.showToast(context, "吨位不能超过200吨");
                    submitButton.setEnabled(true);
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "吨位不能超过200吨");
                submitButton.setEnabled(true);
                return;
            }
            paramList.add(new RequestParam("load", cache.getLoad()));
        } else {
            if (cache.isEditedLoad()) {
                ToastUtil.showToast(context, "请完善吨位");
                submitButton.setEnabled(true);
                return;
            } else {
                paramList.add(new RequestParam("load", cached.getData().getLoad()));
            }
        }

        // A custom length takes priority and must be numeric and at most 25, so "30" aborts.
        // Without it, the preset length is used, and then the server value.
        if (!TextUtils.isEmpty(cache.getOther_length()) && cache.getOther_length() != null) {
            try {
                if (Double.parseDouble(cache.getOther_length()) > 25.0) {
                    ToastUtil.showToast(context, "车长不能超过25米");
                    submitButton.setEnabled(true);
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "车长不能超过25米");
                submitButton.setEnabled(true);
                return;
            }
            paramList.add(new RequestParam("length", cache.getOther_length()));
        } else if (!TextUtils.isEmpty(cache.getLength()) && cache.getLength() != null) {
            paramList.add(new RequestParam("length", cache.getLength()));
        } else {
            paramList.add(new RequestParam("length", cached.getData().getLength()));
        }

        // The progress dialog appears only when a network is found. Without one, a toast shows but
        // the method goes on; the upload's onBefore checks again and restores the button.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadingDialog = new MessageDialog(context, "提交中");
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        } else {
            ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
        }

        // Photos are collected in a fixed order: ID card, driver licence, person-and-truck photo,
        // driving licence, operation certificate. photo_type_arr and photos always grow together,
        // so index count-1 in both refers to the same photo.
        int count = 0;
        // The audit reason items from the server snapshot. When a photo is absent and its matching
        // code is listed, the submit stops with a re-upload toast.
        List<String> code_list = cached.getData().getAudit_data().getReason_item();
        String[] photo_type_arr = new String[]{};
        File[] photos = new File[]{};
        if (!TextUtils.isEmpty(cache.getId_card())) {
            count++;
            // Grows the empty arrays to length 1 so the first slot can be written.
            photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 1);
            photo_type_arr[count - 1] = "id_card";
            photos = (File[]) ArrayUtils.copyOf(photos, 1);
            // The cached path is decoded downsampled and saved again through BitmapUtils; the
            // returned path becomes the File that is uploaded.
            Bitmap bitmap = BitmapUtils.decodeSampled(cache.getId_card());
            String filepath = BitmapUtils.saveBitmap(context, bitmap);
            photos[count - 1] = new File(filepath);
        } else {
            // With no new ID card photo, a reason code "1" stops the submit because the server
            // wants this photo replaced.
            for (String s : code_list) {
                if (s.equals("1")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "请重新上传身份证照");
                    submitButton.setEnabled(true);
                    return;
                }
            }
        }

        if (!TextUtils.isEmpty(cache.getDriver_license())) {
            // Each length branch copies to length+1, so each branch appends. For example, with
            // only a driver licence and a driving licence present, the arrays become
            // ["driver_license"] and then ["driver_license", "driving_license"].
            if (photo_type_arr.length == 0) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 1);
                photo_type_arr[count - 1] = "driver_license";
                photos = (File[]) ArrayUtils.copyOf(photos, 1);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getDriver_license());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 1) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 2);
                photo_type_arr[count - 1] = "driver_license";
                photos = (File[]) ArrayUtils.copyOf(photos, 2);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getDriver_license());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            }
        } else {
            // Reason code "2" is the one tied to the driver licence toast.
            for (String s : code_list) {
                if (s.equals("2")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "请重新上传驾驶证照");
                    submitButton.setEnabled(true);
                    return;
                }
            }
        }

        // This third photo can arrive when 0, 1 or 2 photos are already present, so there are
        // three append branches.
        if (!TextUtils.isEmpty(cache.getPerson_cart_image())) {
            if (photo_type_arr.length == 0) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 1);
                photo_type_arr[count - 1] = "person_cart_image";
                photos = (File[]) ArrayUtils.copyOf(photos, 1);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getPerson_cart_image());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 1) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 2);
                photo_type_arr[count - 1] = "person_cart_image";
                photos = (File[]) ArrayUtils.copyOf(photos, 2);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getPerson_cart_image());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 2) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 3);
                photo_type_arr[count - 1] = "person_cart_image";
                photos = (File[]) ArrayUtils.copyOf(photos, 3);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getPerson_cart_image());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            }
        } else {
            // Reason code "5" is the one tied to the person-and-truck photo toast.
            for (String s : code_list) {
                if (s.equals("5")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "请重新上传45度人车照");
                    submitButton.setEnabled(true);
                    return;
                }
            }
        }

        // This fourth photo needs branches for 0 to 3 earlier photos.
        if (!TextUtils.isEmpty(cache.getDriving_license())) {
            if (photo_type_arr.length == 0) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 1);
                photo_type_arr[count - 1] = "driving_license";
                photos = (File[]) ArrayUtils.copyOf(photos, 1);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 1) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 2);
                photo_type_arr[count - 1] = "driving_license";
                photos = (File[]) ArrayUtils.copyOf(photos, 2);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 2) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 3);
                photo_type_arr[count - 1] = "driving_license";
                photos = (File[]) ArrayUtils.copyOf(photos, 3);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            }  else if (photo_type_arr.length == 3) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 4);
                photo_type_arr[count - 1] = "driving_license";
                photos = (File[]) ArrayUtils.copyOf(photos, 4);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            }
        } else {
            // Reason code "3" is the one tied to the driving licence toast.
            for (String s : code_list) {
                if (s.equals("3")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "请重新上传行驶证照");
                    submitButton.setEnabled(true);
                    return;
                }
            }
        }

        // This last photo needs branches for 0 to 4 earlier photos, so five photos at most can be
        // collected.
        if (!TextUtils.isEmpty(cache.getOperation_certificate())) {
            if (photo_type_arr.length == 0) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 1);
                photo_type_arr[count - 1] = "operation_certificate";
                photos = (File[]) ArrayUtils.copyOf(photos, 1);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 1) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 2);
                photo_type_arr[count - 1] = "operation_certificate";
                photos = (File[]) ArrayUtils.copyOf(photos, 2);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 2) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 3);
                photo_type_arr[count - 1] = "operation_certificate";
                photos = (File[]) ArrayUtils.copyOf(photos, 3);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            }  else if (photo_type_arr.length == 3) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 4);
                photo_type_arr[count - 1] = "operation_certificate";
                photos = (File[]) ArrayUtils.copyOf(photos, 4);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            } else if (photo_type_arr.length == 4) {
                count++;
                photo_type_arr = (String[]) ArrayUtils.copyOf(photo_type_arr, 5);
                photo_type_arr[count - 1] = "operation_certificate";
                photos = (File[]) ArrayUtils.copyOf(photos, 5);
                Bitmap bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                String filepath = BitmapUtils.saveBitmap(context, bitmap);
                photos[count - 1] = new File(filepath);
            }
        } else {
            // Reason code "4" is the one tied to the operation certificate toast.
            for (String s : code_list) {
                if (s.equals("4")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "请重新上传营运证照");
                    submitButton.setEnabled(true);
                    return;
                }
            }
        }

        // A profile that is already complete may upload any subset of photos. Otherwise all five
        // are required. For example, a first-time driver with four photos gets the "upload all 5"
        // toast and no request is sent.
        final boolean personProfileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        if (personProfileCompleted || photo_type_arr.length >= 5) {
            // The tag "v2_upload_qualification" matches the cancel in onDestroy; the photo types
            // and files are passed as parallel arrays.
            HttpClient.getInstance().upload(ApiUrls.updatePersonalInfoV2Url, photo_type_arr, photos, paramList, new ResultCallback() {
                @Override
                public void onResponse(Object o) {
                    handleResult((String) o);
                }

                @Override
                public boolean onBefore(Request request, Context context) {
                    boolean hasConnection = NetworkUtils.isNetworkAvailable(TestActivity.this.context);
                    if (!hasConnection) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        submitButton.setEnabled(true);
                    }
                    return hasConnection;
                }

                @Override
                public void onError(Request request, Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    submitButton.setEnabled(true);
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }

                // Success marks the cached snapshot as audit pending (is_audit 1), clears the
                // per-phone checked flag, and leaves editing read-only with the toggle and submit
                // hidden. A first completion also sets the completion preference and sends code 3
                // through ProfileNavigator. Failure shows the mapped server message and re-enables
                // submit.
                public void handleResult(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (JsonUtils.isStatusOk(result)) {
                        editToggleText.setVisibility(View.INVISIBLE);
                        DialogWaitingCheckFragment f = new DialogWaitingCheckFragment();
                        f.setArguments(new Bundle());
                        f.setCancelable(true);
                        f.show(getSupportFragmentManager(), null);
                        submitButton.setVisibility(View.INVISIBLE);
                        String phoneNumber = AppPreferences.getInstance().getString("phone_number", "");
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phoneNumber, false);
                        // Reads the snapshot back and stores it again so later readers of
                        // "cache_profile_qualification" see the pending audit state.
                        ProfileQualification qualification1 = (ProfileQualification) CacheConfigurator.get("cache_profile_qualification");
                        qualification1.getData().getAudit_data().setIs_audit(1);
                        CacheConfigurator.put("cache_profile_qualification", qualification1);
                        final Bundle args = new Bundle();
                        args.putBoolean("editable", false);
                        ProfileNavigator.send(1, args);
                        editing = false;
                        AppPreferences.getInstance().putBoolean("isEditEnabled", false);
                        if (!personProfileCompleted) {
                            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);
                            ProfileNavigator.send(3);
                        }
                    } else {
                        String errorCode = JsonUtils.getMessage(result);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                        submitButton.setEnabled(true);
                    }
                }
            }, "v2_upload_qualification", context);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.showToast(context, "请完整上传5张证件照片");
            submitButton.setEnabled(true);
        }
    }

    /**
     * Fetches the driver's profile with the same four auth parameters that submit sends and
     * decides the screen's edit state from the answer; both the initial load and the retry taps
     * call it.
     */
    final void loadPersonalProfile() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("form_token", System.currentTimeMillis() + "");
        paramMap.put("time", System.currentTimeMillis() + "");
        paramMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
        paramMap.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getMyInformationV2Url, paramMap, new ResultCallback() {
            @Override
            public void onResponse(Object o) {
                handleResult((String) o);
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Without a network it switches the loading layout to its error view with the
                // no-network image and message, and makes the layout clickable so a tap retries.
                boolean hasConnection = NetworkUtils.isNetworkAvailable(TestActivity.this.context);
                if (!hasConnection) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(TestActivity.this.context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.img_not_network);
                    statusText.setText("网络连接失败，请检查一下网络设置");
                }
                return hasConnection;
            }

            @Override
            public void onError(Request request, Exception e) {
                loadingLayout.showError();
                loadingLayout.setClickable(true);
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleResult(String result) {
                if (JsonUtils.isStatusOk(result)) {
                    Gson gson = new Gson();
                    // Gson parses the whole response body into ProfileQualification; a null result
                    // shows the error state instead of dereferencing it.
                    profileQualification = gson.fromJson(result, ProfileQualification.class);
                    if (profileQualification == null) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }
                    // Completion "2" marks the profile complete, while "1" and "3" mark it
                    // incomplete. "3" also sends a "certificate" flag with code 1 and opens
                    // editing with submit visible.
                    if ("1".equals(profileQualification.getData().getPersonal_data_complete())) {
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                    } else if ("2".equals(profileQualification.getData().getPersonal_data_complete())) {
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);
                    } else if ("3".equals(profileQualification.getData().getPersonal_data_complete())) {
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                        Bundle args = new Bundle();
                        args.putBoolean("certificate", true);
                        ProfileNavigator.send(1, args);
                        editing = true;
                        AppPreferences.getInstance().putBoolean("isEditEnabled", true);
                        submitButton.setVisibility(View.VISIBLE);
                    }
                    // Audit value 1 leaves the edit state as it is. Value 2 opens editing and
                    // shows submit. Value 3, together with completion "2", can show the success
                    // dialog and enables the edit toggle for later changes.
                    if (1 != profileQualification.getData().getAudit_data().getIs_audit()) {
                        if (2 == profileQualification.getData().getAudit_data().getIs_audit()) {
                            ProfileQualification.Data.Audit_data auditData = profileQualification.getData().getAudit_data();
                            CheckInfoVO checkInfoVO = new CheckInfoVO();
                            checkInfoVO.is_audit = auditData.getIs_audit();
                            checkInfoVO.message = auditData.getMessage();
                            checkInfoVO.reason_item = auditData.getReason_item();
                            submitButton.setVisibility(View.VISIBLE);
                            final Bundle args = new Bundle();
                            args.putBoolean("editable", true);
                            ProfileNavigator.send(1, args);
                            editing = true;
                            AppPreferences.getInstance().putBoolean("isEditEnabled", true);
                        } else if (3 == profileQualification.getData().getAudit_data().getIs_audit()) {
                            if ("2".equals(profileQualification.getData().getPersonal_data_complete())) {
                                String phoneNumber = AppPreferences.getInstance().getString("phone_number", "");
                                // The success dialog is skipped once the per-phone
                                // "is_already_alert" preference is true.
                                if (!AppPreferences.getInstance().getBoolean("is_already_alert" + phoneNumber, false)) {
                                    DialogCheckSuccessFragment f = new DialogCheckSuccessFragment();
                                    Bundle args = new Bundle();
                                    args.putInt("from", 6001);
                                    args.putInt("go_to", 7000);
                                    f.setArguments(args);
                                    f.setCancelable(true);
                                    f.show(getSupportFragmentManager(), null);
                                }
                                AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phoneNumber, true);
                                editToggleText.setVisibility(View.VISIBLE);
                                editToggleText.setText("编辑资料");
                                // The edit toggle gets its click listener only here, so taps on it
                                // do nothing in every other load outcome.
                                editToggleText.setOnClickListener(TestActivity.this);
                                submitButton.setVisibility(View.INVISIBLE);
                                AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);
                            }
                        }
                    }
                    // Saves the snapshot that submit reads, hides the loading layout and makes it
                    // unclickable so taps no longer retry.
                    CacheConfigurator.put("cache_profile_qualification", profileQualification);
                    loadingLayout.setClickable(false);
                    loadingLayout.showContent();
                    fragmentManager = getSupportFragmentManager();
                    // Every successful load returns to the first tab, resetting colours and tab
                    // indices to page 0.
                    slideFromIndex = 0;
                    currentTabIndex = 0;
                    tabTitles[lastTabIndex].setTextColor(Color.BLACK);
                    tabTitles[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
                    lastTabIndex = currentTabIndex;
                    viewPager.setCurrentItem(0);
                } else {
                    // A non-OK status shows the server message mapped through ErrorMessages and
                    // leaves the layout clickable for a retry.
                    String errorCode = JsonUtils.getMessage(result);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }
        }, "personal_profile_request", context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so the indicator is always half the current screen width;
        // moveIndicator relies on the same value.
        screenWidth = ScreenUtils.getScreenWidth(this);
        int tabWidth = screenWidth / 2;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        param.width = tabWidth;
        indicatorView.setLayoutParams(param);
    }

    private void moveIndicator(int position) {
        int width = screenWidth / 2;
        // Animates translationX from the start tab to the target tab in half-screen steps. For
        // example, on a 1080-pixel-wide screen, going from tab 0 to tab 1 moves from 0 to 540 over
        // 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicatorView, "translationX", slideFromIndex * width, width * position);
        objectAnimator.setDuration(animationDuration).start();
    }
}
