/*
 * A screen for choosing truck descriptions from a grid loaded from the server and adding an
 * optional remark; the choice is returned to the caller through setResult. initData reads the
 * preselected codes and any earlier remark from the intent, shows the loading layout and starts
 * the request. Chosen entries are kept in one of two sets, and confirmSelection uses the entity
 * set when it has entries and the server-item set otherwise. A tap outside the focused input hides
 * the soft keyboard.
 */
package cn.velmeno.driver.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.util.KeyboardUtils;
import cn.velmeno.driver.model.TruckDescription;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TruckDescriptionActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button confirmButton;
    private TextView rightText;

    MyGridView gridView;
    TextView remarkHint;
    EditText remarkInput;
    Button submitButton;
    LoadingLayout loadingLayout;
    ScrollView scrollView;
    String[] uploadCodes;
    String[] codes;

    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_truck_description);
    }

    @Override
    protected void initViews() {
        gridView = (MyGridView) findViewById(R.id.truck_description_grid);
        remarkHint = (TextView) findViewById(R.id.truck_desc_remark_hint);
        remarkInput = (EditText) findViewById(R.id.truck_desc_remark_input);
        submitButton = (Button) findViewById(R.id.confirm_truck_desc_selection);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        scrollView = (ScrollView) findViewById(R.id.activity_select_truck_desc);
        // Submit starts disabled, so an early tap cannot return an empty choice.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        // Tapping the loading layout, e.g. after a failed load, runs the request again.
        loadingLayout.setOnClickListener(new TruckDescRetryListener(this));
        setupRemarkListeners();
    }

    private void setupRemarkListeners() {
        remarkInput.setOnTouchListener(new RemarkTouchListener(this));
        remarkInput.addTextChangedListener(new RemarkTextWatcher(this));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Null when the caller passed no "code" extra.
        codes = intent.getStringArrayExtra("code");
        remark = intent.getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            remarkInput.setText(remark);
        }
        loadingLayout.showLoading();
        loadDescriptions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_truck_desc_selection:
                confirmSelection();
                break;
        }
    }

    /******
     * 获取车辆描述数据
     */
    final void loadDescriptions() {
        // GET to a fixed address; the response is handled by CartDescCallback.
        HttpClient.get("http://api.haulage.example/sysConfLoader/getCartDescList",
                new CartDescCallback(this), context);
    }

    private String remark;

    /**
     * Selected entries of the local entity type, preferred by confirmSelection whenever it has
     * entries.
     */
    Set<cn.velmeno.driver.db.entity.TruckDescription> selectedCarts = new HashSet<>();
    /**
     * Selected entries from the server response, used only when selectedCarts is empty.
     */
    Set<TruckDescription.Data.Item> selectedItems = new HashSet<>();

    private void confirmSelection() {
        String truckRemark = remarkInput.getText().toString().trim();
        String uploadStr = "";
        String showStr = "";
        if (selectedCarts != null && selectedCarts.size() > 0) {
            List<cn.velmeno.driver.db.entity.TruckDescription> list = new ArrayList<>(selectedCarts);
            // The HashSet has no fixed order, so sorting keeps the returned ids and labels in a
            // stable order.
            Collections.sort(list, new CartDescComparator(this));
            for (int i = 0; i < list.size(); i++) {
                uploadStr += list.get(i).getId() + 1;
                showStr += list.get(i).getDescription();
                if (i != list.size() - 1) {
                    uploadStr += ",";
                    showStr += "   ";
                }
            }
        } else {
            // With both sets empty this loop does nothing and both result strings stay "".
            List<TruckDescription.Data.Item> list = new ArrayList<>(selectedItems);
            Collections.sort(list, new ItemComparator(this));
            for (int i = 0; i < list.size(); i++) {
                // E.g. items with ids 3 and 7 give "3,7" for upload and their labels joined by
                // three spaces for display.
                uploadStr += list.get(i).id;
                showStr += list.get(i).desc;
                if (i != list.size() - 1) {
                    uploadStr += ",";
                    showStr += "   ";
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("truck_upload_description", uploadStr);
        intent.putExtra("truck_show_description", showStr);
        // The remark extra is only added when non-blank, so the caller must handle it being
        // absent.
        if (!TextUtils.isEmpty(truckRemark)) {
            intent.putExtra("truck_remark", truckRemark);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    QuickAdapter<cn.velmeno.driver.db.entity.TruckDescription> cartAdapter;
    QuickAdapter<TruckDescription.Data.Item> itemAdapter;
    List<TruckDescription.Data.Item> items;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when the touch falls outside the focused view, then
        // normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtils.isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events go straight to the window and, if nothing there consumes them, to
        // onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_toolbar_string);
        confirmButton = (Button) findViewById(R.id.btn_toolbar_right);
        rightText = (TextView) findViewById(R.id.tv_toolbar_text);
        rightText.setVisibility(View.GONE);
        titleView.setText("车辆描述");
        confirmButton.setOnClickListener(new TruckDescBackListener(this));
    }
}
