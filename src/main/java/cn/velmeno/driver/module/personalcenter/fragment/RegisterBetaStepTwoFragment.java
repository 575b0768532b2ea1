/*
 * Collects the second page of driver registration (real name, truck type, plate number, length,
 * load, volume and at least one common route) and posts it as one form. Truck type and routes are
 * picked in separate activities started with request codes 10000 and 10007. onActivityResult
 * stores their results in uploadTruckType and commonLines, and submitProfile checks those along
 * with the text fields. Validation stops at the first failing field with a toast, and only a form
 * that passes every check reaches the HTTP post, whose reply goes to SubmitClickListener.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.base.BaseFragment2;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.personalcenter.activity.CommonLinesAdapter;
import cn.velmeno.driver.module.personalcenter.activity.CommonLinesBetaActivity;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class RegisterBetaStepTwoFragment extends BaseFragment2 implements
        View.OnClickListener {
    /**
     * Routes returned by the route picker. It stays null until that activity returns data, and
     * submitProfile refuses to post while it is null, though an empty list passes that check.
     */
    private List<CommonLine> commonLines;
    /**
     * Value posted as cart_type, kept apart from the label shown in truckTypeEdit; submission
     * checks this field, not the displayed text.
     */
    private String uploadTruckType;

    private LinearLayout truckTypeLayout;
    private LinearLayout commonLinesLayout;
    private Button submitButton;
    private EditText nameEdit;
    private EditText truckTypeEdit;
    private EditText plateNumberEdit;
    private EditText lengthEdit;
    private EditText loadEdit;
    private EditText volumeEdit;

    private MyListView commonLinesList;
    /**
     * Rebuilt on every route-picker result so the list shows the latest commonLines.
     */
    private QuickAdapter<CommonLine> commonLinesAdapter;
    AlertDialog dialog;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up here rather than in bindViews, so the listeners and filters below
        // are set as soon as the layout exists.
        final View layout = inflater.inflate(R.layout.activity_npersonal_profile_two, container,
                false);
        nameEdit = (EditText) layout.findViewById(R.id.profile_name_text);
        truckTypeLayout = (LinearLayout) layout.findViewById(R.id.profile_truck_type_layout);
        truckTypeEdit = (EditText) layout.findViewById(R.id.profile_truck_type_edit);
        plateNumberEdit = (EditText) layout.findViewById(R.id.profile_plate_number_edit);
        lengthEdit = (EditText) layout.findViewById(R.id.profile_length_edit);
        loadEdit = (EditText) layout.findViewById(R.id.profile_load_edit);
        // Load and volume accept at most 6 characters, so a value near the 200 limit checked in
        // submitProfile, such as 199.99, still fits.
        loadEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                6)});
        volumeEdit = (EditText) layout.findViewById(R.id.profile_volume_edit);
        volumeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                6)});
        commonLinesLayout = (LinearLayout) layout.findViewById(R.id.profile_common_lines_layout);
        submitButton = (Button) layout.findViewById(R.id.profile_submit_btn);
        commonLinesList = (MyListView) layout.findViewById(R.id.my_list_view_common_lines);

        // All four clickable views share onClick, which dispatches by view id.
        submitButton.setOnClickListener(this);
        truckTypeLayout.setOnClickListener(this);
        truckTypeEdit.setOnClickListener(this);
        commonLinesLayout.setOnClickListener(this);

        // Focus starts on the name field, the first one submitProfile checks.
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        return layout;
    }

    @Override
    protected void bindViews(View view) {
        ;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            // Tapping either the truck-type text or its surrounding row opens the same selector
            // with request code 10000, which onActivityResult matches.
            case R.id.profile_truck_type_edit:
                intent.setClass(context, TruckTypeSelectorActivity.class);
                startActivityForResult(intent, 10000);
                break;
            case R.id.profile_truck_type_layout:
                intent.setClass(context, TruckTypeSelectorActivity.class);
                startActivityForResult(intent, 10000);
                break;
            case R.id.profile_common_lines_layout:
                intent.setClass(context, CommonLinesBetaActivity.class);
                intent.putExtra("flag", true);
                // Routes already chosen are sent along as edit_common_lines; on the first open
                // commonLines is null and the extra is omitted.
                if (commonLines != null) {
                    intent.putExtra("edit_common_lines", (Serializable) commonLines);
                }
                startActivityForResult(intent, 10007);
                break;
            case R.id.profile_submit_btn:
                submitProfile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not examined, so any returned Intent is read as a selection whatever the
        // result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            // 司机选择车型
            if (data == null) {
                // An empty return from the selector gives null data; a toast is shown and the
                // previous truck type is kept.
                ToastUtil.showToast(context, "未选择任何车型");
                return;
            }
            // The label goes into the edit text for display, while the value to upload is kept
            // separately in uploadTruckType.
            truckTypeEdit.setText(data.getStringExtra("select_truck_type"));
            uploadTruckType = data.getStringExtra("select_upload_truck_type");
        }
        if (requestCode == 10007) {
            // 司机选择线路
            if (data != null) {
                // With null data the previous commonLines is kept, and the adapter below is still
                // rebuilt from it.
                commonLines = (List<CommonLine>) data
                        .getSerializableExtra("select_common_lines");
            }

            commonLinesAdapter = new CommonLinesAdapter(this, context,
                    R.layout.list_item_common_line, commonLines);
            commonLinesList.setAdapter(commonLinesAdapter);
        }
    }


    private void submitProfile() {
        // Every field is trimmed first, so input made only of spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        String plateNumber = plateNumberEdit.getText().toString().trim();
        String length = lengthEdit.getText().toString().trim();
        String load = loadEdit.getText().toString().trim();
        String volume = volumeEdit.getText().toString().trim();

        // Checks run in screen order and stop at the first failure, focusing the offending field
        // where there is one; for example, an empty name is reported even when every other field
        // is also blank.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(context, "请输入真实姓名");
            nameEdit.requestFocus();
        } else if (name.length() < 2) {
            ToastUtil.showToast(context, "请输入真实姓名");
            nameEdit.requestFocus();
        } else if (TextUtils.isEmpty(uploadTruckType)){
            ToastUtil.showToast(context, "请选择车型");
        }else {
            if (TextUtils.isEmpty(plateNumber)) {
                ToastUtil.showToast(context, "请输入车牌号");
                plateNumberEdit.requestFocus();
            } else if (plateNumber.length() < 7) {
                ToastUtil.showToast(context, "请输入7位车牌号");
                plateNumberEdit.requestFocus();
            } else {
                // The plate is sent upper-cased, for example "abc1234" becomes "ABC1234".
                String truck_no = plateNumber.toUpperCase();
                if (TextUtils.isEmpty(length)) {
                    ToastUtil.showToast(context, "请输入车长");
                    lengthEdit.requestFocus();
                } else if (TextUtils.isEmpty(load)) {
                    ToastUtil.showToast(context, "请输入可装载吨数");
                    loadEdit.requestFocus();
                } else if (TextUtils.isEmpty(volume)) {
                    ToastUtil.showToast(context, "请输入可装载方位");
                    volumeEdit.requestFocus();
                } else if (commonLines == null) {
                    ToastUtil.showToast(context, "请至少添加1条常用路线");
                } else {
                    // Numbers are checked only after every field is non-empty. A value that does
                    // not parse, such as "abc", throws and gets the same over-limit toast as a
                    // real overflow like "22.5". Both cases return before the post.
                    try {
                        double mLength = Double.parseDouble(length);
                        if (mLength > 22) {
                            ToastUtil.showToast(context, "车长不能超过22米");
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(context, "车长不能超过22米");
                        return;
                    }
                    try {
                        double mLoad = Double.parseDouble(load);
                        // Load and volume share the 200 upper bound; no lower bound is checked for
                        // any of the three numbers.
                        if (mLoad > 200) {
                            ToastUtil.showToast(context, "吨位不能超过200吨");
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(context, "吨位不能超过200吨");
                        return;
                    }
                    try {
                        double mVolumn = Double.parseDouble(volume);
                        if (mVolumn > 200) {
                            ToastUtil.showToast(context, "方位不能超过200方");
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(context, "方位不能超过200方");
                        return;
                    }

                    // sign and token come from stored preferences and default to empty when
                    // absent. form_token and time each read the clock separately, so they may
                    // differ. Length, load and volume are posted as the trimmed strings, not the
                    // parsed numbers.
                    HttpClient.post("http://driver.api.example/user/updatePersonalInfo", new RequestParam[]{
                                    new RequestParam("sign", AppPreferences.getInstance().getString(
                                            "sign", "")),
                                    new RequestParam("form_token",
                                            String.valueOf(System
                                                    .currentTimeMillis())),
                                    new RequestParam("token", AppPreferences.getInstance().getString(
                                            "token", "")),
                                    new RequestParam("time", String
                                            .valueOf(System.currentTimeMillis())),
                                    new RequestParam("real_name",
                                            name),
                                    new RequestParam("cart_type",
                                           uploadTruckType),
                                    new RequestParam("cart_no", truck_no),
                                    new RequestParam("length", length),
                                    new RequestParam("load", load),
                                    new RequestParam("volume", volume)},
                            new SubmitClickListener(RegisterBetaStepTwoFragment.this),
                            "complete_personal_profile_post", context);
                }
            }
        }
    }

}
