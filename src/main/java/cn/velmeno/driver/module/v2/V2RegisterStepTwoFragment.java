/*
 * Collects the vehicle details and frequent routes for one registration step, then submits them in
 * a single request. createView inflates the layout, finds the fields, attaches listeners, builds
 * the route adapter and installs input watchers. Taps open selector activities with request codes.
 * onActivityResult uses those codes to fill the truck type and length fields, or to call addLine
 * or updateLine. The route list lives in `lines` and is mirrored into the adapter. The `editing`
 * flag decides whether rows show delete buttons and whether a row tap opens a route edit.
 * submitRegistration validates every field and posts them; on success it stores the returned token
 * and sign and posts a registration event.
 */
package cn.velmeno.driver.module.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragment2;
import cn.velmeno.driver.model.V2Line;
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.dialog.DialogBuilder;
import cn.velmeno.driver.ui.dialog.DialogCallback;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.library.multiprocesssp.MultiprocessSharedPreferences;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 车辆信息注册页面
 */
public class V2RegisterStepTwoFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Name field; submitRegistration rejects it when empty or shorter than two characters and puts
     * focus back on it.
     */
    private EditText realNameEdit;
    private LinearLayout truckTypeLayout;
    private EditText truckTypeEdit;
    private EditText plateNumberEdit;
    private LinearLayout truckLengthLayout;
    private TextView truckLengthText;

    /**
     * Load field, limited to six characters by a length filter and capped at 200 by the watcher
     * added in initListeners.
     */
    EditText loadEdit;

    EditText volumeEdit;

    LinearLayout provinceLayout;

    private Button submitButton;

    /**
     * The fragment's own record of saved routes, keyed by server id. It stays null until the first
     * successful addLine. Adapter rows are often rebuilt as new V2Line copies with a different
     * status flag, so code that matches routes compares ids, not object identity.
     */
    List<V2Line> lines;

    /**
     * Code for the chosen truck type, filled only from the truck type selector result. It is the
     * value sent as cart_type, while truckTypeEdit only shows the label; submit refuses to
     * continue while it is empty.
     */
    private String truckTypeCode;

    /**
     * The views are looked up in createView, so this hook has nothing to bind.
     */
    @Override
    protected void bindViews(View rootView) {

    }

    /**
     * Dispatches every registered tap. Each selector launch uses a request code that
     * onActivityResult switches on: 10 * 1000 for truck type, 11 * 1000 for truck length, 200 for
     * a new route and 300 for editing a route.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The layout and the field inside it start the same selector, so a tap on either one
            // works.
            case R.id.reg_truck_type_layout:
                Intent i = new Intent(context, TruckTypeSelectorActivity.class);
                startActivityForResult(i, 10 * 1000);
                break;
            case R.id.reg_truck_type_edit:
                Intent i1 = new Intent(context, TruckTypeSelectorActivity.class);
                startActivityForResult(i1, 10 * 1000);
                break;
            case R.id.reg_truck_length_layout:
                Intent i2 = new Intent(context, V2SelectTruckLengthActivity.class);
                startActivityForResult(i2, 11 * 1000);
                break;
            case R.id.reg_truck_length_text:
                Intent i3 = new Intent(context, V2SelectTruckLengthActivity.class);
                startActivityForResult(i3, 11 * 1000);
                break;

            // The province layout and the add-route text both pick a new route with code 200; the
            // result is turned into an addLine request.
            case R.id.v2_reg_third_province_txt:
                Intent i8 = new Intent(context, ProvinceSelectorActivity.class);
                startActivityForResult(i8, 200);
                break;

            case R.id.v_reg_third_to_province_txt:
                Intent i9 = new Intent(context, ProvinceSelectorActivity.class);
                startActivityForResult(i9, 200);
                break;

            // Switches route edit mode on or off. Turning it on needs at least one saved route. It
            // rebuilds every adapter row with status true so the delete buttons appear, and hides
            // the add-route text. Turning it off relies on `lines` being non-null, which holds
            // because edit mode is only entered when routes exist.
            case R.id.v_reg_third_province_edit_btn:
                if (!editing) {
                    if (lines != null && lines.size() > 0) {
                        addLineText.setVisibility(View.GONE);
                        editButton.setText("退出编辑");
                        editing = true;
                        List<V2Line> all = new ArrayList<>();
                        for (int i4 = 0; i4 < lines.size(); i4++) {
                            V2Line l = lines.get(i4);
                            V2Line v2Line = new V2Line(true, l.getId(), l.getFrom(), l.getTo());
                            all.add(v2Line);
                        }
                        adapter.clear();
                        adapter.addAll(all);
                    } else {
                        // With no routes there is nothing to edit, so edit mode is not entered and
                        // only a toast is shown.
                        ToastUtil.showToast(context, "无常用路线数据");
                    }
                } else {
                    // On leaving edit mode, rows are rebuilt with status false so the status text
                    // replaces the delete button.
                    editButton.setText("编辑路线");
                    editing = false;
                    List<V2Line> all = new ArrayList<>();
                    for (int ii = 0; ii < lines.size(); ii++) {
                        V2Line l = lines.get(ii);
                        V2Line v2Line = new V2Line(false, l.getId(), l.getFrom(), l.getTo());
                        all.add(v2Line);
                    }
                    adapter.clear();
                    adapter.addAll(all);
                    // Five routes is the cap: with 5 saved the add-route text stays hidden, and
                    // with 4 it is shown again.
                    if (lines.size() >= 5) {
                        addLineText.setVisibility(View.GONE);
                    } else {
                        addLineText.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.v2_reg_register_btn:
                submitRegistration();
                break;
        }
    }

    /**
     * One loading dialog shared by all four requests. Each onBefore replaces it with a new dialog,
     * and each response or error handler dismisses whichever dialog is current.
     */
    AlertDialog loadingDialog;

    /**
     * Routes each selector result by request code; a null Intent, for example when the selector is
     * backed out of, is ignored entirely.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The address extras are read for every non-null result, before the switch, so they
            // are overwritten even when the result comes from a truck selector.
            selectedAddress = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS");
            selectedAddressId = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS_ID");
            switch (requestCode) {
                case 10 * 1000:
                    truckTypeEdit.setText(data.getStringExtra("select_truck_type"));
                    truckTypeCode = data.getStringExtra("select_upload_truck_type");
                    break;
                // A route pick must hold at least two comma-separated ids, starting province first
                // and ending province second. A single id splits into one element and is rejected
                // with a toast before any request is sent.
                case 200: // 常用路线
                    if (resultCode == Activity.RESULT_OK) {
                        String[] idsArrs = selectedAddressId.split(",");
                        String[] citysArrs = selectedAddress.split(",");
                        if (idsArrs.length < 2) {
                            ToastUtil.showToast(context, "出现异常，请稍后再试！");
                            break;
                        }
                        addLine(idsArrs, citysArrs);
                    }
                    break;
                // Same parsing as a new route. It also needs pendingLineId, which a row tap in
                // edit mode sets, to know which saved route to replace.
                case 300: // 常用路线
                    if (resultCode == Activity.RESULT_OK) {
                        String[] idsArrs_300 = selectedAddressId.split(",");
                        String[] citysArrs_300 = selectedAddress.split(",");
                        if (idsArrs_300.length < 2) {
                            ToastUtil.showToast(context, "出现异常，请稍后再试！");
                            break;
                        }
                        if (TextUtils.isEmpty(pendingLineId)) {
                            ToastUtil.showToast(context, "出现异常，请稍后再试！");
                            break;
                        }
                        updateLine(idsArrs_300, citysArrs_300, pendingLineId);
                    }
                    break;
                case 11 * 1000:
                    // A custom length arrives as a bare number, so "m" is appended for display and
                    // the number alone goes into the tag. A preset description already carries the
                    // unit: "9.6m" is shown as is, and its tag becomes "9.6".
                    if (data.getBooleanExtra("need_other_truck_length", false)) {
                        truckLengthText.setText(data.getStringExtra("other_truck_length") + "m");
                        truckLengthText.setTag(data.getStringExtra("other_truck_length"));
                    } else {
                        truckLengthText.setText(data.getStringExtra("desc"));
                        truckLengthText.setTag(data.getStringExtra("desc").replace("m", ""));
                    }
                    break;
            }
        }
    }

    /**
     * Display names and ids from the last province selector result, both comma-separated in
     * from,to order.
     */
    private String selectedAddress;
    private String selectedAddressId;

    /**
     * List view that shows the routes; it gets its adapter in initAdapter.
     */
    private MyListView listView;

    /**
     * Adapter over the route rows; handlers clear it and refill it from `lines` whenever row state
     * changes.
     */
    QuickAdapter<V2Line> adapter;

    private void initAdapter() {
        // The adapter is created over `lines`, which is still null at this point. Later rows come
        // through add, addAll and clear calls.
        adapter = new QuickAdapter(context, R.layout.v2_adapter_line_item, lines) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Object obj) {
                bindLine(helper, (V2Line) obj);
            }

            protected void bindLine(BaseAdapterHelper helper, final V2Line line) {
                helper.setText(R.id.v_line_adapter_from_txt, line.getFrom());
                helper.setText(R.id.v_line_adapter_to_txt, line.getTo());
                // The status flag picks which control a row shows: the delete button in edit mode,
                // the status text otherwise.
                if (line.isStatus()) {
                    helper.setVisible(R.id.v_line_adapter_delete_btn, true);
                    helper.setVisible(R.id.v_line_adapter_status_txt, false);
                } else {
                    helper.setVisible(R.id.v_line_adapter_delete_btn, false);
                    helper.setVisible(R.id.v_line_adapter_status_txt, true);
                }
                // Position 4 is the fifth row, the last one the five-route cap allows, so its
                // bottom divider is hidden.
                if (helper.getPosition() == 4) {
                    helper.setVisible(R.id.line_adapter_bottom_line_view, false);
                } else {
                    helper.setVisible(R.id.line_adapter_bottom_line_view, true);
                }
                // Delete always asks for confirmation first, through confirmDeleteLine.
                helper.setOnClickListener(R.id.v_line_adapter_delete_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteLine(line);
                    }
                });
                // A row tap only acts in edit mode. It stores the route's id and object, then
                // opens the province selector with code 300, so the result replaces this route
                // through updateLine.
                helper.setOnClickListener(R.id.v_line_adapter_container_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editing) {
                            pendingLineId = line.getId();
                            pendingLine = line;
                            Intent i = new Intent(V2RegisterStepTwoFragment.this.context, ProvinceSelectorActivity.class);
                            startActivityForResult(i, 300);
                        }
                    }
                });
            }

            ;
        };
        listView.setAdapter(adapter);
    }

    /**
     * Saves a new route on the server, then adds it locally. form_token and time both carry the
     * current milliseconds, and sign and token come from AppPreferences, where a successful submit
     * stores them.
     */
    private void addLine(final String[] idsArrs, final String[] citysArrs) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_province", idsArrs[0]);
        params.put("end_province", idsArrs[1]);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // The request tag and context go to HttpClient along with the callback; onBefore runs
        // first and shows the loading dialog only when the network is available.
        HttpClient.post(ApiUrls.addUserLineUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            // Success is decided by JsonUtils.isStatusOk. The new route's id comes from the
            // response data, and its display names come from the selector result.
            void handleResponse(String response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                boolean status = JsonUtils.isStatusOk(response);
                if (status) {
                    ToastUtil.showToast(context, "保存路线成功");
                    V2Line line;
                    // The new row follows the current mode, so a route added during edit mode
                    // shows its delete button at once.
                    if (!editing) {
                        line = new V2Line(false, JsonUtils.getData(response), citysArrs[0], citysArrs[1]);
                    } else {
                        line = new V2Line(true, JsonUtils.getData(response), citysArrs[0], citysArrs[1]);
                    }
                    // This is where `lines` is first created, on the first successful save.
                    if (lines == null) {
                        lines = new ArrayList<>();
                    }
                    // The same object goes into both `lines` and the adapter, so the two stay in
                    // the same order.
                    lines.add(line);
                    adapter.add(line);
                    // Once any route exists, the empty placeholders hide, the edit button appears
                    // and the province layout stops taking taps, so further adds go through the
                    // add-route text only.
                    if (lines.size() >= 1) {
                        editButton.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        provinceLayout.setClickable(false);
                    } else {
                        provinceLayout.setClickable(true);
                        editButton.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    // The add-route text hides when this save brings the count to 5. Example:
                    // after the fourth save the count is 4 and it stays visible; after the fifth
                    // it hides.
                    if (lines.size() >= 5) {
                        addLineText.setVisibility(View.GONE);
                    } else {
                        addLineText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failure shows the server message, mapped through ErrorMessages, instead of
                    // a fixed text.
                    String msg = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }

            // Returns the network check result. When offline it shows a toast and creates no
            // dialog.
            @Override
            public boolean onBefore(Request request, Context context) {
                boolean connected = NetworkUtils.isNetworkAvailable(V2RegisterStepTwoFragment.this.context);
                if (connected) {
                    loadingDialog = new MessageDialog(V2RegisterStepTwoFragment.this.context, "保存路线中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(V2RegisterStepTwoFragment.this.context, "网络连接失败，请检查一下网络设置");
                }
                return connected;
            }
        }, "post_my_information", context);
    }

    /**
     * Confirmation dialog for deleting a route. The button set as positive is labelled cancel and
     * only dismisses. The one set as negative is labelled confirm and calls deleteLine.
     */
    private void confirmDeleteLine(final V2Line line) {
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setTitle("提示").setMessage("您确定删除路线" + line.getFrom() + "<——>" + line.getTo() + "吗？").setStyle(3).setPositiveButton("取消", new DialogCallback() {
            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("确定", new DialogCallback() {
            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();
                deleteLine(line);
            }
        }).show2();
    }

    /**
     * Deletes a route on the server by its id, then drops it locally. It uses the same timestamp,
     * sign and token parameters as addLine.
     */
    final void deleteLine(final V2Line line) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("user_line_id", line.getId());
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.deleteUserLineUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            // Unlike the other handlers, a failed delete shows a fixed message instead of the
            // server one.
            void handleResponse(String response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                boolean status = JsonUtils.isStatusOk(response);
                if (status) {
                    ToastUtil.showToast(context, "删除成功");
                    // Splits `lines` by id: matches are removed, and the rest are copied with
                    // status true. Delete is only reachable in edit mode, so the rebuilt rows keep
                    // their delete buttons.
                    List<V2Line> remove = new ArrayList<>();
                    List<V2Line> all = new ArrayList<>();
                    for (int i = 0; i < lines.size(); i++) {
                        V2Line l = lines.get(i);
                        if (l.getId().equals(line.getId())) {
                            remove.add(l);
                        } else {
                            V2Line v2Line = new V2Line(true, l.getId(), l.getFrom(), l.getTo());
                            all.add(v2Line);
                        }
                    }
                    lines.removeAll(remove);
                    adapter.clear();
                    adapter.addAll(all);
                    // The UI is updated from the remaining count. At 5 or more the add-route text
                    // stays hidden. At 0, edit mode ends, the empty placeholders return and the
                    // province layout takes taps again for the first add. From 1 to 4, the
                    // add-route text shows. Example: deleting one of five routes leaves 4, so the
                    // add-route text reappears.
                    if (all.size() >= 5) {
                        addLineText.setVisibility(View.GONE);
                        provinceLayout.setClickable(false);
                    } else if (all.size() == 0) {
                        addLineText.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        editButton.setText("编辑路线");
                        editing = false;
                        provinceLayout.setClickable(true);
                    } else if (all.size() >= 1 && all.size() < 5) {
                        provinceLayout.setClickable(false);
                        addLineText.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(context, "删除失败");
                }
            }

            // Same offline handling as addLine, with its own dialog text.
            @Override
            public boolean onBefore(Request request, Context context) {
                boolean connected = NetworkUtils.isNetworkAvailable(V2RegisterStepTwoFragment.this.context);
                if (connected) {
                    loadingDialog = new MessageDialog(V2RegisterStepTwoFragment.this.context, "删除中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(V2RegisterStepTwoFragment.this.context, "网络连接失败，请检查一下网络设置");
                }
                return connected;
            }
        }, "request_my_information", context);
    }

    /**
     * Add-route text; it is shown only while there are between one and four routes and edit mode
     * is off.
     */
    TextView addLineText;
    TextView emptyText;
    ImageView emptyImage;

    /**
     * Button that switches edit mode; it is visible only while at least one route exists, and its
     * label shows the action the next tap will take.
     */
    Button editButton;

    /**
     * Builds the view. Every field must be found before initAdapter and initListeners run, because
     * those two use listView, loadEdit and volumeEdit.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_register_second_step, container, false);
        realNameEdit = (EditText) view.findViewById(R.id.register_real_name_edit);

        truckTypeLayout = (LinearLayout) view.findViewById(R.id.reg_truck_type_layout);
        truckTypeEdit = (EditText) view.findViewById(R.id.reg_truck_type_edit);
        plateNumberEdit = (EditText) view.findViewById(R.id.register_plate_number_edit);
        truckLengthLayout = (LinearLayout) view.findViewById(R.id.reg_truck_length_layout);
        truckLengthText = (TextView) view.findViewById(R.id.reg_truck_length_text);
        loadEdit = (EditText) view.findViewById(R.id.v2_reg_third_load_edit);
        // Caps the load input at six characters; the watcher then enforces the 200 limit and one
        // decimal place.
        loadEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        volumeEdit = (EditText) view.findViewById(R.id.v2_reg_volume_edit);
        volumeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // The province layout doubles as the first add-route entry point; addLine and deleteLine
        // turn its clickability off once a route exists and back on when none remain.
        provinceLayout = (LinearLayout) view.findViewById(R.id.v2_reg_third_province_txt);
        submitButton = (Button) view.findViewById(R.id.v2_reg_register_btn);// 提交按钮

        listView = (MyListView) view.findViewById(R.id.v2_reg_third_list_view);

        addLineText = (TextView) view.findViewById(R.id.v_reg_third_to_province_txt);
        editButton = (Button) view.findViewById(R.id.v_reg_third_province_edit_btn);
        emptyText = (TextView) view.findViewById(R.id.v_reg_second_line_empty_text);
        emptyImage = (ImageView) view.findViewById(R.id.v_reg_second_line_empty_img);

        // Row taps are wired inside the adapter, so only the fixed controls register this fragment
        // as their listener.
        editButton.setOnClickListener(this);
        addLineText.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        truckTypeLayout.setOnClickListener(this);
        truckTypeEdit.setOnClickListener(this);
        truckLengthLayout.setOnClickListener(this);
        truckLengthText.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);

        // Starts with the cursor in the name field, the first value submit checks.
        realNameEdit.setFocusable(true);
        realNameEdit.setFocusableInTouchMode(true);
        realNameEdit.requestFocus();

        // The adapter must exist before any route result arrives, since addLine and updateLine
        // write into it.
        initAdapter();
        initListeners();
        return view;
    }

    /**
     * Adds the same normalising watcher to load and volume; the two differ only in the target
     * field and the toast text.
     */
    private void initListeners() {
        TextWatcher loadWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each rewrite calls setText, which runs this watcher again. The loop stops because
            // the rewritten text already passes every check.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse as a number, such as an empty field or a lone ".",
                // returns here unchanged. Above 200 the value is replaced by "200" with the cursor
                // at the end; "250" and "200.5" both become "200".
                try {
                    double value = Double.parseDouble(s.toString().trim());
                    if (value > 200) {
                        loadEdit.setText("200");
                        loadEdit.setSelection("200".length());
                        ToastUtil.showToast(context, "吨位不能超过200吨");
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

                if (s.toString().contains(".")) {
                    // Keeps at most one digit after the point by cutting, not rounding. Example:
                    // "12.345" has its point at 2 and length 6, so 6 - 1 - 2 = 3 > 1, and it is
                    // cut to subSequence(0, 4) = "12.3"; "1.99" becomes "1.9".
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        loadEdit.setText(s);
                        loadEdit.setSelection(s.length());
                    }
                }

                String value = s.toString().trim();
                if (value.substring(0).equals(".")) {
                    s = "0" + s;
                    loadEdit.setText(s);
                    loadEdit.setSelection(2);
                }

                // A leading zero not followed by a point collapses to "0". Example: "05" parses to
                // 5, passes the cap and becomes "0", while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    loadEdit.setText(s.subSequence(0, 1));
                    loadEdit.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Volume counterpart of the load watcher, with the same 200 cap, one-decimal cut and
        // leading-zero rule.
        TextWatcher volumeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    double value = Double.parseDouble(s.toString().trim());
                    if (value > 200) {
                        volumeEdit.setText("200");
                        volumeEdit.setSelection("200".length());
                        ToastUtil.showToast(context, "方位不能超过200方");
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        volumeEdit.setText(s);
                        volumeEdit.setSelection(s.length());
                    }
                }

                String value = s.toString().trim();
                if (value.substring(0).equals(".")) {
                    s = "0" + s;
                    volumeEdit.setText(s);
                    volumeEdit.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    volumeEdit.setText(s.subSequence(0, 1));
                    volumeEdit.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Watchers are attached after the filters so that each keystroke is already length-limited
        // when it is normalised.
        loadEdit.addTextChangedListener(loadWatcher);
        volumeEdit.addTextChangedListener(volumeWatcher);
    }

    /**
     * 提交注册信息
     */
    private void submitRegistration() {
        // Checks the fields in order and stops at the first failure with a toast, moving focus
        // where a text field is at fault. Only after every check passes does it post the profile.
        String realName = realNameEdit.getText().toString().trim();
        String plateNumber = plateNumberEdit.getText().toString().trim();
        String truckLength = truckLengthText.getText().toString().trim();
        String load = loadEdit.getText().toString().trim();
        String volume = volumeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(context, "请输入真实姓名");
            realNameEdit.requestFocus();
            return;
        }
        // The name must have at least two characters after trimming.
        if (realName.length() < 2) {
            ToastUtil.showToast(context, "真实姓名至少两个汉字");
            realNameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(truckTypeCode)) {
            ToastUtil.showToast(context, "请选择车型");
            return;
        }
        if (TextUtils.isEmpty(plateNumber)) {
            ToastUtil.showToast(context, "请输入车牌号");
            plateNumberEdit.requestFocus();
            return;
        }
        // Plates shorter than seven characters are rejected; longer ones pass this check.
        if (plateNumber.length() < 7) {
            ToastUtil.showToast(context, "请输入7位车牌号");
            plateNumberEdit.requestFocus();
            return;
        }
        // The plate is upper-cased with the China locale before sending, so "abc" is sent as
        // "ABC".
        String plateNumber2 = plateNumber.toUpperCase(Locale.CHINA);
        if (TextUtils.isEmpty(truckLength)) {
            ToastUtil.showToast(context, "请选择车长");
            return;
        }
        if (TextUtils.isEmpty(load)) {
            ToastUtil.showToast(context, "请输入可装载吨数");
            loadEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(volume)) {
            ToastUtil.showToast(context, "请输入可装载方位");
            volumeEdit.requestFocus();
            return;
        }

        // At least one saved route is needed; `lines` is null until the first successful addLine.
        if (lines == null || lines.isEmpty()) {
            ToastUtil.showToast(context, "请至少添加1条常用路线");
            return;
        }

        // Removes the unit from the displayed length, so "9.6m" becomes "9.6". Text that still
        // will not parse gets the same over-25 toast as a length above 25.
        String subTruckLength = truckLength.replace("m", "");
        try {
            double aa = Double.parseDouble(subTruckLength);
            if (aa > 25) {
                ToastUtil.showToast(context, "车长不能超过25米");
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(context, "车长不能超过25米");
            return;
        }

        // The load is checked again here because the watcher lets unparseable text stand. A lone
        // "." passes the empty check but fails parsing, so it gets the 200-ton toast.
        try {
            double aa = Double.parseDouble(load);
            if (aa > 200) {
                ToastUtil.showToast(context, "吨位不能超过200吨");
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(context, "吨位不能超过200吨");
            return;
        }

        try {
            double aa = Double.parseDouble(volume);
            if (aa > 200) {
                ToastUtil.showToast(context, "方位不能超过200方");
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(context, "方位不能超过200方");
            return;
        }


        // Profile payload. form_token and time carry the current milliseconds, cart_type sends the
        // selected code, cart_no sends the upper-cased plate, and length sends the number without
        // its unit.
        RequestParam params[] = {
                new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")),
                new RequestParam("form_token", System.currentTimeMillis() + ""),
                new RequestParam("token", AppPreferences.getInstance().getString("token", "")),
                new RequestParam("time", System.currentTimeMillis() + ""),
                new RequestParam("real_name", realName),
                new RequestParam("cart_type", truckTypeCode + ""),
                new RequestParam("cart_no", plateNumber2),
                new RequestParam("length", subTruckLength),
                new RequestParam("load", load),
                new RequestParam("volume", volume)};
        // The request is sent only when onBefore reports a connection; the three handlers below
        // dismiss the shared dialog.
        HttpClient.post(ApiUrls.updatePersonalInfoUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (V2RegisterStepTwoFragment.this.loadingDialog != null) {
                    V2RegisterStepTwoFragment.this.loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            void handleResponse(String response) {
                if (V2RegisterStepTwoFragment.this.loadingDialog != null) {
                    V2RegisterStepTwoFragment.this.loadingDialog.dismiss();
                }
                // Token and sign are read from the response before the status check, but they are
                // stored only on success.
                boolean status = JsonUtils.isStatusOk(response);
                String token = JsonUtils.getToken(response);
                String sign = JsonUtils.getSign(response);
                // The new token and sign replace the stored ones, so later requests that read
                // AppPreferences send them.
                if (status) {
                    AppPreferences.getInstance().putString("token", token);
                    AppPreferences.getInstance().putString("sign", sign);
                    // The same token and sign are also written to a multiprocess preference store
                    // under their own keys, each committed at once.
                    SharedPreferences preferences = MultiprocessSharedPreferences.a(V2RegisterStepTwoFragment.this.getActivity(), "test", Context.MODE_PRIVATE);
                    preferences.edit().putString("multi_process_token", token).commit();
                    preferences.edit().putString("multi_process_sign", sign).commit();

                    // Posts the registration event with value 3 and stores the same value as
                    // personal_data_complete; a subscriber to EventRegisterBeta can react to it.
                    EventBus.getDefault().post(new EventRegisterBeta(3));
                    AppPreferences.getInstance().putString("personal_data_complete", "3");
                } else {
                    // A failure maps the server message through ErrorMessages and leaves the
                    // stored token and sign unchanged.
                    String msg = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean connected = NetworkUtils.isNetworkAvailable(V2RegisterStepTwoFragment.this.context);
                if (connected) {
                    loadingDialog = new MessageDialog(V2RegisterStepTwoFragment.this.context, "数据提交中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(V2RegisterStepTwoFragment.this.context, "网络连接失败，请检查一下网络设置");
                }
                return connected;
            }
        }, "complete_personal_profile_post", context);
    }

    /**
     * True while rows show delete buttons. It sets the status of rows added or updated, and
     * decides whether a row tap opens a route edit.
     */
    boolean editing = false;
    V2Line pendingLine;
    /**
     * Id of the route chosen for editing; the code 300 result needs it to be non-empty before
     * updateLine is called.
     */
    String pendingLineId;

    /**
     * Replaces a saved route's provinces on the server, sending the existing line_id with the new
     * start and end ids.
     */
    private void updateLine(final String[] idsArrs, final String[] citysArrs_300, final String lineId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_province", idsArrs[0]);
        params.put("end_province", idsArrs[1]);
        params.put("line_id", lineId);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.editUserLineUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            void handleResponse(String response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                boolean status = JsonUtils.isStatusOk(response);
                if (status) {
                    ToastUtil.showToast(context, "更新路线成功");
                    V2Line line;
                    List<V2Line> remove = new ArrayList<>();
                    V2Line v2Line1 = null;
                    // Every local entry whose id equals lineId is collected and removed.
                    for (int i = 0; i < lines.size(); i++) {
                        V2Line vLine = lines.get(i);
                        if (vLine.getId().equals(lineId)) {
                            remove.add(vLine);
                            v2Line1 = vLine;
                        }
                    }
                    lines.removeAll(remove);
                    if (!editing) {
                        line = new V2Line(false, lineId, citysArrs_300[0], citysArrs_300[1]);
                    } else {
                        line = new V2Line(true, lineId, citysArrs_300[0], citysArrs_300[1]);
                    }

                    // The replacement is appended, so an edited route moves to the end. Example:
                    // editing the first of three routes makes it the third.
                    lines.add(line);
                    adapter.remove(v2Line1);

                    // The adapter is refilled from `lines` with status true, keeping delete
                    // buttons visible because row taps only reach updateLine in edit mode.
                    adapter.clear();
                    List<V2Line> all = new ArrayList<>();
                    for (int ii = 0; ii < lines.size(); ii++) {
                        V2Line vLine = lines.get(ii);
                        V2Line line1 = new V2Line(true, vLine.getId(), vLine.getFrom(), vLine.getTo());
                        all.add(line1);
                    }
                    adapter.addAll(all);
                } else {
                    String msg = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean connected = NetworkUtils.isNetworkAvailable(V2RegisterStepTwoFragment.this.context);
                if (connected) {
                    loadingDialog = new MessageDialog(V2RegisterStepTwoFragment.this.context, "更新路线中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(V2RegisterStepTwoFragment.this.context, "网络连接失败，请检查一下网络设置");
                }
                return connected;
            }
        }, "update_my_line", context);
    }
}
