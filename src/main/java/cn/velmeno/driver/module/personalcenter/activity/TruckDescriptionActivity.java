package cn.velmeno.driver.module.personalcenter.activity;

import android.app.Activity;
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
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.db.entity.TruckDescription;
import cn.velmeno.driver.model.TruckDescription.Data;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen where the driver picks truck description tags and an optional remark, and returns them to
 * the caller through setResult.
 */
public class TruckDescriptionActivity extends BaseActivity implements
        View.OnClickListener {

    MyGridView gridView;
    TextView countText;
    EditText descEdit;
    Button submitButton;
    LoadingLayout loadingLayout;
    String[] descriptions;
    String[] selectedCodes;
    Set<TruckDescription> selectedDescs = new HashSet<>();
    Set<Data.Item> selectedItems = new HashSet<>();
    List<Data.Item> items;
    QuickAdapter<TruckDescription> descAdapter;
    QuickAdapter<Data.Item> itemAdapter;
    ScrollView scrollView;
    private String remark;
    private TextView titleText;
    private Button backButton;
    private TextView rightLabel;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // The layout must be set here, because every findViewById call in initView and
        // initListener depends on it.
        setContentView(R.layout.activity_truck_description);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.top_title_text);
        backButton = (Button) findViewById(R.id.top_back_button);
        rightLabel = (TextView) findViewById(R.id.top_right_label);
        rightLabel.setVisibility(View.GONE);
        titleText.setText("车辆描述");
        // Back closes the screen without setting a result.
        backButton.setOnClickListener(new TruckDescriptionActivity$7(this));
    }

    @Override
    protected void initListener() {
        // initData reads descEdit and loadingLayout, so these lookups must have run before it.
        gridView = (MyGridView) findViewById(R.id.truck_description_grid_view);
        countText = (TextView) findViewById(R.id.truck_description_count);
        descEdit = (EditText) findViewById(R.id.truck_desc_edit);
        submitButton = (Button) findViewById(R.id.truck_description_submit);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        scrollView = (ScrollView) findViewById(R.id.truck_description_scroll_view);
        // Submit starts disabled. Only a tap on a grid item that leaves a non-empty selection
        // turns it on.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(this);
        // A tap on the loading layout retries the load. The request callback decides whether the
        // layout is clickable.
        loadingLayout.setOnClickListener(new TruckDescriptionActivity$1(this));

        bindListeners();
    }

    private void bindListeners() {
        descEdit.setOnTouchListener(new TruckDescriptionActivity$2(this));

        descEdit.addTextChangedListener(new TruckDescriptionActivity$3(this));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The codes may be null. Both adapters check for null and for an empty array before
        // preselecting.
        selectedCodes = intent.getStringArrayExtra("code");
        remark = intent.getStringExtra("remark");

        if (!TextUtils.isEmpty(remark)) {
            descEdit.setText(remark);
        }

        loadingLayout.showLoading();
        loadDescriptions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.truck_description_submit:
                submitResult();
                break;
        }
    }


    /**
     * Called from initData and from the retry tap. All UI setup happens in the callback.
     */
    final void loadDescriptions() {
        HttpClient.get(ApiUrls.getCartDescListUrl, new TruckDescriptionActivity$4(this), context2);
    }

    /**
     * Builds the result from whichever set is non-empty. selectedDescs takes priority over
     * selectedItems. If both are empty, both strings are "".
     */
    private void submitResult() {
        String desc = descEdit.getText().toString().trim();
        String description = "";
        String showDescription = "";

        if (selectedDescs != null && selectedDescs.size() > 0) {
            List<TruckDescription> list = new ArrayList<>(selectedDescs);
            // Sorted by id so the uploaded codes come out in ascending order.
            Collections.sort(list, new TruckDescriptionActivity$5(this));

            for (int i = 0; i < list.size(); i++) {
                // Local ids are 0-based and are uploaded 1-based. For example, ids 0 and 2 give
                // "1,3".
                description += (list.get(i).getId() + 1);
                showDescription += list.get(i).getDescription();
                if (i != list.size() - 1) {
                    description += ",";
                    showDescription += "   ";
                }
            }
        } else {
            List<Data.Item> list = new ArrayList<>(selectedItems);
            Collections.sort(list, new TruckDescriptionActivity$6(this));
            for (int i = 0; i < list.size(); i++) {
                // Server item ids are uploaded as given. For example, ids 2 and 5 with descs A and
                // B give "2,5" and "A   B".
                description += list.get(i).id;
                showDescription += list.get(i).desc;
                if (i != list.size() - 1) {
                    description += ",";
                    showDescription += "   ";
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("truck_upload_description", description);
        intent.putExtra("truck_show_description", showDescription);
        // The remark is trimmed, and it is only put into the result when it is not blank.
        if (!TextUtils.isEmpty(desc)) {
            intent.putExtra("truck_remark", desc);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a finger-down outside the focused view, the soft keyboard is hidden. The touch is
        // then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtils.isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
