/*
 * Lets a driver pick descriptions of a truck from a grid and type a free-text remark, then returns
 * the choices to the calling activity as a result. On start it reads previously chosen codes and a
 * remark from the launching intent, shows a loading view and fetches the choice list over HTTP.
 * DescriptionsCallback then fills the grid from the server's items or, when none arrive, from a
 * local string array. There is one selection set per source: the adapters mark preselected codes
 * into it on first bind, and the click listeners toggle entries and enable the submit button.
 * Submitting sorts the chosen set by id and joins ids and labels into the result extras.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.db.entity.TruckDescription;
import cn.velmeno.driver.model.TruckDescription.Data;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.ArrayUtils;
import cn.velmeno.driver.util.KeyboardUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TruckDescriptionActivity extends BaseActivity implements
        View.OnClickListener {

    MyGridView gridView;
    TextView countText;
    EditText descEdit;
    Button submitButton;
    LoadingLayout loadingLayout;
    /**
     * Labels read from the local string array; filled only on the fallback path, where each
     * label's index becomes its id.
     */
    String[] descriptions;
    /**
     * Codes passed in under the "code" extra; the adapters compare each entry's id against these
     * to pre-check it. May be null when the caller sent none.
     */
    String[] selectedCodes;
    /**
     * Selection while the grid shows local labels; submitResult prefers this set whenever it is
     * non-empty.
     */
    Set<TruckDescription> selectedDescs = new HashSet<>();
    /**
     * Selection while the grid shows server items; submitResult uses it only when selectedDescs is
     * empty.
     */
    Set<Data.Item> selectedItems = new HashSet<>();
    /**
     * Items parsed from the server reply; while null, handleResponse shows the local fallback
     * instead.
     */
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
        setContentView(R.layout.activity_truck_description);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.top_title_text);
        backButton = (Button) findViewById(R.id.top_back_button);
        rightLabel = (TextView) findViewById(R.id.top_right_label);
        rightLabel.setVisibility(View.GONE);
        titleText.setText("车辆描述");
        backButton.setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void initListener() {
        gridView = (MyGridView) findViewById(R.id.truck_description_grid_view);
        countText = (TextView) findViewById(R.id.truck_description_count);
        descEdit = (EditText) findViewById(R.id.truck_desc_edit);
        submitButton = (Button) findViewById(R.id.truck_description_submit);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        scrollView = (ScrollView) findViewById(R.id.truck_description_scroll_view);
        // Starts disabled; only the grid click listeners enable it, once their selection set is
        // non-empty.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(this);
        // Tapping the loading layout retries the fetch, but only while it is clickable. The
        // callback makes it clickable after an error or missing network, and unclickable during a
        // request and after success.
        loadingLayout.setOnClickListener(new LoadingLayoutRetryListener(this));

        bindListeners();
    }

    private void bindListeners() {
        descEdit.setOnTouchListener(new RemarkTouchListener(this));

        descEdit.addTextChangedListener(new RemarkCountWatcher(this));
    }

    /**
     * Reads descEdit and loadingLayout, which initListener looks up, so it must run after
     * initListener.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        selectedCodes = intent.getStringArrayExtra("code");
        remark = intent.getStringExtra("remark");

        // setText fires RemarkCountWatcher, so a prefilled remark also updates the counter.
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
     * Issues the GET; DescriptionsCallback.onBefore reports whether the network is available, and
     * the reply or error handlers bring the content view back.
     */
    final void loadDescriptions() {
        HttpClient.get(ApiUrls.getCartDescListUrl, new DescriptionsCallback(this), context2);
    }

    private void submitResult() {
        String desc = descEdit.getText().toString().trim();
        String description = "";
        String showDescription = "";

        // Local labels win whenever any is selected. Otherwise the server set is used, and an
        // empty set yields two empty strings.
        if (selectedDescs != null && selectedDescs.size() > 0) {
            List<TruckDescription> list = new ArrayList<>(selectedDescs);
            Collections.sort(list, new LocalDescriptionComparator(this));

            for (int i = 0; i < list.size(); i++) {
                // Local ids are zero-based array indexes but are uploaded one-based: choosing the
                // first and third labels gives "1,3", while showDescription joins their labels
                // with three spaces.
                description += (list.get(i).getId() + 1);
                showDescription += list.get(i).getDescription();
                if (i != list.size() - 1) {
                    description += ",";
                    showDescription += "   ";
                }
            }
        } else {
            List<Data.Item> list = new ArrayList<>(selectedItems);
            // Items are sorted by numeric id, so ids 10 and 9 come out as "9,10" rather than in
            // set order.
            Collections.sort(list, new ServerItemComparator(this));
            for (int i = 0; i < list.size(); i++) {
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
        // The remark is trimmed and added only when non-empty, so a blank field leaves the
        // truck_remark extra absent.
        if (!TextUtils.isEmpty(desc)) {
            intent.putExtra("truck_remark", desc);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a press, a touch outside the focused view (as judged by KeyboardUtils.isTouchOutside)
        // hides the soft keyboard before normal dispatch.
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
        // Reached for non-press events the window does not consume, letting the activity's own
        // onTouchEvent handle them.
        return onTouchEvent(ev);
    }

    /**
     * Retry handler behind the loading layout; shows the spinner again and reissues the same
     * request.
     */
    static class LoadingLayoutRetryListener implements View.OnClickListener {
        final TruckDescriptionActivity activity;

        LoadingLayoutRetryListener(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.loadingLayout.showLoading();
            this.activity.loadDescriptions();
        }
    }

    static class RemarkTouchListener implements View.OnTouchListener {
        final TruckDescriptionActivity activity;

        RemarkTouchListener(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Touching the remark field scrolls the page to the bottom unless it is already there.
            // The bottom offset is child height minus viewport height: a 1500-pixel child in a
            // 1000-pixel ScrollView is at the bottom when getScrollY() is 500.
            View v = this.activity.scrollView.getChildAt(0);
            if (this.activity.scrollView.getScrollY() != (v.getHeight() - this.activity.scrollView.getHeight())) {
                this.activity.scrollView.fullScroll(View.FOCUS_DOWN);
            }
            // Returning false leaves the event to the EditText so it still gains focus and places
            // the cursor.
            return false;
        }
    }

    static class RemarkCountWatcher implements TextWatcher {
        final TruckDescriptionActivity activity;

        RemarkCountWatcher(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts characters of the whole text, read from the field rather than from s.
            int length = this.activity.descEdit.getText().toString().length();
            // Above 120 characters only a toast appears and the counter keeps its last value;
            // otherwise 45 characters shows "45/120".
            if (length > 120) {
                ToastUtil.showToast(this.activity.context2, "描述不能超过120字！");
            } else {
                this.activity.countText.setText(length + "/120");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    static class DescriptionsCallback extends ResultCallback {
        final TruckDescriptionActivity activity;

        DescriptionsCallback(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Object response) {
			// The reply is cast to String, so HttpClient must deliver the body as text here.
			handleResponse((String) response);
        }

        @Override
        public void onError(Request request, Exception e) {
            // After a failed request the content view returns and the layout becomes clickable
            // again, so a tap can retry.
            ToastUtil.showToast(activity.context2, "系统繁忙，请稍后再试");
            activity.loadingLayout.showContent();
            activity.loadingLayout.setClickable(true);
        }

        @Override
        public boolean onBefore(Request request, Context context2) {
            // The result decides whether the request goes ahead; with no network the layout stays
            // clickable so the user can retry later.
            boolean flag = NetworkUtils.isNetworkAvailable(activity.context2);
            if (flag) {
                activity.loadingLayout.setClickable(false);
            } else {
                activity.loadingLayout.setClickable(true);
                ToastUtil.showToast(activity.context2, "网络连接失败，请检查一下网络设置");
            }
            return flag;
        }


        public void handleResponse(String response) {
            if (response == null || "".equals(response)) {
                ToastUtil.showToast(activity.context2, "无数据");
            } else {
                Gson gson = new Gson();
                // Any parse failure, including a null data block making description.data.status
                // throw, is caught and only toasted; items then keeps its earlier value.
                try {
                    cn.velmeno.driver.model.TruckDescription description = gson.fromJson(response, cn.velmeno.driver.model.TruckDescription.class);
                    // A false status only toasts, and a true status with a null list sets items to
                    // null; either way a still-null items leads to the local labels below.
                    if (description.data.status) {
                        activity.items = description.data.data;
                    } else {
                        ToastUtil.showToast(activity.context2, "无数据");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(activity.context2, "无数据");
                }
            }

            // Local fallback: each string in the array becomes a TruckDescription whose id is its
            // index, so the third string gets id 2.
            if (activity.items == null) {
                Resources res = activity.getResources();
                activity.descriptions = res.getStringArray(R.array.truck_description);

                // Each map holds one entry keyed by the index as text, which the next loop parses
                // back, so order and ids match the array.
                List<Map<String, String>> details = new ArrayList<>();
                for (int i = 0; i < activity.descriptions.length; i++) {
                    Map<String, String> data = new HashMap<>();
                    data.put(i + "", activity.descriptions[i]);
                    details.add(data);
                }

                List<cn.velmeno.driver.db.entity.TruckDescription> list = new ArrayList<>();
                for (int i = 0; i < details.size(); i++) {
                    for (Map.Entry<String, String> entry : details.get(i).entrySet()) {
                        cn.velmeno.driver.db.entity.TruckDescription desc = new cn.velmeno.driver.db.entity.TruckDescription();
                        desc.setId(Integer.parseInt(entry.getKey()));
                        desc.setDescription(entry.getValue());
                        list.add(desc);
                    }
                }

                activity.descAdapter = new LocalDescriptionAdapter(this, activity.context2, R.layout.item_grid_radio, list);
                activity.gridView.setAdapter(activity.descAdapter);
            } else {
                activity.itemAdapter = new ServerItemAdapter(this, activity.context2, R.layout.item_grid_radio, activity.items);
                activity.gridView.setAdapter(activity.itemAdapter);
            }

            // Success path: the layout stops acting as a retry button and reveals the grid.
            activity.loadingLayout.setClickable(false);
            activity.loadingLayout.showContent();
        }
    }

    /**
     * Binds local labels into radio-style grid cells and seeds selectedDescs from the caller's
     * codes.
     */
    static class LocalDescriptionAdapter extends QuickAdapter {
        final DescriptionsCallback outer;
        /**
         * Set.add returns true only the first time an id is seen, so each preselected code is
         * checked and added to selectedDescs on its first bind only. Later rebinds while scrolling
         * do not re-add a label the user has since cleared.
         */
        private final Set<String> preselectedIds = new HashSet<>();

        LocalDescriptionAdapter(DescriptionsCallback outer, Context context, int layoutResId,
                                List data) {
            super(context, layoutResId, data);
            this.outer = outer;
        }

        @Override
        protected void convert(BaseAdapterHelper helper, Object item) {
            bindDescription(helper, (TruckDescription) item);
        }

        protected void bindDescription(BaseAdapterHelper helper, final TruckDescription description) {
            helper.setText(R.id.item_grid_radio_button, description.getDescription());
            // Local ids are matched through ArrayUtils.containsMinusOne, while server ids use
            // ArrayUtils.contains.
            if (outer.activity.selectedCodes != null && outer.activity.selectedCodes.length > 0 && ArrayUtils.containsMinusOne(description.getId()
                                                                                                                                        + "", outer.activity.selectedCodes) && preselectedIds.add(description.getId() + "")) {
                helper.setChecked(R.id.item_grid_radio_button, true);
                outer.activity.selectedDescs.add(description);
            }

            // A fresh listener is attached on every bind, so a recycled cell toggles the label it
            // now shows.
            helper.setOnClickListener(R.id.item_grid_radio_button, new LocalDescriptionClickListener(this, description));
        }
    }

    /**
     * Toggles one local label in selectedDescs, then enables submit exactly when the set is
     * non-empty.
     */
    static class LocalDescriptionClickListener implements View.OnClickListener {
        final LocalDescriptionAdapter outer;

        final TruckDescription description;

        LocalDescriptionClickListener(LocalDescriptionAdapter outer, TruckDescription description) {
            this.outer = outer;
            this.description = description;
        }

        @Override
        public void onClick(View v) {
            if (this.outer.outer.activity.selectedDescs.contains(this.description)) {
                this.outer.outer.activity.selectedDescs.remove(this.description);
            } else {
                this.outer.outer.activity.selectedDescs.add(this.description);
            }

            if (this.outer.outer.activity.selectedDescs != null && this.outer.outer.activity.selectedDescs.size() > 0) {
                this.outer.outer.activity.submitButton.setEnabled(true);
            } else {
                this.outer.outer.activity.submitButton.setEnabled(false);
            }
        }
    }

    /**
     * Works like LocalDescriptionAdapter but for server items, seeding selectedItems instead.
     */
    static class ServerItemAdapter extends QuickAdapter {
        final DescriptionsCallback outer;
        /**
         * First-bind guard, as in LocalDescriptionAdapter.
         */
        private final Set<String> preselectedIds = new HashSet<>();

        ServerItemAdapter(DescriptionsCallback outer, Context context, int layoutResId,
                          List data) {
            super(context, layoutResId, data);
            this.outer = outer;
        }

        @Override
        protected void convert(BaseAdapterHelper helper, Object item) {
            bindItem(helper, (Data.Item) item);
        }

        protected void bindItem(BaseAdapterHelper helper, final Data.Item item) {
            helper.setText(R.id.item_grid_radio_button, item.desc);
            if (outer.activity.selectedCodes != null && outer.activity.selectedCodes.length > 0 && ArrayUtils.contains(item.id
                                                                                                                               + "", outer.activity.selectedCodes) && preselectedIds.add(item.id + "")) {
                helper.setChecked(R.id.item_grid_radio_button, true);
                outer.activity.selectedItems.add(item);
            }

            helper.setOnClickListener(R.id.item_grid_radio_button, new ServerItemClickListener(this, item));
        }
    }

    /**
     * Toggles one server item in selectedItems, relying on Data.Item's equals and hashCode for
     * membership; submit is enabled only while the set holds at least one item.
     */
    static class ServerItemClickListener implements View.OnClickListener {
        final ServerItemAdapter outer;

        final Data.Item item;

        ServerItemClickListener(ServerItemAdapter outer, Data.Item item) {
            this.outer = outer;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (this.outer.outer.activity.selectedItems.contains(this.item)) {
                this.outer.outer.activity.selectedItems.remove(this.item);
            } else {
                this.outer.outer.activity.selectedItems.add(this.item);
            }

            if (this.outer.outer.activity.selectedItems != null && this.outer.outer.activity.selectedItems.size() > 0) {
                this.outer.outer.activity.submitButton.setEnabled(true);
            } else {
                this.outer.outer.activity.submitButton.setEnabled(false);
            }
        }
    }

    /**
     * Orders local labels by ascending integer id, so submitResult emits ids in grid order.
     */
    static class LocalDescriptionComparator implements Comparator {
        final TruckDescriptionActivity activity;

        LocalDescriptionComparator(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareById((TruckDescription) lhs, (TruckDescription) rhs);
        }

        public int compareById(TruckDescription a, TruckDescription b) {
            // The id is turned into text and parsed back, so it must print as a decimal integer or
            // parseInt throws NumberFormatException.
            return Integer.valueOf(Integer.parseInt(a.getId() + "")).compareTo
                    (Integer.valueOf(Integer.parseInt(b.getId() + "")));
        }
    }

    /**
     * Orders server items by ascending numeric id.
     */
    static class ServerItemComparator implements Comparator {
        final TruckDescriptionActivity activity;

        ServerItemComparator(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareById((Data.Item) lhs, (Data.Item) rhs);
        }

        public int compareById(Data.Item a, Data.Item b) {
            // a.id must print as a decimal integer, or Integer.parseInt throws
            // NumberFormatException and submitResult fails.
            return Integer.valueOf(Integer.parseInt(a.id + "")).compareTo
                    (Integer.valueOf(Integer.parseInt(b.id + "")));
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final TruckDescriptionActivity activity;

        BackClickListener(TruckDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Finishes without setResult, so the caller gets no data and, by Android default,
            // RESULT_CANCELED.
            this.activity.finish();
        }
    }
}
