/*
 * Lets the user enter up to five routes, each a departure and destination field in a row of ten
 * TextViews, where even indexes are departures and odd indexes are destinations. Tapping a field
 * opens CitySelectActivity with that field's request code, but only when the field before it
 * already holds a city id in its tag. onActivityResult writes the returned name into the field's
 * text and the id into its tag, and finishing a destination unlocks the next pair. initData
 * prefills the fields from routes passed in for editing. submitLines reads the tags back into a
 * "fromId~toId||..." string, posts it with the stored sign and token, and hands the chosen routes
 * to UpdateLineCallback.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.module.cityselector.CitySelectActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常跑线路
 */
public class CommonLinesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index-aligned with cityViews: requestCodes[i] opens the picker for cityViews[i], and
	 * onActivityResult maps the code back to that same index.
	 */
	private static final int[] requestCodes = new int[] { 10001, 10002, 10003,
			10004, 10005, 10006, 10007, 10008, 10009, 10010 };

	boolean editMode;

	AlertDialog dialog;

	private TextView titleView;
	private Button actionButton;
	private TextView actionText;

	/**
	 * Filled by initListener from cityViewIds. A non-null, non-empty tag is how the other methods
	 * tell that a field has a city chosen.
	 */
	private TextView[] cityViews = new TextView[10];

	/**
	 * The order fixes the pairing: route n uses index 2n as its departure and 2n+1 as its
	 * destination, so route 2 is indexes 4 and 5.
	 */
	private int[] cityViewIds = new int[] { R.id.city_one_out,
			R.id.city_one_in, R.id.city_two_out, R.id.city_two_in,
			R.id.city_three_out, R.id.city_three_in, R.id.city_four_out,
			R.id.city_four_in, R.id.city_five_out, R.id.city_five_in };

	/**
	 * Icon k is raised to full opacity once route k has a destination, or once route k is
	 * prefilled in initData.
	 */
	private ImageView[] lineIcons = new ImageView[4];

	private Button submitButton;

	/**
	 * Routes passed in through the "edit_common_lines" extra; stays null when the caller sends
	 * none.
	 */
	private List<CommonLine> commonLines;

	/**
	 * Holds the most recent picker result; each result overwrites it before it is copied into one
	 * field.
	 */
	private String selectedAddress;
	private String selectedAddressId;

	@Override
	public void onClick(View view) {
		// The submit button runs submitLines. Control then falls through to the city checks below,
		// but the submit id matches no entry in cityViewIds, so nothing more happens for it.
		switch (view.getId()) {
		case R.id.submit:
			submitLines();
			break;

		default:
			break;
		}
		Intent intent = new Intent(CommonLinesActivity.this,
				CitySelectActivity.class);

		// 选择城市前须先选好前一个城市
		if (cityViewIds[0] == view.getId()) {
			startActivityForResult(intent, requestCodes[0]);

		} else if (cityViewIds[1] == view.getId()) {

			// Chain rule: field i opens only when field i-1 has a non-empty tag. For example,
			// tapping index 3 needs index 2 filled, and index 2 needs index 1.
			if (cityViews[0].getTag() != null
					&& !"".equals(cityViews[0].getTag().toString())) {
				startActivityForResult(intent, requestCodes[1]);
			} else {
				ToastUtil.showToast(this, "您还没有选择出发地");
			}

		} else if (cityViewIds[2] == view.getId()) {
			// The departure of a new route waits for the destination of the route before it.
			if (cityViews[1].getTag() != null
					&& !"".equals(cityViews[1].getTag().toString())) {
				startActivityForResult(intent, requestCodes[2]);
			} else {
				ToastUtil.showToast(this, "请完善之前的路线信息");
			}

		} else if (cityViewIds[3] == view.getId()) {

			if (cityViews[2].getTag() != null
					&& !"".equals(cityViews[2].getTag().toString())) {

				startActivityForResult(intent, requestCodes[3]);
			} else {
				ToastUtil.showToast(this, "您还没有选择出发地");
			}

		} else if (cityViewIds[4] == view.getId()) {
			if (cityViews[3].getTag() != null
					&& !"".equals(cityViews[3].getTag().toString())) {
				startActivityForResult(intent, requestCodes[4]);
			} else {
				ToastUtil.showToast(this, "请完善之前的路线信息");
			}

		} else if (cityViewIds[5] == view.getId()) {

			if (cityViews[4].getTag() != null
					&& !"".equals(cityViews[4].getTag().toString())) {
				startActivityForResult(intent, requestCodes[5]);
			} else {
				ToastUtil.showToast(this, "您还没有选择出发地");
			}

		} else if (cityViewIds[6] == view.getId()) {
			if (cityViews[5].getTag() != null
					&& !"".equals(cityViews[5].getTag().toString())) {
				startActivityForResult(intent, requestCodes[6]);
			} else {
				ToastUtil.showToast(this, "请完善之前的路线信息");
			}

		} else if (cityViewIds[7] == view.getId()) {
			if (cityViews[6].getTag() != null
					&& !"".equals(cityViews[6].getTag().toString())) {
				startActivityForResult(intent, requestCodes[7]);
			} else {
				ToastUtil.showToast(this, "您还没有选择出发地");
			}

		} else if (cityViewIds[8] == view.getId()) {
			if (cityViews[7].getTag() != null
					&& !"".equals(cityViews[7].getTag().toString())) {
				startActivityForResult(intent, requestCodes[8]);
			} else {
				ToastUtil.showToast(this, "请完善之前的路线信息");
			}

		} else if (cityViewIds[9] == view.getId()) {
			if (cityViews[8].getTag() != null
					&& !"".equals(cityViews[8].getTag().toString())) {
				startActivityForResult(intent, requestCodes[9]);
			} else {
				ToastUtil.showToast(this, "您还没有选择出发地");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The returned intent is read whatever the resultCode is. A null intent only shows a toast
		// and leaves every field unchanged.
		if (data == null) {
			ToastUtil.showToast(context, "未选择任何城市！");
		} else {
			// Both extras are cast to String, and these strings are what later become the field's
			// text and tag.
			selectedAddress = (String) data
					.getSerializableExtra("INTENT_SELECTED_ADDRESS");
			selectedAddressId = (String) data
					.getSerializableExtra("INTENT_SELECTED_ADDRESS_ID");

			if (requestCodes[0] == requestCode) {
				cityViews[0].setText(selectedAddress);
				cityViews[0].setTag(selectedAddressId);

			}

			// A filled destination for route 0 unlocks route 1: indexes 2 and 3 turn dark and icon
			// 0 goes opaque. Indexes 3, 5 and 7 repeat the pattern for the routes after them.
			if (requestCodes[1] == requestCode) {
				cityViews[1].setText(selectedAddress);
				cityViews[1].setTag(selectedAddressId);

				// 下一条路线变为可选
				cityViews[2].setTextColor(Color.parseColor("#333333"));
				cityViews[3].setTextColor(Color.parseColor("#333333"));
				lineIcons[0].setAlpha(1.0f);

			}

			if (requestCodes[2] == requestCode) {
				cityViews[2].setText(selectedAddress);
				cityViews[2].setTag(selectedAddressId);

			}

			if (requestCodes[3] == requestCode) {
				cityViews[3].setText(selectedAddress);
				cityViews[3].setTag(selectedAddressId);

				cityViews[4].setTextColor(Color.parseColor("#333333"));
				cityViews[5].setTextColor(Color.parseColor("#333333"));
				lineIcons[1].setAlpha(1.0f);

			}

			if (requestCodes[4] == requestCode) {
				cityViews[4].setText(selectedAddress);
				cityViews[4].setTag(selectedAddressId);

			}

			if (requestCodes[5] == requestCode) {
				cityViews[5].setText(selectedAddress);
				cityViews[5].setTag(selectedAddressId);

				cityViews[6].setTextColor(Color.parseColor("#333333"));
				cityViews[7].setTextColor(Color.parseColor("#333333"));
				lineIcons[2].setAlpha(1.0f);

			}

			if (requestCodes[6] == requestCode) {
				cityViews[6].setText(selectedAddress);
				cityViews[6].setTag(selectedAddressId);

			}

			if (requestCodes[7] == requestCode) {
				cityViews[7].setText(selectedAddress);
				cityViews[7].setTag(selectedAddressId);

				cityViews[8].setTextColor(Color.parseColor("#333333"));
				cityViews[9].setTextColor(Color.parseColor("#333333"));
				lineIcons[3].setAlpha(1.0f);

			}

			if (requestCodes[8] == requestCode) {
				cityViews[8].setText(selectedAddress);
				cityViews[8].setTag(selectedAddressId);

			}

			// Index 9 is the last destination, so there is no further route to unlock.
			if (requestCodes[9] == requestCode) {
				cityViews[9].setText(selectedAddress);
				cityViews[9].setTag(selectedAddressId);
			}

		}
	}

	@Override
	protected void initListener() {

		// cityViews and cityViewIds must both stay ten long, because the loop indexes one by the
		// other. This method must run before initData, which writes into these views.
		for (int i = 0; i < cityViews.length; i++) {
			cityViews[i] = (TextView) findViewById(cityViewIds[i]);
			cityViews[i].setOnClickListener(this);
		}
		lineIcons[0] = (ImageView) findViewById(R.id.line_1);
		lineIcons[1] = (ImageView) findViewById(R.id.line_2);
		lineIcons[2] = (ImageView) findViewById(R.id.line_3);
		lineIcons[3] = (ImageView) findViewById(R.id.line_4);

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		// Read from the "flag" extra and defaults to false.
		editMode = i.getBooleanExtra("flag", false);
		commonLines = (List<CommonLine>) i
				.getSerializableExtra("edit_common_lines");

		if (commonLines != null) {
			for (int k = 0; k < commonLines.size(); k++) {
				CommonLine commonLine = commonLines.get(k);
				// Route k fills index 2k and index 2k+1. At k=0 the first branch writes k+1, which
				// is the same index 1 as 2k+1. Example: k=2 fills indexes 4 and 5 and makes icon 2
				// opaque.
				cityViews[k * 2].setText(commonLine.from);
				cityViews[k * 2].setTag(commonLine.from_code);
				cityViews[k * 2].setTextColor(Color.parseColor("#333333"));
				if (k == 0) {
					cityViews[k + 1].setText(commonLine.to);
					cityViews[k + 1].setTag(commonLine.to_code);
					cityViews[k + 1]
							.setTextColor(Color.parseColor("#333333"));
				} else {
					cityViews[k * 2 + 1].setText(commonLine.to);
					cityViews[k * 2 + 1].setTag(commonLine.to_code);
					cityViews[k * 2 + 1].setTextColor(Color
							.parseColor("#333333"));
				}
				// There are only four icons, covering routes 0 to 3.
				if (k <= (lineIcons.length - 1)) {
					lineIcons[k].setAlpha(1.0f);
				}

			}
			// Darkens the first empty pair after N prefilled routes so it can be filled next. With
			// N=2 that is indexes 4 and 5.
			if (commonLines.size() <= 4) {
				cityViews[commonLines.size() * 2].setTextColor(Color
						.parseColor("#333333"));
				cityViews[commonLines.size() * 2 + 1].setTextColor(Color
						.parseColor("#333333"));
			}

		}

	}

	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		// Only sets the layout, so the views exist when initView and initListener look them up.
		setContentView(R.layout.activity_common_lines);
	}

	/**
	 * 提交路线信息
	 */
	private void submitLines() {
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		List<CommonLine> select_common_lines = new ArrayList<CommonLine>();

		for (int i = 0; i < 10; i++) {

			// Looks only at departures, at even i. A route is included when its departure tag is
			// non-empty, and i+1 reaches at most 9.
			if ((i % 2 == 0 && cityViews[i].getTag() != null)
					&& !"".equals(cityViews[i].getTag().toString())) {

				Map<String, String> map = new HashMap<String, String>();
				Object destinationTag = cityViews[i + 1].getTag();
				map.put(cityViews[i].getTag().toString(),
						destinationTag == null ? "" : destinationTag.toString());
				lines.add(map);

				CommonLine commonLine = new CommonLine();
				commonLine.from = cityViews[i].getText().toString();
				// The tags are the String ids set by onActivityResult or initData.
				commonLine.from_code = (String) cityViews[i].getTag();
				commonLine.to = cityViews[i + 1].getText().toString();
				commonLine.to_code = (String) cityViews[i + 1].getTag();
				select_common_lines.add(commonLine);

			}
		}

		// 格式：出发地~目的地||出发地~目的地
		String line = "";
		// Each map holds one entry, giving "fromId~toId". The entries are joined with "||", so two
		// routes with ids A to B and C to D give "A~B||C~D".
		for (int i = 0; i < lines.size(); i++) {
			Map<String, String> city = lines.get(i);
			for (Map.Entry<String, String> entry : city.entrySet()) {
				line += entry.getKey() + "~" + entry.getValue();
			}
			if (i != lines.size() - 1) {
				line += "||";
			}

		}
		// A string ending in "~" means the last included route has no destination, so the method
		// shows a toast and sends nothing.
		if (line != null && !"".equals(line)
				&& "~".equals(line.substring(line.length() - 1, line.length()))) {
			ToastUtil.showToast(context, "请完善路线信息");
			return;
		}

		// With no departure chosen at all, the list is empty and the method stops.
		if (select_common_lines == null || select_common_lines.size() == 0) {
			ToastUtil.showToast(context, "请至少选择一条路线");
			return;
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		// form_token and time each read the clock separately. sign and token come from
		// AppPreferences and default to "".
		paramsMap.put("form_token", System.currentTimeMillis() + "");
		paramsMap.put("line", line);
		paramsMap.put("time", System.currentTimeMillis() + "");
		paramsMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
		paramsMap.put("token", AppPreferences.getInstance().getString("token", ""));
		// The selected CommonLine list goes to the callback together with this activity.
		HttpClient.post("http://app.freight.example/line/updateLine", paramsMap,
				new UpdateLineCallback(this, select_common_lines), context);

	}

	@Override
	protected void initView() {
		// Sets up the shared header: the title, the hidden action text, and the action button's
		// listener.
		titleView = (TextView) findViewById(R.id.head_title);
		actionButton = (Button) findViewById(R.id.head_action);
		actionText = (TextView) findViewById(R.id.head_action_text);

		actionText.setVisibility(View.GONE);
		// 标题
		titleView.setText(R.string.title_common_lines);

		actionButton.setOnClickListener(new ActionClickListener(this));

	}

}
