/*
 * Lets the driver edit up to five frequently driven routes, each a start and an end city, and
 * sends them to the server. Row k has its start and end TextViews at indices 2k and 2k+1 of
 * routeTextViews; the text holds the place name and the tag holds its code, and a non-empty start
 * tag is what marks a row as filled. Clicking a row opens ProvinceSelectorActivity with that row's
 * request code, and onActivityResult writes the chosen pair back into the row. initData preloads
 * rows from the intent, and saveLines turns the filled rows into a route string for the update
 * request.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑常跑路线
 */
public class CommonLinesBetaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two entries per route row, even index for the start and odd index for the end; for example,
     * row 2 uses indices 4 and 5.
     */
    private TextView[] routeTextViews = new TextView[10];
    private LinearLayout[] routeLayouts = new LinearLayout[5];
    /**
     * Delete icons exist only for rows 0 to 3; the fifth row has none.
     */
    private ImageView[] routeIcons = new ImageView[4];

    private int[] routeLayoutIds = {
            R.id.route1, R.id.route2, R.id.route3, R.id.route4, R.id.route5
    };
    private int[] routeTextViewIds = {
            R.id.start1,
            R.id.end1,
            R.id.start2,
            R.id.end2,
            R.id.start3,
            R.id.end3,
            R.id.start4,
            R.id.end4,
            R.id.start5,
            R.id.end5
    };

    private TextView titleView;
    private Button backButton;
    private TextView hintView;

    private Button submitButton;

    /**
     * Index k is the request code for row k, so onActivityResult can tell which row a selection
     * belongs to.
     */
    private static final int[] requestCodes = {10001, 10002, 10003, 10004, 10005};

    boolean isEditMode;
    private List<CommonLine> editLines;
    AlertDialog dialog;
    private String selectedAddress, selectedAddressId;

    @Override
    public void onClick(View view) {
        // After saveLines the method keeps going, but the submit button's id matches no route
        // layout id, so no selector is opened.
        switch (view.getId()) {
            case R.id.submit_button:
                saveLines();
                break;
        }
        Intent intent = new Intent(this, ProvinceSelectorActivity.class);
        // Row 0 can always be picked; each later row k opens the selector only when row k-1's
        // start tag, at index 2(k-1), is non-empty. Otherwise it shows a toast asking to complete
        // the previous route.
        if (routeLayoutIds[0] == view.getId()) {
            startActivityForResult(intent, requestCodes[0]);
        } else if (routeLayoutIds[1] == view.getId()) {
            if (routeTextViews[0].getTag() != null && !"".equals(routeTextViews[0].getTag().toString())) {
                startActivityForResult(intent, requestCodes[1]);
            } else {
                ToastUtil.showToast(this, "请完善上条路线信息");
            }
        } else if (routeLayoutIds[2] == view.getId()) {
            if (routeTextViews[2].getTag() != null && !"".equals(routeTextViews[2].getTag().toString())) {
                startActivityForResult(intent, requestCodes[2]);
            } else {
                ToastUtil.showToast(this, "请完善上条路线信息");
            }
        } else if (routeLayoutIds[3] == view.getId()) {
            if (routeTextViews[4].getTag() != null && !"".equals(routeTextViews[4].getTag().toString())) {
                startActivityForResult(intent, requestCodes[3]);
            } else {
                ToastUtil.showToast(this, "请完善上条路线信息");
            }
        } else if (routeLayoutIds[4] == view.getId()) {
            if (routeTextViews[6].getTag() != null && !"".equals(routeTextViews[6].getTag().toString())) {
                startActivityForResult(intent, requestCodes[4]);
            } else {
                ToastUtil.showToast(this, "请完善上条路线信息");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as leaving the selector without choosing, only shows a toast and
        // leaves every row unchanged.
        if (data == null) {
            ToastUtil.showToast(context, "未选择任何城市！");
            return;
        } else {
            // Both extras are expected to be comma-separated pairs. For example, address "A,B"
            // with ids "11,22" gives start A with tag 11 and end B with tag 22; with no comma,
            // split(",")[1] throws ArrayIndexOutOfBoundsException.
            selectedAddress = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS");
            selectedAddressId = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS_ID");
        }
        // Besides filling its own row, each of the first four branches darkens the next row's text
        // so it looks selectable and switches this row's icon to the delete image at full opacity.
        if (requestCodes[0] == requestCode) {
            routeTextViews[0].setText(selectedAddress.split(",")[0]);
            routeTextViews[0].setTag(selectedAddressId.split(",")[0]);
            routeTextViews[1].setText(selectedAddress.split(",")[1]);
            routeTextViews[1].setTag(selectedAddressId.split(",")[1]);
            routeTextViews[2].setTextColor(Color.parseColor("#333333"));
            routeTextViews[3].setTextColor(Color.parseColor("#333333"));
            routeIcons[0].setImageResource(R.drawable.delete_line);
            routeIcons[0].setAlpha(1f);
        }
        if (requestCodes[1] == requestCode) {
            routeTextViews[2].setText(selectedAddress.split(",")[0]);
            routeTextViews[2].setTag(selectedAddressId.split(",")[0]);
            routeTextViews[3].setText(selectedAddress.split(",")[1]);
            routeTextViews[3].setTag(selectedAddressId.split(",")[1]);
            routeTextViews[4].setTextColor(Color.parseColor("#333333"));
            routeTextViews[5].setTextColor(Color.parseColor("#333333"));
            routeIcons[1].setImageResource(R.drawable.delete_line);
            routeIcons[1].setAlpha(1f);
        }
        if (requestCodes[2] == requestCode) {
            routeTextViews[4].setText(selectedAddress.split(",")[0]);
            routeTextViews[4].setTag(selectedAddressId.split(",")[0]);
            routeTextViews[5].setText(selectedAddress.split(",")[1]);
            routeTextViews[5].setTag(selectedAddressId.split(",")[1]);
            routeTextViews[6].setTextColor(Color.parseColor("#333333"));
            routeTextViews[7].setTextColor(Color.parseColor("#333333"));
            routeIcons[2].setImageResource(R.drawable.delete_line);
            routeIcons[2].setAlpha(1f);
        }
        if (requestCodes[3] == requestCode) {
            routeTextViews[6].setText(selectedAddress.split(",")[0]);
            routeTextViews[6].setTag(selectedAddressId.split(",")[0]);
            routeTextViews[7].setText(selectedAddress.split(",")[1]);
            routeTextViews[7].setTag(selectedAddressId.split(",")[1]);
            routeTextViews[8].setTextColor(Color.parseColor("#333333"));
            routeTextViews[9].setTextColor(Color.parseColor("#333333"));
            routeIcons[3].setImageResource(R.drawable.delete_line);
            routeIcons[3].setAlpha(1f);
        }
        // The last row has no following row and no icon, so only its texts and tags are set.
        if (requestCodes[4] == requestCode) {
            routeTextViews[8].setText(selectedAddress.split(",")[0]);
            routeTextViews[8].setTag(selectedAddressId.split(",")[0]);
            routeTextViews[9].setText(selectedAddress.split(",")[1]);
            routeTextViews[9].setTag(selectedAddressId.split(",")[1]);
        }
    }

    @Override
    protected void initListener() {
        // The id lookups need the layout set in parseIntent to be in place, and initData relies on
        // these arrays having been filled here.
        for (int i = 0; i < routeTextViews.length; i++) {
            routeTextViews[i] = (TextView) findViewById(routeTextViewIds[i]);
        }

        for (int i = 0; i < routeLayouts.length; i++) {
            routeLayouts[i] = (LinearLayout) findViewById(routeLayoutIds[i]);
            routeLayouts[i].setOnClickListener(this);
        }

        routeIcons[0] = (ImageView) findViewById(R.id.remove_icon);
        routeIcons[1] = (ImageView) findViewById(R.id.second_remove_icon);
        routeIcons[2] = (ImageView) findViewById(R.id.three_remove_icon);
        routeIcons[3] = (ImageView) findViewById(R.id.four_remove_icon);

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        isEditMode = data.getBooleanExtra("flag", false);
        editLines = (List<CommonLine>) data.getSerializableExtra("edit_common_lines");
        // Without preset lines the rows keep their layout defaults.
        if (null == editLines) {
            return;
        }
        // Line i fills indices 2i and 2i+1; both branches of the check below write index 2i+1,
        // since for i = 0 that is 1. More than five lines would index past the ten views.
        for (int i = 0; i < editLines.size(); i++) {
            CommonLine line = editLines.get(i);
            routeTextViews[i * 2].setText(line.from);
            routeTextViews[i * 2].setTag(line.from_code);
            routeTextViews[i * 2].setTextColor(Color.parseColor("#333333"));
            if (i == 0) {
                routeTextViews[i + 1].setText(line.to);
                routeTextViews[i + 1].setTag(line.to_code);
                routeTextViews[i + 1].setTextColor(Color.parseColor("#333333"));
            } else {
                routeTextViews[i * 2 + 1].setText(line.to);
                routeTextViews[i * 2 + 1].setTag(line.to_code);
                routeTextViews[i * 2 + 1].setTextColor(Color.parseColor("#333333"));
            }
            // Only the first four lines get a delete icon, because routeIcons has four entries.
            if (i <= routeIcons.length - 1) {
                routeIcons[i].setImageResource(R.drawable.delete_line);
                routeIcons[i].setAlpha(1f);
            }

        }
        // Darkens the row after the last loaded one so it appears selectable; for example, two
        // lines darken indices 4 and 5. With five lines there is no next row, so this is skipped.
        if (editLines.size() <= 4) {
            routeTextViews[editLines.size() * 2].setTextColor(Color.parseColor("#333333"));
            routeTextViews[editLines.size() * 2 + 1].setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_lines_beta);
    }

    /**
     * Collects each row whose start tag is non-empty, in row order, into a one-entry code map and
     * a CommonLine. It then joins the pairs as start~end separated by ||; for example, codes 11→22
     * and 33→44 give "11~22||33~44".
     */
    private void saveLines() {
        List<Map<String, String>> maplineList = new ArrayList<Map<String, String>>();
        List<CommonLine> linesList = new ArrayList<CommonLine>();
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0 && routeTextViews[i].getTag() != null && !"".equals(routeTextViews[i].getTag().toString())) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(routeTextViews[i].getTag().toString(), routeTextViews[i + 1].getTag().toString());
                maplineList.add(map);
                CommonLine line = new CommonLine();
                line.from = routeTextViews[i].getText().toString();
                line.from_code = (String) routeTextViews[i].getTag();
                line.to = routeTextViews[i + 1].getText().toString();
                line.to_code = (String) routeTextViews[i + 1].getTag();
                linesList.add(line);
            }
        }
        String lineStr = "";
        for (int i = 0; i < maplineList.size(); i++) {
            // Each map holds a single entry, so this appends exactly one start~end pair per
            // collected route.
            for (Map.Entry<String, String> entry : maplineList.get(i).entrySet()) {
                lineStr += entry.getKey() + "~" + entry.getValue();
            }
            if (i != (maplineList.size() - 1)) {
                lineStr += "||";
            }
        }
        // Only the final character is checked: it is ~ when the last collected route's end code is
        // empty, as in "11~".
        if (lineStr != null && !"".equals(lineStr) && "~".equals(lineStr.substring(lineStr.length() - 1, lineStr.length()))) {
            ToastUtil.showToast(context, "请完善路线信息");
        } else if (linesList == null || linesList.size() == 0) {
            ToastUtil.showToast(context, "请至少选择一条路线");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // form_token and time both come from the current time in milliseconds, taken in two
            // separate calls.
            params.put("form_token", System.currentTimeMillis() + "");
            params.put("line", lineStr);
            params.put("time", System.currentTimeMillis() + "");
            params.put("sign", AppPreferences.getInstance().getString("sign", ""));
            params.put("token", AppPreferences.getInstance().getString("token", ""));
            // The callback receives linesList, the CommonLine objects in the same order as the
            // routes in the sent string.
            HttpClient.post("https://api.example/line/updateLine", params, new UpdateLinesCallback(this, linesList), context);
        }
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.left_btn);
        hintView = (TextView) findViewById(R.id.left_hint_tv);

        // The left hint text is hidden on this screen, and the back button below gets a
        // BackClickListener bound to this activity.
        hintView.setVisibility(View.GONE);
        titleView.setText(R.string.title_activity_common_lines_beta);

        backButton.setOnClickListener(new BackClickListener(this));
    }
}
