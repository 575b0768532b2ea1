/*
 * Loads the driver's qualification profile from the server, shows it in two tabbed fragments
 * (personal and truck), and lets the driver edit and resubmit it with certificate photos.
 * requestProfile posts the request, parses the reply into a ProfileQualification and sets
 * preference flags from its completeness and audit state. It stores that copy under
 * "cache_profile_qualification" and then opens the personal tab. Edit mode is switched through
 * ProfileNavigator.send. submitQualification compares the edit cache "CacheProfileQualification"
 * with the stored server copy, validates each field, collects up to five image files and uploads
 * them as one multipart request. onDestroy cancels that upload by tag and drops the edit cache.
 */
package cn.velmeno.driver.module.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragmentActivity2;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.orderssquare.fragment.DialogCheckSuccessFragment;
import cn.velmeno.driver.module.orderssquare.fragment.DialogWaitingCheckFragment;
import cn.velmeno.driver.model.CacheProfileQualification;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.ProfileQualification;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.ArrayUtils;
import cn.velmeno.driver.util.AppPreferences;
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
 * Serves as the click listener for both tab labels, the edit/cancel title button and the submit
 * button, and tells them apart by view id in onClick.
 */
public class V2ProfileQualificationActivity extends BaseFragmentActivity2 implements View.OnClickListener {

    private TextView titleText;
    private Button backButton;
    /**
     * Underline under the selected tab; onResume sizes it to half the screen width and
     * animateTabIndicator slides it between the two halves.
     */
    private View tabIndicator;
    /**
     * Right-hand title button used as the edit/cancel toggle; it stays invisible and has no
     * listener until a loaded profile has audit state 3 with personal data complete ("2").
     */
    TextView editText;
    LoadingLayout loadingLayout;

    /**
     * Server copy set by requestProfile on each successful load; onClick reads its is_waybill
     * flag, which is safe because the edit button only gets a listener after this field is set.
     */
    ProfileQualification profileQualification;
    Button submitButton;
    /**
     * Progress dialog for the upload; every exit path of submitQualification and its callback
     * dismisses it, and onDestroy dismisses it if still showing.
     */
    AlertDialog uploadDialog;

    /**
     * Filled in initListener from tabViewIds in the same order, so index 0 is the personal tab and
     * index 1 is the truck tab.
     */
    TextView[] tabTexts = new TextView[2];

    private int[] tabViewIds = {R.id.tab_personal_text, R.id.tab_truck_text};
    /**
     * Previously highlighted tab; a tab switch paints this one black before painting
     * currentTabIndex orange, then copies currentTabIndex into it.
     */
    int lastTabIndex;
    int currentTabIndex;

    FragmentManager fragmentManager;

    private int screenWidth;
    /**
     * Start position of the indicator animation in tab units; onClick passes the new index to
     * animateTabIndicator before overwriting this, so the slide runs from the old tab to the new
     * one.
     */
    int slideFromIndex;
    private final long animDuration = 300;
    /**
     * Set to false when showFragment starts a transaction and back to true one second later.
     */
    boolean canSwitchFragment;
    /**
     * Current edit mode; new tab fragments receive it as the "isEditEnabled" argument, and the
     * title toggle, audit states 2 and 3 and a successful submit all change it.
     */
    boolean editable = false;

    /**
     * Error image and text inside the loading layout; requestProfile swaps in the network-error
     * image and message when there is no connection.
     */
    ImageView errorImage;
    TextView errorText;
    private Button retryButton;

    @Override
    protected void parseIntent(Bundle bundle) {
        setContentView(R.layout.activity_v2_profile_qualification);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The tag matches the one passed to the upload in submitQualification, so a pending upload
        // is cancelled and its callback does not touch views of a destroyed activity.
        HttpClient.cancel("v2_upload_qualification");
        // Dismissing a showing dialog here keeps it from outliving its window.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        // Drops the field edits so that the next time the screen opens it starts from the server
        // copy rather than stale edits.
        CacheConfigurator.remove("CacheProfileQualification");
    }

    @Override
    protected void initListener() {

        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps its layout space; it becomes visible only in edit mode,
        // in audit state 2, or when personal data is "3".
        submitButton.setVisibility(View.INVISIBLE);
        loadingLayout = (LoadingLayout) findViewById(R.id.uiRoot);

        retryButton = (Button) findViewById(R.id.retry_button);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorText = (TextView) findViewById(R.id.error_text);

        // Retry and a tap on the whole loading layout both reload the profile; the layout is only
        // clickable while it shows an error, because every error path sets it clickable and
        // success clears it.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestProfile();
            }
        });


        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestProfile();
            }
        });
        // tabTexts and tabViewIds must keep the same length and order, because onClick compares
        // ids by index.
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i] = (TextView) findViewById(tabViewIds[i]);
            tabTexts[i].setOnClickListener(this);
        }

        tabIndicator = findViewById(R.id.tab_indicator);
        // currentTabIndex is still its default 0 here, so the personal tab starts highlighted.
        tabTexts[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));

    }

    @Override
    protected void initData() {

        // The initial load; showing the loading state first gives the user feedback while the
        // request is in flight.
        loadingLayout.showLoading();
        requestProfile();
    }

    @Override
    protected void initView() {

        titleText = (TextView) findViewById(R.id.title_text_view);
        backButton = (Button) findViewById(R.id.left_button);
        editText = (TextView) findViewById(R.id.right_button);
        // Hidden until requestProfile decides the profile may be edited.
        editText.setVisibility(View.INVISIBLE);
        titleText.setText("资料认证");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Index 1 shows the personal fragment under tag "a" and index 2 shows the truck fragment under
     * tag "b"; any other index commits an empty transaction. An existing fragment is reused by tag
     * and keeps the arguments it was created with. Only a new one reads the current editable
     * value, so later edit toggles are sent through ProfileNavigator.send instead of arguments.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        canSwitchFragment = false;
        switch (index) {
            case 1:
                transaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_in);
                V2PersonalQualificationFragment f = (V2PersonalQualificationFragment) fragmentManager.findFragmentByTag("a");
                if (f == null) {
                    f = new V2PersonalQualificationFragment();
                    Bundle b = new Bundle();
                    b.putBoolean("isEditEnabled", editable);
                    f.setArguments(b);
                }
                // replace removes the other tab's fragment from the container, and each switch is
                // pushed on the back stack.
                transaction.replace(R.id.content_layout, f, "a");

                transaction.addToBackStack(null);
                break;
            case 2:
                transaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_in, R.anim.fragment_right_in, R.anim.fragment_right_out);
                V2TruckQualificationFragment f2 = (V2TruckQualificationFragment) fragmentManager.findFragmentByTag("b");
                if (f2 == null) {
                    f2 = new V2TruckQualificationFragment();
                    Bundle b2 = new Bundle();
                    b2.putBoolean("isEditEnabled", editable);
                    f2.setArguments(b2);
                }
                transaction.replace(R.id.content_layout, f2, "b");

                transaction.addToBackStack(null);
                break;
            default:
                break;
        }
        // Allows the commit even after state has been saved, which can happen because
        // requestProfile calls this from a network callback; if that happens the transaction is
        // not restored.
        transaction.commitAllowingStateLoss();
        // The Handler is created on the main thread, so the flag is reset there one second after
        // the commit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canSwitchFragment = true;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {

        // The tap order is animate, record position, recolor, then show. For example, going from
        // tab 1 to tab 0 slides the indicator from one half-width to 0, paints tab 1 black and tab
        // 0 orange, then swaps the fragment.
        if (tabViewIds[0] == v.getId()) {
            animateTabIndicator(0);
            slideFromIndex = 0;
            currentTabIndex = 0;
            tabTexts[lastTabIndex].setTextColor(Color.BLACK);
            tabTexts[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
            lastTabIndex = currentTabIndex;
            // Any exception from the transaction is swallowed, including a null fragmentManager
            // when the tab is tapped before the first successful load assigns it.
            try {
                showFragment(1);
            } catch (Exception e) {
            }


        } else if (tabViewIds[1] == v.getId()) {
            animateTabIndicator(1);
            slideFromIndex = 1;
            currentTabIndex = 1;
            tabTexts[lastTabIndex].setTextColor(Color.BLACK);
            tabTexts[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
            lastTabIndex = currentTabIndex;
            try {
                showFragment(2);
            } catch (Exception e) {
            }
        } else if (R.id.right_button == v.getId()) {

            // A driver with a waybill in transit cannot enter edit mode; only the toast is shown
            // and nothing else changes.
            if (profileQualification.getData().is_waybill()) {
                ToastUtil.showToast(context, "您有在途运单，无法更改个人资料");
            } else {
                // Cancel broadcasts editable=false, hides submit and restores the "edit" label.
                // Enter broadcasts editable=true, shows submit and relabels the button as cancel.
                if (editable) {
                    // cancel
                    Bundle b = new Bundle();
                    b.putBoolean("editable", false);
                    ProfileNavigator.send(1, b);

                    editable = false;
                    editText.setText("编辑资料");
                    submitButton.setVisibility(View.INVISIBLE);

                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("editable", true);
                    ProfileNavigator.send(1, b);
                    submitButton.setVisibility(View.VISIBLE);
                    editable = true;
                    editText.setText("取消");
                }
            }

        } else if (R.id.submit_btn == v.getId()) {

            // Disabled at once to block a second tap; every early return in submitQualification
            // and every failure callback turns it back on.
            submitButton.setEnabled(false);
            submitQualification();
        }

    }

    /**
     * Returns true at the first difference found. Name, plate, load and volume count only when
     * their edited flag is set. Cart type and length are compared every time, but a null cache
     * value throws inside the try and counts as unchanged. Any non-empty image entry counts as a
     * change. For example, a cached name that differs from the server name but was never flagged
     * as edited is ignored.
     */
    private boolean isQualificationChanged(CacheProfileQualification cache, ProfileQualification profileQualification) {

        if (cache.isEditedRealName() && !cache.getReal_name().equals(profileQualification.getData().getReal_name())) {
            return true;
        }

        try {
            if (!cache.getCart_type().equals(profileQualification.getData().getCart_type())) {
                return true;
            }
        } catch (Exception e) {

        }

        if (cache.isEditedCartNo() && !cache.getCart_no().equals(profileQualification.getData().getCart_no())) {
            return true;
        }

        try {
            if (!cache.getLength().equals(profileQualification.getData().getLength())) {
                return true;
            }
        } catch (Exception e) {
        }

        if (cache.isEditedLoad() && !cache.getLoad().equals(profileQualification.getData().getLoad())) {
            return true;
        }

        if (cache.isEditedVolume() && !cache.getVolume().equals(profileQualification.getData().getVolume())) {
            return true;
        }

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

    private void submitQualification() {
        // Two caches are in play: this one holds the user's edits, and the next one holds the
        // server copy stored by requestProfile.
        CacheProfileQualification cache = (CacheProfileQualification) CacheConfigurator.get("CacheProfileQualification");

        ProfileQualification profileQualification = (ProfileQualification) CacheConfigurator.get("cache_profile_qualification");

        boolean isChanged = false;
        try {
            // If either cached object is missing, the exception is swallowed, isChanged stays
            // false and the submit is treated as "nothing changed".
            isChanged = isQualificationChanged(cache, profileQualification);
        } catch (Exception e) {
        }
        if (!isChanged) {
            // The no-change message depends on whether personal data is already complete: if it is
            // not, the user is asked for photos; if it is, they are told nothing was modified.
            boolean personalComplete = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (!personalComplete) {
                ToastUtil.showToast(context, "请上传证件照片");
            } else {
                ToastUtil.showToast(context, "您未修改任何资料");
            }
            submitButton.setEnabled(true);
        } else {

            // Read once here so the upload callback can use the same value when it decides whether
            // to mark the profile complete.
            boolean personalComplete = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);

            List<RequestParam> params = new ArrayList<>();
            // The same four auth fields that requestProfile sends: form_token and time both come
            // from the current millisecond clock, and sign and token from preferences.
            params.add(new RequestParam("form_token", System.currentTimeMillis() + ""));
            params.add(new RequestParam("time", System.currentTimeMillis() + ""));
            params.add(new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")));
            params.add(new RequestParam("token", AppPreferences.getInstance().getString("token", "")));

            // The rule for each text field: empty and flagged as edited means the user cleared it,
            // so the submit stops; empty and not edited sends the server value; non-empty sends
            // the edited value after validation.
            if (TextUtils.isEmpty(cache.getReal_name())) {
                if (cache.isEditedRealName()) {
                    ToastUtil.showToast(context, "请完善真实姓名");
                    submitButton.setEnabled(true);
                    return;
                } else {
                    params.add(new RequestParam("real_name", profileQualification.getData().getReal_name()));
                }
            } else {
                params.add(new RequestParam("real_name", cache.getReal_name()));
            }

            // Cart type has no edited flag, so an empty edit always falls back to the server
            // value.
            if (TextUtils.isEmpty(cache.getCart_type())) {
                params.add(new RequestParam("cart_type", profileQualification.getData().getCart_type()));
            } else {
                params.add(new RequestParam("cart_type", cache.getCart_type()));
            }

            if (TextUtils.isEmpty(cache.getCart_no())) {
                if (cache.isEditedCartNo()) {
                    ToastUtil.showToast(context, "请完善车牌号");
                    submitButton.setEnabled(true);
                    return;
                } else {
                    params.add(new RequestParam("cart_no", profileQualification.getData().getCart_no()));
                }
            } else {
                // An edited plate must be exactly seven characters; a six-character entry gets the
                // same toast as an empty one.
                if (cache.getCart_no().length() != 7) {
                    ToastUtil.showToast(context, "请完善车牌号");
                    submitButton.setEnabled(true);
                    return;
                } else {
                    params.add(new RequestParam("cart_no", cache.getCart_no()));
                }
            }

            if (TextUtils.isEmpty(cache.getVolume())) {
                if (cache.isEditedVolume()) {
                    ToastUtil.showToast(context, "请完善方位");
                    submitButton.setEnabled(true);
                    return;
                } else {
                    params.add(new RequestParam("volume", profileQualification.getData().getVolume()));
                }
            } else {
                // Values above 200 are rejected, and so is text that cannot be parsed, which
                // throws NumberFormatException into the catch. For example "200" passes, while
                // "200.5" and "abc" fail.
                try {
                    if (Double.parseDouble(cache.getVolume()) > 200) {
                        ToastUtil.showToast(context, "方位不能超过200方");
                        submitButton.setEnabled(true);
                        return;
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(context, "方位不能超过200方");
                    submitButton.setEnabled(true);
                    return;
                }

                params.add(new RequestParam("volume", cache.getVolume()));
            }

            if (TextUtils.isEmpty(cache.getLoad())) {
                if (cache.isEditedLoad()) {
                    ToastUtil.showToast(context, "请完善吨位");
                    submitButton.setEnabled(true);
                    return;
                } else {
                    params.add(new RequestParam("load", profileQualification.getData().getLoad()));
                }
            } else {

                // Load uses the same 200 limit and parse-failure handling as volume.
                try {
                    if (Double.parseDouble(cache.getLoad()) > 200) {
                        ToastUtil.showToast(context, "吨位不能超过200吨");
                        submitButton.setEnabled(true);
                        return;
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(context, "吨位不能超过200吨");
                    submitButton.setEnabled(true);
                    return;
                }

                params.add(new RequestParam("load", cache.getLoad()));
            }


            // A custom length in other_length takes priority over the chosen length and is capped
            // at 25 with the same parse check. Without it, the chosen length is sent, or the
            // server length if that is empty too.
            if (TextUtils.isEmpty(cache.getOther_length()) || cache.getOther_length() == null) {

                if (TextUtils.isEmpty(cache.getLength()) || cache.getLength() == null) {
                    params.add(new RequestParam("length", profileQualification.getData().getLength()));
                } else {
                    params.add(new RequestParam("length", cache.getLength()));
                }

            } else {
                try {
                    if (Double.parseDouble(cache.getOther_length()) > 25) {
                        ToastUtil.showToast(context, "车长不能超过25米");
                        submitButton.setEnabled(true);
                        return;
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(context, "车长不能超过25米");
                    submitButton.setEnabled(true);
                    return;
                }

                params.add(new RequestParam("length", cache.getOther_length()));
            }
            // Offline, only the toast is shown and processing continues without a dialog; the
            // upload's onBefore repeats the network check.
            if (NetworkUtils.isNetworkAvailable(context)) {
                uploadDialog = new MessageDialog(context, "提交中");
                uploadDialog.setCancelable(true);
                uploadDialog.setCanceledOnTouchOutside(true);
                uploadDialog.show();
            } else {
                ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
            }

            // keys and files grow in step, one slot per selected photo, always appended at index
            // keys.length. The order is id_card, driver_license, person_cart_image,
            // driving_license, operation_certificate. For example, choosing only the driver
            // license and operation certificate gives keys ["driver_license",
            // "operation_certificate"].
            String[] keys = new String[0];
            File[] files = new File[0];
            Bitmap bitmap;

            // Codes of items the last audit rejected. An empty photo slot whose code appears here
            // aborts the submit: "1" is the ID card, "2" the driver license, "5" the
            // person-and-truck photo, "3" the driving license and "4" the operation certificate.
            List<String> reasonList = profileQualification.getData().getAudit_data().getReason_item();
            int index = 0;
            if (TextUtils.isEmpty(cache.getId_card())) {
                for (String reason : reasonList) {
                    if (reason.equals("1")) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showToast(context, "请重新上传身份证照");
                        submitButton.setEnabled(true);
                        return;
                    }
                }
            } else {
                index++;

                keys = (String[]) ArrayUtils.copyOf(keys, 1);
                keys[0] = "id_card";
                files = (File[]) ArrayUtils.copyOf(files, 1);
                // The cached value is decoded through BitmapUtils.decodeSampled and written out
                // again by saveBitmap; the upload uses the filename saveBitmap returns, not the
                // cached value.
                bitmap = BitmapUtils.decodeSampled(cache.getId_card());
                String filename = BitmapUtils.saveBitmap(context, bitmap);
                files[0] = new File(filename);
            }

            if (TextUtils.isEmpty(cache.getDriver_license())) {
                for (String reason : reasonList) {
                    if (reason.equals("2")) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showToast(context, "请重新上传驾驶证照");
                        submitButton.setEnabled(true);
                        return;
                    }
                }
            } else {
                index++;

                // Each earlier photo block adds at most one slot, so keys.length here can only be
                // 0 or 1; the later blocks check up to 2, 3 and 4 in the same way.
                if (keys.length == 0) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 1);
                    keys[0] = "driver_license";
                    files = (File[]) ArrayUtils.copyOf(files, 1);
                    bitmap = BitmapUtils.decodeSampled(cache.getDriver_license());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[0] = new File(filename);
                } else if (keys.length == 1) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 2);
                    keys[1] = "driver_license";
                    files = (File[]) ArrayUtils.copyOf(files, 2);
                    bitmap = BitmapUtils.decodeSampled(cache.getDriver_license());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[1] = new File(filename);
                }
            }

            if (TextUtils.isEmpty(cache.getPerson_cart_image())) {
                for (String reason : reasonList) {
                    if (reason.equals("5")) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showToast(context, "请重新上传45度人车照");
                        submitButton.setEnabled(true);
                        return;
                    }
                }
            } else {
                index++;
                if (keys.length == 0) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 1);
                    keys[0] = "person_cart_image";
                    files = (File[]) ArrayUtils.copyOf(files, 1);
                    bitmap = BitmapUtils.decodeSampled(cache.getPerson_cart_image());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[0] = new File(filename);
                } else if (keys.length == 1) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 2);
                    keys[1] = "person_cart_image";
                    files = (File[]) ArrayUtils.copyOf(files, 2);
                    bitmap = BitmapUtils.decodeSampled(cache.getPerson_cart_image());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[1] = new File(filename);
                } else if (keys.length == 2) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 3);
                    keys[2] = "person_cart_image";
                    files = (File[]) ArrayUtils.copyOf(files, 3);
                    bitmap = BitmapUtils.decodeSampled(cache.getPerson_cart_image());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[2] = new File(filename);
                }
            }

            if (TextUtils.isEmpty(cache.getDriving_license())) {
                for (String reason : reasonList) {
                    if (reason.equals("3")) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showToast(context, "请重新上传行驶证照");
                        submitButton.setEnabled(true);
                        return;
                    }
                }
            } else {
                index++;
                if (keys.length == 0) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 1);
                    keys[0] = "driving_license";
                    files = (File[]) ArrayUtils.copyOf(files, 1);
                    bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[0] = new File(filename);
                } else if (keys.length == 1) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 2);
                    keys[1] = "driving_license";
                    files = (File[]) ArrayUtils.copyOf(files, 2);
                    bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[1] = new File(filename);
                } else if (keys.length == 2) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 3);
                    keys[2] = "driving_license";
                    files = (File[]) ArrayUtils.copyOf(files, 3);
                    bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[2] = new File(filename);
                } else if (keys.length == 3) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 4);
                    keys[3] = "driving_license";
                    files = (File[]) ArrayUtils.copyOf(files, 4);
                    bitmap = BitmapUtils.decodeSampled(cache.getDriving_license());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[3] = new File(filename);
                }
            }

            if (TextUtils.isEmpty(cache.getOperation_certificate())) {
                for (String reason : reasonList) {
                    if (reason.equals("4")) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtil.showToast(context, "请重新上传营运证照");
                        submitButton.setEnabled(true);
                        return;
                    }
                }
            } else {
                index++;
                if (keys.length == 0) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 1);
                    keys[0] = "operation_certificate";
                    files = (File[]) ArrayUtils.copyOf(files, 1);
                    bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[0] = new File(filename);
                } else if (keys.length == 1) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 2);
                    keys[1] = "operation_certificate";
                    files = (File[]) ArrayUtils.copyOf(files, 2);
                    bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[1] = new File(filename);
                } else if (keys.length == 2) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 3);
                    keys[2] = "operation_certificate";
                    files = (File[]) ArrayUtils.copyOf(files, 3);
                    bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[2] = new File(filename);
                } else if (keys.length == 3) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 4);
                    keys[3] = "operation_certificate";
                    files = (File[]) ArrayUtils.copyOf(files, 4);
                    bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[3] = new File(filename);
                } else if (keys.length == 4) {
                    keys = (String[]) ArrayUtils.copyOf(keys, 5);
                    keys[4] = "operation_certificate";
                    files = (File[]) ArrayUtils.copyOf(files, 5);
                    bitmap = BitmapUtils.decodeSampled(cache.getOperation_certificate());
                    String filename = BitmapUtils.saveBitmap(context, bitmap);
                    files[4] = new File(filename);
                }
            }

            // When personal data is already complete, any set of photos, even none, is accepted.
            // Otherwise all five slots must be filled, since five is the most the blocks above can
            // produce. For example, a first-time submit with four photos stops with the "upload
            // all 5" toast.
            boolean needSubmitLicenseImage = false;

            if (personalComplete) {
                needSubmitLicenseImage = true;
            } else {
                if (keys.length >= 5) { // 如果选择了5张及以上照片
                    needSubmitLicenseImage = true;
                } else {
                    needSubmitLicenseImage = false;
                }
            }

            if (!needSubmitLicenseImage) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                ToastUtil.showToast(context, "请完整上传5张证件照片");
                submitButton.setEnabled(true);
                return;
            }

            // Multipart upload of the form fields and photo files; the "v2_upload_qualification"
            // tag lets onDestroy cancel it.
            HttpClient.getInstance().upload(ApiUrls.updatePersonalInfoV2Url, keys, files, params, new ResultCallback() {

                @Override
                public boolean onBefore(Request request, Context context) {
                    // Uses the activity's own context field rather than the callback's context
                    // parameter. If there is no connection, it clears the dialog and re-enables
                    // submit before returning false.
                    boolean hasConnection = NetworkUtils.isNetworkAvailable(V2ProfileQualificationActivity.this.context);
                    if (!hasConnection) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        submitButton.setEnabled(true);
                    }
                    return hasConnection;
                }

                @Override
                public void onError(Request request, Exception e) {
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    submitButton.setEnabled(true);
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    if (JsonUtils.isStatusOk(response)) {

                        // On success the edit button is hidden and the waiting-for-review dialog
                        // replaces the form controls.
                        editText.setVisibility(View.INVISIBLE);

                        DialogWaitingCheckFragment waitingCheckFragment = new DialogWaitingCheckFragment();
                        Bundle args = new Bundle();
                        waitingCheckFragment.setArguments(args);
                        waitingCheckFragment.setCancelable(true);
                        waitingCheckFragment.show(getSupportFragmentManager(), null);
                        submitButton.setVisibility(View.INVISIBLE);

                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                        // Clears the per-phone "certificate checked" flag and sets the cached copy
                        // to audit state 1, so local state reads as under review until the next
                        // load.
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phone, false);
                        ProfileQualification profileQualification = (ProfileQualification) CacheConfigurator.get("cache_profile_qualification");
                        profileQualification.getData().getAudit_data().setIs_audit(1);
                        CacheConfigurator.put("cache_profile_qualification", profileQualification);

                        // Broadcasts editable=false so the fragments leave edit mode, matching the
                        // local flag.
                        Bundle b = new Bundle();
                        b.putBoolean("editable", false);
                        ProfileNavigator.send(1, b);
                        editable = false;

                        // On a first-time completion the completeness flag is set and
                        // ProfileNavigator is sent code 3.
                        if (!personalComplete) {
                            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);
                            ProfileNavigator.send(3);
                        }

                    } else {
                        // The response message is treated as an error code and mapped to display
                        // text by ErrorMessages; submit is re-enabled so the user can try again.
                        String errorCode = JsonUtils.getMessage(response);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                        submitButton.setEnabled(true);
                    }
                }
            }, "v2_upload_qualification", context);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Two tabs share the width, so the indicator is half the screen; animateTabIndicator reads
        // the same screenWidth.
        screenWidth = ScreenUtils.getScreenWidth(this);
        int width = screenWidth / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        params.width = width;
        tabIndicator.setLayoutParams(params);
    }

    /**
     * Moves the indicator's translationX from slideFromIndex half-widths to newIndex half-widths
     * over animDuration (300 ms). For example, on a 1080-pixel screen the width is 540, so going
     * from 0 to 1 slides from 0 to 540.
     */
    final void animateTabIndicator(int newIndex) {

        int nextIndex = newIndex;
        int width = screenWidth / 2;

        ObjectAnimator.ofFloat(tabIndicator, "translationX", slideFromIndex * width, nextIndex * width).setDuration(animDuration).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity, and the key event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the auth fields to the profile endpoint under the tag "personal_profile_request".
     * Every outcome leaves the loading layout in error or content state.
     */
    final void requestProfile() {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        HttpClient.post(ApiUrls.getMyInformationV2Url, params, new ResultCallback() {

            @Override
            public boolean onBefore(Request request, Context context) {
                // Offline, the error view gets the network-error image and message and becomes
                // tappable for a retry.
                boolean connected = NetworkUtils.isNetworkAvailable(V2ProfileQualificationActivity.this.context);
                if (!connected) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(V2ProfileQualificationActivity.this.context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.iv_network_error);
                    errorText.setText("网络连接失败，请检查一下网络设置");
                }
                return connected;
            }

            @Override
            public void onError(Request request, Exception e) {
                // A request failure shows the generic error state and leaves the previous error
                // image and text in place.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (JsonUtils.isStatusOk(response)) {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body; that case shows the retryable error
                    // instead of content.
                    profileQualification = gson.fromJson(response, ProfileQualification.class);
                    if (profileQualification == null) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }

                    // Personal-data state "1" and "3" mark the profile incomplete and "2" marks it
                    // complete; other values leave the preference unchanged. "3" also broadcasts
                    // certificate=true and turns on edit mode with the submit button visible.
                    if ("1".equals(profileQualification.getData().getPersonal_data_complete())) {
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
                    } else if ("2".equals(profileQualification.getData().getPersonal_data_complete())) {
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);
                    } else if ("3".equals(profileQualification.getData().getPersonal_data_complete())) {
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);

                        Bundle b = new Bundle();
                        b.putBoolean("certificate", true);
                        ProfileNavigator.send(1, b);
                        editable = true;
                        submitButton.setVisibility(View.VISIBLE);
                    }

                    // Audit state 1 leaves the controls alone. State 2 opens edit mode with submit
                    // visible. State 3 with complete personal data shows the approval result. Any
                    // other value changes nothing here.
                    if (1 == profileQualification.getData().getAudit_data().getIs_audit()) {
                        // under review, nothing to change
                    } else if (2 == profileQualification.getData().getAudit_data().getIs_audit()) {
                        ProfileQualification.Data.Audit_data auditData = profileQualification.getData().getAudit_data();
                        CheckInfoVO checkInfoVO = new CheckInfoVO();
                        checkInfoVO.is_audit = auditData.getIs_audit();
                        checkInfoVO.message = auditData.getMessage();
                        checkInfoVO.reason_item = auditData.getReason_item();
                        submitButton.setVisibility(View.VISIBLE);

                        Bundle b = new Bundle();
                        b.putBoolean("editable", true);
                        ProfileNavigator.send(1, b);
                        editable = true;

                    } else if (3 == profileQualification.getData().getAudit_data().getIs_audit()) {
                        if ("2".equals(profileQualification.getData().getPersonal_data_complete())) {

                            String phone = AppPreferences.getInstance().getString("phone_number", "");
                            // The approval dialog is skipped when the per-phone "is_already_alert"
                            // preference is true; this method only reads that preference.
                            boolean isAlreadyAlert = AppPreferences.getInstance().getBoolean("is_already_alert" + phone, false);
                            if (!isAlreadyAlert) {
                                DialogCheckSuccessFragment checkSuccessFragment = new DialogCheckSuccessFragment();
                                Bundle args = new Bundle();
                                args.putInt("from", 6001);
                                args.putInt("go_to", 7000);
                                checkSuccessFragment.setArguments(args);
                                checkSuccessFragment.setCancelable(true);
                                checkSuccessFragment.show(getSupportFragmentManager(), null);
                            }

                            // Marks the certificate as checked for this phone number. It then
                            // shows the edit toggle, and this is the only place the toggle gets
                            // its click listener.
                            AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phone, true);
                            editText.setVisibility(View.VISIBLE);
                            editText.setText("编辑资料");
                            editText.setOnClickListener(V2ProfileQualificationActivity.this);
                            submitButton.setVisibility(View.INVISIBLE);
                            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", true);

                        }
                    }
                    // Stores the server copy that submitQualification and the upload success
                    // callback read back.
                    CacheConfigurator.put("cache_profile_qualification", profileQualification);

                    // Turning off clicks keeps taps on the content area from reloading the
                    // profile.
                    loadingLayout.setClickable(false);
                    loadingLayout.showContent();

                    // fragmentManager is first assigned here, so showFragment can only work after
                    // a successful load.
                    fragmentManager = getSupportFragmentManager();
                    // Each successful load, including one from retry, resets the screen to the
                    // personal tab, animating the indicator from wherever slideFromIndex last left
                    // it.
                    animateTabIndicator(0);

                    slideFromIndex = 0;
                    currentTabIndex = 0;
                    tabTexts[lastTabIndex].setTextColor(Color.BLACK);
                    tabTexts[currentTabIndex].setTextColor(Color.parseColor("#FF8000"));
                    lastTabIndex = currentTabIndex;
                    try {
                        showFragment(1);
                    } catch (Exception e) {
                    }
                } else {
                    // As in the upload path, the response message is mapped to display text, and
                    // the error view stays tappable for a retry.
                    String errorCode = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }
        }, "personal_profile_request", context);
    }
}
