/*
 * Shows the signed-in user's common routes, each a start and end province, and lets the user add,
 * edit and delete them through server calls. requestLines fills the list; adding (request code
 * 200) and editing (300) go through ProvinceSelectorActivity, whose result onActivityResult hands
 * to addLine or updateLine; deleting goes through confirmDeleteLine and then deleteLine. The lines
 * field holds the activity's own V2Line objects, while lineAdapter is usually refilled with fresh
 * copies whose status flag turns on the delete icon in edit mode. The view fields are looked up in
 * parseIntent, initView and initListener, and the add button is hidden once five routes exist.
 */
package cn.velmeno.driver.module.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.V2Line;
import cn.velmeno.driver.model.V2MyLine;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.dialog.DialogBuilder;
import cn.velmeno.driver.ui.dialog.DialogCallback;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2CommonLinesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header views looked up in initView; the right-hand header text doubles as the edit-mode
     * toggle.
     */
    private TextView titleView;
    private Button backButton;
    private MyListView listView;
    /**
     * Last comma-separated names and ids returned by ProvinceSelectorActivity, kept from the most
     * recent onActivityResult with non-null data.
     */
    private String selectedAddress;
    private String selectedAddressIds;

    TextView editButton, addLineButton, errorText;
    LoadingLayout loadingLayout;
    ImageView errorImage;
    private Button retryButton;
    /**
     * When true, adapter rows are built with status true, so each row shows its delete icon and a
     * row tap opens the province selector to edit that route.
     */
    boolean editMode = false;

    /**
     * Route list built from the server response; null until a successful load or add, and an empty
     * list after an empty load. The adapter may hold separate copies of these objects, so changes
     * must be applied to both.
     */
    List<V2Line> lines;
    QuickAdapter<V2Line> lineAdapter;
    /**
     * Route count from the last load; only assigned from the response data size.
     */
    int lineCount = 0;
    /**
     * Id of the route whose row was tapped in edit mode, read back when the request-300 result
     * arrives.
     */
    String editingLineId;

    /**
     * One progress dialog shared by delete, add and update requests: created in each onBefore and
     * dismissed in the matching error or response handler.
     */
    AlertDialog progressDialog;
    @Override
    protected void parseIntent(Bundle bundle) {
        // The layout is set here, so this must run before the find-view calls in initView and
        // initListener, or they would find nothing.
        setContentView(R.layout.v2_activity_common_line);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.app_header_title);
        backButton = (Button) findViewById(R.id.app_header_back);
        editButton = (TextView) findViewById(R.id.app_header_right);
        editButton.setText("编辑路线");
        titleView.setText(R.string.v2_title_common_line);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Toggles edit mode by rebuilding every adapter row from lines with the new status flag,
        // since the row look is driven by V2Line.isStatus rather than by the editMode field.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
                    // Edit mode is refused when nothing is loaded, so the exit branch below can
                    // rely on lines being non-null.
                    if (lines != null && lines.size() > 0) {
                        // The add button stays hidden while editing so the list is only changed
                        // through delete and edit.
                        addLineButton.setVisibility(View.GONE);
                        editButton.setText("退出编辑");
                        editMode = true;
                        List<V2Line> temps = new ArrayList<>();
                        for (int i = 0; i < lines.size(); i++) {
                            V2Line line = lines.get(i);
                            temps.add(new V2Line(true, line.getId(), line.getFrom(), line.getTo()));
                        }
                        lineAdapter.clear();
                        lineAdapter.addAll(temps);
                    } else {
                        ToastUtil.showToast(context, "无常用路线数据");
                    }
                } else {
                    addLineButton.setVisibility(View.VISIBLE);
                    editButton.setText("编辑路线");
                    editMode = false;
                    List<V2Line> temps = new ArrayList<>();
                    for (int i = 0; i < lines.size(); i++) {
                        V2Line line = lines.get(i);
                        temps.add(new V2Line(false, line.getId(), line.getFrom(), line.getTo()));
                    }
                    lineAdapter.clear();
                    lineAdapter.addAll(temps);
                    // Leaving edit mode brings the add button back only below the five-route cap;
                    // for example 5 routes hide it and 3 show it.
                    if (lines.size() >= 5) {
                        addLineButton.setVisibility(View.GONE);
                    } else {
                        addLineButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void initListener() {
        // The add button must be assigned here before the edit toggle can be used, because that
        // listener changes its visibility.
        listView = (MyListView) findViewById(R.id.list_my_line);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        addLineButton = (TextView) findViewById(R.id.app_footer_v2);
        addLineButton.setText("+添加新路线");
        addLineButton.setOnClickListener(this);

        retryButton = (Button) findViewById(R.id.error_retry);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorText = (TextView) findViewById(R.id.error_text);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the initial load, putting the layout back into its loading state
                // first.
                loadingLayout.showLoading();
                requestLines();
            }
        });

        // The adapter is created here, before initData, because the load response adds rows to it.
        initAdapter();
    }

    @Override
    protected void initData() {
        loadingLayout.showLoading();
        requestLines();
    }

    private void initAdapter() {
        lineAdapter = new QuickAdapter<V2Line>(context, R.layout.v2_item_line, lines) {
            @Override
            protected void convert(BaseAdapterHelper helper, V2Line item) {
                bindLine(helper, item);
            }

            // Binds one row: status true shows the delete icon and hides the arrow, and status
            // false does the opposite.
            protected void bindLine(BaseAdapterHelper helper, final V2Line line) {
                helper.setText(R.id.line_start, line.getFrom());
                helper.setText(R.id.line_end, line.getTo());
                if (line.isStatus()) {
                    helper.setVisible(R.id.line_delete, true);
                    helper.setVisible(R.id.arrow_right, false);
                } else {
                    helper.setVisible(R.id.line_delete, false);
                    helper.setVisible(R.id.arrow_right, true);
                }
                // Position 4 is the fifth row, the most the add button allows, so its divider is
                // hidden as the last row.
                if (helper.getPosition() == 4) {
                    helper.setVisible(R.id.line_horizontal, false);
                } else {
                    helper.setVisible(R.id.line_horizontal, true);
                }
                helper.setOnClickListener(R.id.line_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDeleteLine(line);
                    }
                });
                // Row taps do something only in edit mode: they remember the route id and open the
                // province selector with request code 300, so the result is treated as an edit.
                helper.setOnClickListener(R.id.line, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editMode) {
                            editingLineId = line.getId();
                            Intent intent = new Intent(context, ProvinceSelectorActivity.class);
                            startActivityForResult(intent, 300);
                        }
                    }
                });
            }

        };
        listView.setAdapter(lineAdapter);
    }

    /**
     * Loads the route list. The form token and time are both the current millisecond clock, and
     * sign and token come from stored preferences, defaulting to empty strings.
     */
    final void requestLines() {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getLineListUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleLoadResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Any transport failure switches to the error view and makes the layout clickable.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            // Parses a successful reply into V2MyLine. A null parse result closes the activity. An
            // empty data list switches to the empty state. Otherwise each entry becomes a V2Line
            // with status false and the start and end province names as its from and to.
            public void handleLoadResponse(String htmlStr) {
                if (JsonUtils.isStatusOk(htmlStr)) {
                    Gson gson = new Gson();
                    V2MyLine myLine = gson.fromJson(htmlStr, V2MyLine.class);
                    if (myLine == null) {
                        ToastUtil.showToast(context, "数据异常，请稍后再试");
                        finish();
                    } else {
                        lines = new ArrayList<>();
                        List<V2MyLine.Data> data = myLine.getData();
                        lineCount = data.size();
                        // With five or more stored routes the add button is hidden right away;
                        // below that its visibility is left unchanged.
                        if (lineCount >= 5) {
                            addLineButton.setVisibility(View.GONE);
                        }
                        // Empty result: the header row is hidden and both the jump button and the
                        // empty image open the province selector with request code 200, as the
                        // footer button does. The early return leaves lines as an empty list, not
                        // null.
                        if (data.size() == 0) {
                            findViewById(R.id.header_horizontal_layout).setVisibility(View.GONE);
                            Button jump = (Button) findViewById(R.id.error_jump);
                            jump.setTextColor(Color.parseColor("#999999"));
                            jump.setText("点击添加路线");
                            ImageView emptyImage = (ImageView) findViewById(R.id.empty_image);
                            emptyImage.setImageResource(R.drawable.bg_oval_grey);
                            jump.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View control) {
                                    Intent intent = new Intent();
                                    intent = new Intent(context, ProvinceSelectorActivity.class);
                                    startActivityForResult(intent, 200);
                                }
                            });
                            emptyImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View control) {
                                    Intent intent = new Intent();
                                    intent = new Intent(context, ProvinceSelectorActivity.class);
                                    startActivityForResult(intent, 200);
                                }
                            });
                            loadingLayout.showEmpty();
                            return;
                        }
                        for (int i = 0; i < data.size(); i++) {
                            V2MyLine.Data line = data.get(i);
                            V2Line v2Line = new V2Line(false, line.getId(), line.getStart_province_name(), line.getEnd_province_name());
                            lines.add(v2Line);
                        }
                        // Rows are appended to the adapter without clearing it first, and the
                        // layout is made non-clickable once content is shown.
                        lineAdapter.addAll(lines);
                        loadingLayout.setClickable(false);
                        loadingLayout.showContent();
                    }
                } else {
                    // A non-ok status takes the server message, maps it through ErrorMessages and
                    // shows it, then switches to the error view.
                    String message = JsonUtils.getMessage(htmlStr);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean yes = NetworkUtils.isNetworkAvailable(V2CommonLinesActivity.this.context);
                if (!yes) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(V2CommonLinesActivity.this.context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.ic_no_network);
                    errorText.setText("网络连接失败，请检查一下网络设置");
                }
                return yes;
            }
        }, "personal_profile_request", context);
    }

    /**
     * Refuses to delete when exactly one route remains, so the user always keeps at least one
     * route. Otherwise it asks for confirmation and names both ends of the route.
     */
    private void confirmDeleteLine(final V2Line line) {
        if (lines != null && lines.size() == 1) {
            ToastUtil.showToast(context, "请至少保留一条路线");
            return;
        }
        new DialogBuilder(this)
                .setTitle("提示")
                .setMessage("您确定删除路线" + line.getFrom() + "<——>" + line.getTo() + "吗？")
                .setStyle(3)
                .setPositiveButton("取消", new DialogCallback() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogCallback() {

                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        deleteLine(line);
                    }
                }).show2();
    }

    /**
     * Deletes one route on the server by its id, using the same clock and preference parameters as
     * requestLines.
     */
    final void deleteLine(final V2Line line) {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("user_line_id", line.getId());
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.deleteUserLineUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleDeleteResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // On success it drops every entry in lines whose id matches the deleted route and
            // refills the adapter with copies of the rest in edit state, since delete icons only
            // appear in edit mode. For example, deleting B from A, B, C leaves lines as A, C and
            // shows two rows with delete icons.
            public void handleDeleteResponse(String htmlStr) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(htmlStr)) {
                    ToastUtil.showToast(context, "删除成功");

                    List<V2Line> removeList = new ArrayList<>();
                    List<V2Line> updateList = new ArrayList<>();
                    for (int i = 0; i < lines.size(); i++) {
                        V2Line item = lines.get(i);
                        if (item.getId().equals(line.getId())) {
                            removeList.add(item);
                        } else {
                            updateList.add(new V2Line(true, item.getId(), item.getFrom(), item.getTo()));
                        }
                    }
                    lines.removeAll(removeList);
                    lineAdapter.clear();
                    lineAdapter.addAll(updateList);
                    // Add button rule after a delete: hidden at five or more, hidden with the
                    // empty view at zero, and shown otherwise.
                    if (updateList.size() >= 5) {
                        addLineButton.setVisibility(View.GONE);
                    } else if (updateList.size() == 0) {
                        // Zero routes left: the same empty-state setup as an empty load, with the
                        // jump button and image both opening the selector with request code 200.
                        findViewById(R.id.header_horizontal_layout).setVisibility(View.GONE);
                        Button jump = (Button) findViewById(R.id.error_jump);
                        jump.setTextColor(Color.parseColor("#999999"));
                        jump.setText("点击添加路线");
                        ImageView emptyImage = (ImageView) findViewById(R.id.empty_image);
                        emptyImage.setImageResource(R.drawable.bg_oval_grey);

                        jump.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View control) {
                                Intent intent = new Intent();
                                intent = new Intent(context, ProvinceSelectorActivity.class);
                                startActivityForResult(intent, 200);
                            }
                        });
                        emptyImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View control) {
                                Intent intent = new Intent();
                                intent = new Intent(context, ProvinceSelectorActivity.class);
                                startActivityForResult(intent, 200);
                            }
                        });
                        loadingLayout.showEmpty();
                        addLineButton.setVisibility(View.GONE);
                    } else {
                        addLineButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A rejected delete only shows a toast; lines and the adapter stay unchanged.
                    ToastUtil.showToast(context, "删除失败");
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean yes = NetworkUtils.isNetworkAvailable(V2CommonLinesActivity.this.context);
                if (yes) {
                    progressDialog = new MessageDialog(V2CommonLinesActivity.this.context, "删除中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtil.showToast(V2CommonLinesActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return yes;
            }
        }, "request_my_information", context);
    }

    /**
     * Only the footer add button is handled; it opens the province selector with request code 200
     * so the result is treated as a new route.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.app_footer_v2:
                intent = new Intent(context, ProvinceSelectorActivity.class);
                startActivityForResult(intent, 200);
                break;
        }
    }

    // Request code 200 adds a new line, 300 edits the line in editingLineId
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both extras are read whenever data is present, even when the result code is not
        // RESULT_OK, so the selected-address fields may be overwritten by a cancelled selection.
        if (data != null) {
            selectedAddress = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS");
            selectedAddressIds = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS_ID");
            if (requestCode == 200 && resultCode == RESULT_OK) {
                // The selector returns comma-separated ids and names, with the start first and the
                // end second; for example ids "11,31" give start 11 and end 31. Fewer than two ids
                // is rejected, and names is indexed in the same way.
                String[] ids = selectedAddressIds.split(",");
                String[] names = selectedAddress.split(",");
                if (ids.length < 2) {
                    ToastUtil.showToast(context, "出现异常，请稍后再试！");
                    return;
                }
                addLine(ids, names);
            }
            if (requestCode == 300 && resultCode == RESULT_OK) {
                String[] ids = selectedAddressIds.split(",");
                String[] names = selectedAddress.split(",");
                if (ids.length < 2) {
                    ToastUtil.showToast(context, "出现异常，请稍后再试！");
                    return;
                }
                // An edit result with no remembered route id is rejected, because updateLine needs
                // it as line_id.
                if (TextUtils.isEmpty(editingLineId)) {
                    ToastUtil.showToast(context, "出现异常，请稍后再试！");
                    return;
                }
                updateLine(ids, names, editingLineId);
            }
        }
    }

    /**
     * Creates a route on the server from the start and end province ids and, on success, appends
     * it locally using the id the server returns.
     */
    private void addLine(final String[] ids, final String[] names) {
        Map<String, String> params = new HashMap<>();
        params.put("start_province", ids[0]);
        params.put("end_province", ids[1]);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.addUserLineUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleAddResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleAddResponse(String htmlStr) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(htmlStr)) {
                    ToastUtil.showToast(context, "保存路线成功");
                    V2Line info;
                    // The new row's status follows editMode so that it looks like the rows around
                    // it.
                    if (!editMode) {
                        info = new V2Line(false, JsonUtils.getData(htmlStr), names[0], names[1]);
                    } else {
                        info = new V2Line(true, JsonUtils.getData(htmlStr), names[0], names[1]);
                    }
                    // lines may still be null if no load has succeeded, so it is created here
                    // before appending.
                    if (lines == null) {
                        lines = new ArrayList<>();
                    }
                    // The same object goes into both lines and the adapter. Reaching five routes
                    // hides the add button; for example, adding to 4 routes gives 5 and hides it.
                    // Any non-zero count below five also leaves the empty state by showing
                    // content.
                    lines.add(info);
                    lineAdapter.add(info);
                    if (lines.size() >= 5) {
                        addLineButton.setVisibility(View.GONE);
                    } else if (lines.size() > 0) {
                        addLineButton.setVisibility(View.VISIBLE);
                        loadingLayout.showContent();
                    } else {
                        addLineButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A rejected save shows the mapped server message and leaves the list
                    // unchanged.
                    String message = JsonUtils.getMessage(htmlStr);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean yes = NetworkUtils.isNetworkAvailable(V2CommonLinesActivity.this.context);
                if (yes) {
                    progressDialog = new MessageDialog(V2CommonLinesActivity.this.context, "保存路线中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtil.showToast(V2CommonLinesActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return yes;
            }
        }, "post_my_information", context);
    }

    /**
     * Replaces the provinces of an existing route. line_id is the remembered editingLineId, while
     * the start and end come from the new selection.
     */
    private void updateLine(final String[] ids, final String[] names, final String lineId) {
        Map<String, String> params = new HashMap<>();
        params.put("start_province", ids[0]);
        params.put("end_province", ids[1]);
        params.put("line_id", lineId);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.editUserLineUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleUpdateResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            // On success, every entry matching the edited id is removed and a new V2Line is
            // appended, so the edited route moves to the end of the list.
            public void handleUpdateResponse(String htmlStr) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(htmlStr)) {
                    ToastUtil.showToast(context, "更新路线成功");

                    List<V2Line> removeList = new ArrayList<>();
                    V2Line oldLine = null;
                    for (int i = 0; i < lines.size(); i++) {
                        V2Line item = lines.get(i);
                        // lineId here is still the method parameter, the id being edited; the
                        // local declared just below shadows it only from that point on.
                        if (item.getId().equals(lineId)) {
                            removeList.add(item);
                            oldLine = item;
                        }
                    }
                    lines.removeAll(removeList);
                    // The replacement entry takes the id from the response data, which may differ
                    // from the id that was edited.
                    String lineId = JsonUtils.getData(htmlStr);
                    V2Line newLine;
                    if (!editMode) {
                        newLine = new V2Line(false, lineId, names[0], names[1]);
                    } else {
                        newLine = new V2Line(true, lineId, names[0], names[1]);
                    }
                    lines.add(newLine);

                    // The adapter is then cleared and refilled from lines with status true in
                    // every row, because an edit can only be started from a row tapped in edit
                    // mode.
                    lineAdapter.remove(oldLine);
                    lineAdapter.clear();
                    List<V2Line> temps = new ArrayList<>();
                    for (int i = 0; i < lines.size(); i++) {
                        V2Line line = lines.get(i);
                        temps.add(new V2Line(true, line.getId(), line.getFrom(), line.getTo()));
                    }
                    lineAdapter.addAll(temps);

                } else {
                    // A rejected update shows the mapped server message and leaves both lists as
                    // they were.
                    String message = JsonUtils.getMessage(htmlStr);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean yes = NetworkUtils.isNetworkAvailable(V2CommonLinesActivity.this.context);
                if (yes) {
                    progressDialog = new MessageDialog(V2CommonLinesActivity.this.context, "更新路线中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtil.showToast(V2CommonLinesActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return yes;
            }
        }, "update_my_line", context);
    }

}
