/*
 * Shows the driver's personal page (name, order total, income, rating, verification badge and
 * avatar) along with entries that open other screens or call customer service. createView binds
 * the views and schedules the first loadPersonalData one second later, and onAttach hands
 * refreshHandler to MainActivity so that a message with what 400 triggers a reload.
 * loadPersonalData posts the stored sign and token. Its callback either fills the views from the
 * response and caches them through saveAccountDetails, or falls back to showCachedData when the
 * network or request fails. The is_personal_profile_completed preference, reread on create, resume
 * and refresh, decides whether the stored phone number replaces the real name and whether
 * empty_dot is hidden.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.AccountDetails;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.AssessRecordsActivity;
import cn.velmeno.driver.module.personalcenter.activity.SettingsActivity;
import cn.velmeno.driver.module.personalcenter.activity.TransactionRecordsActivity;
import cn.velmeno.driver.module.test.TestActivity;
import cn.velmeno.driver.module.v2.V2CommonLinesActivity;
import cn.velmeno.driver.ui.PhoneDialer;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;
import cn.velmeno.driver.widget.CircleImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心Fragment
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout settingsEntry;
    private RelativeLayout assessEntry;

    private RelativeLayout transactionEntry;
    private RelativeLayout incomeEntry;

    TextView nameText;
    TextView orderTotalText;
    TextView incomeText;

    ImageView verifiedIcon;

    RatingBar ratingBar;

    CircleImageView avatarView;

    private MainActivity mainActivity;

    /**
     * Stays true until the first response carrying data; after that, later loads leave the avatar
     * untouched, even if that first URL was empty.
     */
    boolean portraitPending = true;
    /**
     * Copy of the is_personal_profile_completed preference. parseResponse uses it to choose
     * between the real name and the stored phone number.
     */
    boolean profileCompleted;

    /**
     * 收到消息后刷新资料完善状态并重新请求数据
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 400 acts; any other message is ignored. The dot is only ever hidden
                // here, never shown again.
                case 400:

                    profileCompleted = AppPreferences.getInstance().getBoolean(
                            "is_personal_profile_completed", false);

                    if (profileCompleted) {
                        rootView.findViewById(R.id.empty_dot).setVisibility(View.INVISIBLE);
                    }

                    loadPersonalData();
                    break;
            }
        }
    };

    /**
     * Runs the delayed first load; onDestroy drops it when the fragment goes before it ran.
     */
    private final Handler handler = new Handler();

    private RelativeLayout commonLinesEntry;

    private RelativeLayout testEntry;

    private RelativeLayout messageEntry;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here. Registering refreshHandler gives MainActivity a way to send
        // message 400.
        mainActivity = (MainActivity) activity;
        mainActivity.setPersonalProfileHandler(refreshHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // One Intent is shared by whichever entry was tapped. The customer-service branch does not
        // use it.
        Intent intent = new Intent();

        switch (v.getId()) {

            case R.id.assess_entry:
                intent.setClass(getActivity(), AssessRecordsActivity.class);
                startActivity(intent);
                break;

            case R.id.transaction_entry:
                intent.setClass(getActivity(), TransactionRecordsActivity.class);
                startActivity(intent);
                break;

            // The income entry opens the same TransactionRecordsActivity as the transaction entry.
            case R.id.income_entry:
                intent.setClass(getActivity(), TransactionRecordsActivity.class);
                startActivity(intent);
                break;

            case R.id.common_lines_entry:
                intent.setClass(getActivity(), V2CommonLinesActivity.class);
                startActivity(intent);
                break;

            case R.id.settings_entry:
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.message_entry:
                // The number comes from a string resource and is passed to PhoneDialer.call with
                // mainActivity as the context.
                String phoneNumber = getResources().getString(R.string.customer_service_phone_number);

                PhoneDialer.call(mainActivity, phoneNumber);

                break;

            case R.id.test_entry:
                intent.setClass(getActivity(), TestActivity.class);
                startActivity(intent);
                break;


        }
    }

    /**
     * 请求个人中心数据
     */
    final void loadPersonalData() {

        Map<String, String> getParams = new HashMap<String, String>();
        // form_token and time each come from their own currentTimeMillis call, so they can differ
        // by a millisecond. sign and token are sent as stored, or as empty strings when nothing is
        // stored.
        getParams.put("form_token", String.valueOf(System.currentTimeMillis()));
        getParams.put("time", String.valueOf(System.currentTimeMillis()));
        getParams.put("sign", AppPreferences.getInstance().getString(
                "sign", ""));
        getParams.put("token", AppPreferences.getInstance().getString(
                "token", ""));

        // The request is tagged personal_center_request and carries the fragment's context. The
        // callback methods below decide what the page shows.
        HttpClient.post(ApiUrls.accountDetailUrl, getParams, new ResultCallback() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(
                            com.squareup.okhttp.Request request,
                            java.lang.Exception ex) {

                        ToastUtil.showToast(context,"系统繁忙，请稍后再试");

                        // Even when the request fails, the page still fills, using the values last
                        // saved by saveAccountDetails.
                        showCachedData();
                    }

                    @Override
                    public boolean onBefore(
                            com.squareup.okhttp.Request request,
                            android.content.Context requestContext) {

                        // With no network, this method toasts, shows the cached values and returns
                        // false. It returns true only when a network is available.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtil.showToast(context,"网络连接失败，请检查一下网络设置");

                            showCachedData();

                            return false;
                        }

                        return true;
                    }

                    public void parseResponse(String response) {
                        // A response JsonUtils does not report as OK is not parsed. Its message is
                        // mapped through ErrorMessages and toasted, and the views keep their
                        // current text.
                        if (JsonUtils.isStatusOk(response)) {

                            AccountDetails details = new Gson().fromJson(response,
                                    AccountDetails.class);

                            // With no data object, only the name may change, to the stored phone
                            // number when the profile is incomplete. Nothing is cached in this
                            // case.
                            if (details.getData() == null) {
                                if (!profileCompleted) {
                                    nameText.setText(AppPreferences.getInstance().getString(
                                            "phone_number", ""));
                                }
                            } else {
                                if (!profileCompleted) {
                                    nameText.setText(AppPreferences.getInstance().getString(
                                            "phone_number", ""));
                                } else {
                                    nameText.setText(details.getData().getReal_name());
                                }

                                orderTotalText.setText(details.getData()
                                        .getOrder_total());

                                if (!TextUtils.isEmpty(details.getData().getIncome())) {
                                    try {
                                        // Incomes of 10000 or more are shown in units of 万 (ten
                                        // thousand). For example, "123456" becomes 12.3456, which
                                        // goes to formatDecimal with 4 and gets the 万 suffix.
                                        // Smaller values go to formatDecimal as received.
                                        if (Double.parseDouble(details.getData().getIncome()) >= 10000) {
                                            double income = Double.parseDouble(details.getData().getIncome()) / 10000;
                                            String formattedIncome = NumberFormatUtils.formatDecimal(String.valueOf(income), 4);
                                            incomeText.setText(formattedIncome + "万");
                                        } else {
                                            incomeText.setText(NumberFormatUtils.formatDecimal(details.getData().getIncome(), 4));
                                        }
                                    } catch (Exception e) {
                                        // A value that does not parse as a number is shown exactly
                                        // as received.
                                        incomeText.setText(details.getData().getIncome());
                                    }
                                } else {
                                    // An empty or null income shows the --- placeholder, the same
                                    // text showCachedData uses when no income was cached.
                                    incomeText.setText("---");
                                }

                                // A null or empty assess leaves the rating bar as it is.
                                if (details.getData().getAssess() != null &&
                                        !"".equals(details.getData().getAssess())) {

                                    ratingBar.setRating(Float.parseFloat(details
                                            .getData().getAssess()));
                                }

                                // Only is_checked equal to "2" shows the verified badge; any other
                                // value hides it.
                                if (details.getData().getIs_checked().equals("2")) {
                                    verifiedIcon.setVisibility(View.VISIBLE);
                                } else {
                                    verifiedIcon.setVisibility(View.GONE);
                                }

                                if (portraitPending) {
                                    String url = details.getData().getPortrait();

                                    if (!TextUtils.isEmpty(url)) {
                                        // Picasso shows the placeholder while loading, then fits
                                        // the image to 100 by 100 by cropping from the center.
                                        Picasso.with(getActivity())
                                                .load(url)
                            /* 占位符 */
                                                .placeholder(R.drawable.ic_avatar_placeholder_larger)
                                                .resize(100, 100).centerCrop().into(avatarView);
                                    }

                                    // This flag is cleared even when no URL was given, so each
                                    // fragment instance attempts the avatar at most once.
                                    portraitPending = false;
                                }

                                // Only responses carrying data are cached, so showCachedData
                                // reflects the last such response.
                                saveAccountDetails(details);
                            }

                        } else {
                            String message = JsonUtils.getMessage(response);

                            ToastUtil.showToast(context,
                                    ErrorMessages.getErrorMessage(message));
                        }
                    }
                },
                "personal_center_request", context);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.personal_center_layout,
                container, false);

        // The flag is read before the views are bound, so the dot is already hidden when the page
        // first appears.
        profileCompleted = AppPreferences.getInstance().getBoolean(
                "is_personal_profile_completed", false);

        if (profileCompleted) {
            contentView.findViewById(R.id.empty_dot).setVisibility(View.INVISIBLE);
        }

        nameText = (TextView) contentView.findViewById(R.id.name_text);
        avatarView = (CircleImageView) contentView.findViewById(R.id.avatarView);
        verifiedIcon = (ImageView) contentView.findViewById(R.id.verifiedIcon);

        orderTotalText = (TextView) contentView.findViewById(R.id.orderTotalText);
        incomeText = (TextView) contentView.findViewById(R.id.incomeText);

        ratingBar = (RatingBar) contentView.findViewById(R.id.ratingBar);

        testEntry = (RelativeLayout) contentView.findViewById(R.id.test_entry);
        commonLinesEntry = (RelativeLayout) contentView.findViewById(R.id.common_lines_entry);
        settingsEntry = (RelativeLayout) contentView.findViewById(R.id.settings_entry);
        messageEntry = (RelativeLayout) contentView.findViewById(R.id.message_entry);
        assessEntry = (RelativeLayout) contentView.findViewById(R.id.assess_entry);
        transactionEntry = (RelativeLayout) contentView.findViewById(R.id.transaction_entry);
        incomeEntry = (RelativeLayout) contentView.findViewById(R.id.income_entry);

        // Each entry goes to onClick, which tells the entries apart by view id.
        assessEntry.setOnClickListener(this);
        transactionEntry.setOnClickListener(this);
        incomeEntry.setOnClickListener(this);

        messageEntry.setOnClickListener(this);
        commonLinesEntry.setOnClickListener(this);
        settingsEntry.setOnClickListener(this);

        testEntry.setOnClickListener(this);

        // 延迟一秒再请求数据
        // Besides this post, data is loaded only by message 400. onResume does not reload.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadPersonalData();
            }
        }, 1000);

        return contentView;
    }

    /**
     * 保存账户详情数据到本地
     */
    final void saveAccountDetails(AccountDetails details) {
        // showCachedData reads these keys back. The about-us and service texts are cached too, but
        // this class never reads them.
        AppPreferences.getInstance().putString("user_name",
                details.getData().getReal_name());
        AppPreferences.getInstance().putString("order_total",
                details.getData().getOrder_total());
        AppPreferences.getInstance().putString("assess",
                details.getData().getAssess());
        AppPreferences.getInstance().putString("income",
                details.getData().getIncome());
        AppPreferences.getInstance().putString("is_checked",
                details.getData().getIs_checked());

        AppPreferences.getInstance().putString("cache_about_us", details.getData().getAbout_us());
        AppPreferences.getInstance().putString("cache_service", details.getData().getService());

    }

    /**
     * 显示缓存数据
     * 如果出错，则从本地取之前已经存储好的数据
     */
    final void showCachedData() {
        String userName = AppPreferences.getInstance().getString("user_name", "");
        // Defaults apply before anything is cached: an empty name and rating, --- for both counts,
        // and is_checked "1", which hides the badge.
        String orderTotal = AppPreferences.getInstance().getString("order_total", "---");
        String assess = AppPreferences.getInstance().getString("assess", "");
        String income = AppPreferences.getInstance().getString("income", "---");
        String isChecked = AppPreferences.getInstance().getString("is_checked", "1");

        nameText.setText(userName);
        orderTotalText.setText(orderTotal);
        incomeText.setText(income);

        nameText.setText(userName);

        // An empty cached rating leaves the bar unchanged.
        if (!TextUtils.isEmpty(assess)) {
            ratingBar.setRating(Float.parseFloat(assess));
        }

        if (isChecked.equals("2")) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rereading on resume picks up any change to the preference made while the page was not
        // visible.
        profileCompleted = AppPreferences.getInstance().getBoolean(
                "is_personal_profile_completed", false);

        if (profileCompleted) {
            rootView.findViewById(R.id.empty_dot).setVisibility(View.INVISIBLE);
        }
    }
}
