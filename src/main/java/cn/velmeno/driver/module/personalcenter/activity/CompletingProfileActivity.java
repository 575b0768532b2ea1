/*
 * Collects a driver's basic profile (real name, truck type, plate, length, tonnage, volume) and a
 * list of up to five frequent province-to-province routes, then submits the profile. Selections
 * come back through onActivityResult under request codes 10000 (truck type), 11000 (truck length),
 * 200 (new route) and 300 (edited route). Route add, edit and delete each go to the server first,
 * and only on a success response is the shared `lines` list changed and the list adapter rebuilt.
 * Every request shares one `loadingDialog`, which is shown in onBefore when the network is up and
 * dismissed in the response or error callback. A successful profile submit clears two preference
 * flags, posts refresh and close events, opens MainActivity and finishes.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.V2Line;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefreshPersonalCenter;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.v2.V2SelectTruckLengthActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.dialog.DialogBuilder;
import cn.velmeno.driver.ui.dialog.DialogCallback;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.KeyboardUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CompletingProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Upload value for the chosen truck type, set from the type selector's result (code 10000);
	 * submitProfile rejects an empty value, so the user must pick a type before submitting.
	 */
	private String truckType;
	/**
	 * Source list of routes. It stays null until the first successful addRoute, so every reader
	 * checks for null or runs only after a route exists. Adapter rows are built from it, usually
	 * as new V2Line objects.
	 */
	List<V2Line> lines;
	/**
	 * One dialog shared by all requests; each onBefore replaces it and the callbacks dismiss
	 * whichever one is current.
	 */
	AlertDialog loadingDialog;
	private MyListView lineListView;
	QuickAdapter<V2Line> lineAdapter;
	TextView addLineButton;
	TextView emptyLineText;
	ImageView emptyLineIcon;
	Button editLineButton;
	private boolean needRefresh;
	/**
	 * Id of the route tapped in edit mode, stored before the province selector opens with code 300
	 * and read when that result arrives.
	 */
	String editingLineId;
	V2Line editingLine;
	/**
	 * Comma-separated names and ids from the most recent result; they are overwritten by every
	 * non-null result, including truck type and length results.
	 */
	private String selectedAddressNames;
	private String selectedAddressIds;
	private TextView titleText;
	private Button titleBackButton;
	private TextView rightText;
	private EditText nameEdit;
	private LinearLayout truckTypeLayout;
	private EditText truckTypeEdit;
	private EditText plateEdit;
	private LinearLayout truckLengthLayout;
	private TextView truckLengthEdit;
	EditText loadCapacityEdit;
	EditText loadAreaEdit;
	LinearLayout addLineLayout;
	private Button submitButton;
	/**
	 * When true, rows are built with status true, which shows their delete buttons, and tapping a
	 * row opens the province selector to edit it.
	 */
	boolean editMode = false;//是否处于编辑模式中

	/**
	 * Sets the title bar text, hides the right-hand label and makes the back button finish the
	 * activity.
	 */
	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.title_tv_title);
		titleBackButton = (Button) findViewById(R.id.title_btn_back);
		rightText = (TextView) findViewById(R.id.title_tv_right);
		rightText.setVisibility(View.GONE);
		titleText.setText(R.string.label_adding_basic_info);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds the form views and registers this activity as click listener for the selectors, route
	 * buttons and submit button. It also puts focus on the name field, builds the route adapter
	 * and installs the number watchers. LengthFilter(6) caps tonnage and volume at six characters,
	 * for example "199.9" or "12.5".
	 */
	@Override
	protected void initListener() {

		nameEdit = (EditText) findViewById(R.id.activity_completing_profile_edt_name);
		truckTypeLayout = (LinearLayout) findViewById(R.id.activity_completing_profile_layout_truck_type);
		truckTypeEdit = (EditText) findViewById(R.id.activity_completing_profile_edt_truck_type);
		plateEdit = (EditText) findViewById(R.id.activity_completing_profile_edt_truck_license_plate);
		truckLengthLayout = (LinearLayout) findViewById(R.id.activity_completing_profile_layout_truck_length);
		truckLengthEdit = (TextView) findViewById(R.id.activity_completing_profile_edt_truck_length);
		loadCapacityEdit = (EditText) findViewById(R.id.activity_completing_profile_edt_load_capacity);
		loadCapacityEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		loadAreaEdit = (EditText) findViewById(R.id.activity_completing_profile_edt_load_area);
		loadAreaEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		addLineLayout = (LinearLayout) findViewById(R.id.activity_completing_profile_layout_add_route);
		submitButton = (Button) findViewById(R.id.activity_completing_profile_btn_confirm);
		lineListView = (MyListView) findViewById(R.id.activity_completing_profile_listview);
		addLineButton = (TextView) findViewById(R.id.activity_completing_profile_btn_add_line);
		editLineButton = (Button) findViewById(R.id.activity_completing_profile_btn_edit_line);
		emptyLineText = (TextView) findViewById(R.id.activity_completing_profile_lable_add_route);
		emptyLineIcon = (ImageView) findViewById(R.id.activity_completing_profile_ico_add_route);
		editLineButton.setOnClickListener(this);
		addLineButton.setOnClickListener(this);

		submitButton.setOnClickListener(this);
		truckTypeLayout.setOnClickListener(this);
		truckTypeEdit.setOnClickListener(this);
		truckLengthLayout.setOnClickListener(this);
		truckLengthEdit.setOnClickListener(this);
		addLineLayout.setOnClickListener(this);
		nameEdit.setFocusable(true);
		nameEdit.setFocusableInTouchMode(true);
		nameEdit.requestFocus();
		initLineAdapter();
		addTextWatchers();

	}


	/**
	 * With the "need_refresh" extra set, posts EventClose(10000) as soon as the activity loads its
	 * data.
	 */
	@Override
	protected void initData() {

		needRefresh = getIntent().getBooleanExtra("need_refresh", false);
		if (needRefresh)
			EventBus.getDefault().post(new EventClose(10000));
	}

	/**
	 * Adds the same clamping logic to the tonnage and volume fields. The watcher calls setText
	 * from inside onTextChanged, which fires the watcher again. This loop ends because each
	 * rewritten value ("200", one decimal digit, or "0") passes every check on the second pass.
	 */
	private void addTextWatchers() {
		loadCapacityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that does not parse, such as an empty field after deleting everything,
				// makes parseDouble throw and the watcher returns without changes, so the field
				// may be left empty.
				try {
					double capacity = Double.parseDouble(s.toString().trim());
					// Example: typing "250" parses to 250 > 200, so the text becomes "200" with
					// the cursor at the end and a toast is shown.
					if (capacity > 200) {
						loadCapacityEdit.setText("200");
						loadCapacityEdit.setSelection("200".length());
						ToastUtil.showToast(context, "吨位不能超过200吨");
						return;
					}
				} catch (Exception e) {
					return;
				}


				// Keeps at most one digit after the point. Example: "12.34" has indexOf(".") = 2
				// and 5 - 1 - 2 = 2 > 1, so it is cut to subSequence(0, 4) = "12.3".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 1) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
						loadCapacityEdit.setText(s);
						loadCapacityEdit.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					loadCapacityEdit.setText(s);
					loadCapacityEdit.setSelection(2);
				}

				// A leading zero must be followed by a point. Example: "05" parses to 5, passes
				// the 200 check, and is reset to "0" here; "0.5" is kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						loadCapacityEdit.setText(s.subSequence(0, 1));
						loadCapacityEdit.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same rules as the tonnage watcher, applied to volume with the same 200 ceiling and
		// one-decimal limit.
		loadAreaEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					double capacity = Double.parseDouble(s.toString().trim());
					if (capacity > 200) {
						loadAreaEdit.setText("200");
						loadAreaEdit.setSelection("200".length());
						ToastUtil.showToast(context, "方位不能超过200方");
						return;
					}
				} catch (Exception e) {
					return;
				}
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 1) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
						loadAreaEdit.setText(s);
						loadAreaEdit.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					loadAreaEdit.setText(s);
					loadAreaEdit.setSelection(2);
				}

				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						loadAreaEdit.setText(s.subSequence(0, 1));
						loadAreaEdit.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Sets the layout. initView and initListener look up views from this layout, so it must be in
	 * place before they run.
	 */
	@Override
	protected void parseIntent(Bundle savedInstanceState) {

		setContentView(R.layout.activity_completing_profile);
	}


	/**
	 * Checks the form field by field, stops at the first failure with a toast (and focus where
	 * there is a field), then posts the profile. The checks run in this order: name of at least 2
	 * characters, truck type chosen, plate of at least 7 characters, length, tonnage, volume, at
	 * least one route. After that come the numeric limits.
	 */
	@SuppressLint("DefaultLocale")
	private void submitProfile() {
		String realName = nameEdit.getText().toString().trim();
		String plate = plateEdit.getText().toString().trim();
		String length = truckLengthEdit.getText().toString().trim();
		String loadCapacity = loadCapacityEdit.getText().toString().trim();
		String loadArea = loadAreaEdit.getText().toString().trim();
		if (TextUtils.isEmpty(realName)) {
			ToastUtil.showToast(context, "请输入真实姓名");
			nameEdit.requestFocus();
			return;
		} else if (realName.length() < 2) {
			ToastUtil.showToast(context, "真实姓名至少两个汉字");
			nameEdit.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(truckType)) {
			ToastUtil.showToast(context, "请选择车型");
			return;
		}

		if (TextUtils.isEmpty(plate)) {
			ToastUtil.showToast(context, "请输入车牌号");
			plateEdit.requestFocus();
			return;
		} else if (plate.length() < 7) {
			ToastUtil.showToast(context, "请输入7位车牌号");
			plateEdit.requestFocus();
			return;
		}
		// The plate is sent in upper case whatever the user typed.
		plate = plate.toUpperCase();

		if (TextUtils.isEmpty(length)) {
			ToastUtil.showToast(context, "请输入车长");
			return;
		}

		if (TextUtils.isEmpty(loadCapacity)) {
			ToastUtil.showToast(context, "请输入可装载吨数");
			loadCapacityEdit.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(loadArea)) {
			ToastUtil.showToast(context, "请输入可装载方位");
			loadAreaEdit.requestFocus();
			return;
		}

		if (lines == null || lines.isEmpty()) {
			ToastUtil.showToast(context, "请至少添加1条常用路线");
			return;
		}
		// The length text comes from the selector with an "m" suffix, e.g. "9.6m". Removing it
		// gives "9.6", which must parse and be no more than 25; unparsable text gets the same
		// toast as an oversize value.
		length = length.replace("m", "");
		try {
			double temp = Double.parseDouble(length);
			if (temp > 25.00) {
				ToastUtil.showToast(context, "车长不能超过25米");
				return;
			}
		} catch (Exception e) {
			ToastUtil.showToast(context, "车长不能超过25米");
			return;
		}
		try {
			double temp2 = Double.parseDouble(loadCapacity);
			if (temp2 > 200) {
				ToastUtil.showToast(context, "吨位不能超过200吨");
				return;
			}
		} catch (Exception e) {
			ToastUtil.showToast(context, "吨位不能超过200吨");
			return;
		}

		try {
			double temp3 = Double.parseDouble(loadArea);
			if (temp3 > 200) {
				ToastUtil.showToast(context, "方位不能超过200方");
				return;
			}
		} catch (Exception e) {
			ToastUtil.showToast(context, "方位不能超过200方");
			return;
		}

		// The sign and token come from preferences, defaulting to empty strings. form_token and
		// time are both current epoch milliseconds, taken in two separate calls.
		RequestParam[] params = new RequestParam[]{
				new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")),
				new RequestParam("form_token", System.currentTimeMillis() + ""),//保证每次提交都独一无二
				new RequestParam("token", AppPreferences.getInstance().getString("token", "")),
				new RequestParam("time", System.currentTimeMillis() + ""),
				new RequestParam("real_name", realName),
				new RequestParam("cart_type", truckType + ""),
				new RequestParam("cart_no", plate),
				new RequestParam("length", length),
				new RequestParam("load", loadCapacity),
				new RequestParam("volume", loadArea)

		};
		// The "complete_personal_profile_post" string and the context are passed along with the
		// callback as the last two arguments.
		HttpClient.post(ApiUrls.updatePersonalInfoUrl, params, new ResultCallback() {
					@Override
					public void onResponse(Object response) {
						handleResponse((String) response);
					}

					public void handleResponse(String response) {
						if (loadingDialog != null)
							loadingDialog.dismiss();
						// On success the two preference flags are set to false and
						// EventRefreshPersonalCenter(true) is posted. MainActivity is started,
						// EventClose(10003) is posted, and this screen finishes.
						if (JsonUtils.isStatusOk(response)) {
							AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
							AppPreferences.getInstance().putBoolean("please_complete_info", false);
							EventBus.getDefault().post(new EventRefreshPersonalCenter(true));
							Intent intent = new Intent();
							intent.setClass(context, MainActivity.class);
							startActivity(intent);
							EventBus.getDefault().post(new EventClose(10003));
							finish();
						} else {
							// A failed status takes its message from the response and maps it
							// through ErrorMessages before showing it.
							String message = JsonUtils.getMessage(response);
							ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
						}
					}

					// Returns whether the network is available. The cancelable loading dialog is
					// only created and shown when it is; otherwise a network toast is shown
					// instead.
					@Override
					public boolean onBefore(Request request, Context context) {
						boolean canLoad = NetworkUtils.isNetworkAvailable(CompletingProfileActivity.this.context);
						if (canLoad) {
							loadingDialog = new MessageDialog(CompletingProfileActivity.this, "数据请求中");
							loadingDialog.setCancelable(true);
							loadingDialog.setCanceledOnTouchOutside(true);
							loadingDialog.show();
						} else {
							ToastUtil.showToast(CompletingProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
						}
						return canLoad;

					}

					@Override
					public void onError(Request request, Exception e) {
						if (loadingDialog != null)
							loadingDialog.dismiss();
						ToastUtil.showToast(context, "系统繁忙，请稍后再试");
					}

				}, "complete_personal_profile_post", context


		);
	}

	/**
	 * Routes clicks by view id. A layout and the field inside it share a case, so tapping either
	 * opens the same selector. Route rows are handled by the adapter's own listeners, not here.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.activity_completing_profile_layout_truck_type://车辆类型
			case R.id.activity_completing_profile_edt_truck_type://车辆类型
				intent = new Intent(context, TruckTypeSelectorActivity.class);
				startActivityForResult(intent, 10000);
				break;
			case R.id.activity_completing_profile_layout_truck_length://车长
			case R.id.activity_completing_profile_edt_truck_length://车长
				intent = new Intent(context, V2SelectTruckLengthActivity.class);
				startActivityForResult(intent, 11000);
				break;
			case R.id.activity_completing_profile_layout_add_route://添加常用路线
			case R.id.activity_completing_profile_btn_add_line://添加常用路线
				intent = new Intent(context, ProvinceSelectorActivity.class);
				startActivityForResult(intent, 200);
				break;
			case R.id.activity_completing_profile_btn_edit_line://编辑常用路线
				// Entering edit mode needs at least one route. It hides the add button and
				// rebuilds the adapter with status true so every row shows its delete button. The
				// `lines` list itself keeps its status values.
				if (!editMode) {//进入编辑模式
					if (lines == null || lines.size() <= 0) {
						ToastUtil.showToast(context, "无常用路线数据");
						break;
					}
					addLineButton.setVisibility(View.GONE);
					editLineButton.setText("退出编辑");
					editMode = true;
					List<V2Line> lines2 = new ArrayList<>();
					for (int i = 0; i < lines.size(); i++) {
						V2Line line = lines.get(i);
						lines2.add(new V2Line(true, line.getId(), line.getFrom(), line.getTo()));
					}
					lineAdapter.clear();
					lineAdapter.addAll(lines2);
				} else {//退出编辑模式
					// Leaving edit mode rebuilds rows with status false, which shows the arrow and
					// hides delete. The add button comes back only while fewer than five routes
					// exist.
					editLineButton.setText("编辑路线");
					editMode = false;
					List<V2Line> lines2 = new ArrayList<>();
					for (int i = 0; i < lines.size(); i++) {
						V2Line line = lines.get(i);
						lines2.add(new V2Line(false, line.getId(), line.getFrom(), line.getTo()));
					}
					lineAdapter.clear();
					lineAdapter.addAll(lines2);
					if (lines.size() >= 5) {
						addLineButton.setVisibility(View.GONE);
					} else {
						addLineButton.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.activity_completing_profile_btn_confirm://确认提交
				submitProfile();
				break;
		}
	}

	/**
	 * A null data intent is ignored entirely, so cancelling a selector that returns no data
	 * changes nothing. Route results need RESULT_OK; the truck type and length cases do not check
	 * resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			selectedAddressNames = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS");
			selectedAddressIds = (String) data.getSerializableExtra("INTENT_SELECTED_ADDRESS_ID");
			switch (requestCode) {
				case 200://选择新路线的起止省份
					if (resultCode == RESULT_OK) {
						// The selector returns "start,end" strings, e.g. ids "11,31" split to
						// ["11","31"], where index 0 is the start province and index 1 the end.
						// Fewer than two ids shows an error toast and sends nothing.
						String[] provinceIds = selectedAddressIds.split(",");
						String[] provinceNames = selectedAddressNames.split(",");
						if (provinceIds.length < 2) {
							ToastUtil.showToast(context, "出现异常，请稍后再试！");
							return;
						}
						addRoute(provinceIds, provinceNames);
					}
					break;
				case 300://选择编辑路线的地址省份

					if (resultCode == RESULT_OK) {
						String[] provinceIds = selectedAddressIds.split(",");
						String[] provinceNames = selectedAddressNames.split(",");
						if (provinceIds.length < 2) {
							ToastUtil.showToast(context, "出现异常，请稍后再试！");
							return;
						}
						// Editing also needs the id saved when the row was tapped; without it no
						// request is sent.
						if (TextUtils.isEmpty(editingLineId)) {
							ToastUtil.showToast(context, "出现异常，请稍后再试！");
							return;
						}
						updateRoute(provinceIds, provinceNames, editingLineId);
					}
					break;
				case 10000:
					truckTypeEdit.setText(data.getStringExtra("select_truck_type"));
					truckType = data.getStringExtra("select_upload_truck_type");
					break;
				// A custom length shows as the value plus "m", with the bare value kept as the
				// tag. A preset length uses the selector's "desc" text, and its tag is that text
				// with "m" removed.
				case 11000:
					boolean needOtherLength = data.getBooleanExtra("need_other_truck_length", false);
					if (needOtherLength) {
						truckLengthEdit.setText(data.getStringExtra("other_truck_length") + "m");
						truckLengthEdit.setTag(data.getStringExtra("other_truck_length"));
					} else {
						truckLengthEdit.setText(data.getStringExtra("desc"));
						truckLengthEdit.setTag(data.getStringExtra("desc").replace("m", ""));
					}
			}
		}
	}

	/**
	 * The adapter is built over `lines` as it is at setup time. Later changes go through
	 * lineAdapter.clear, add and addAll rather than by replacing `lines`.
	 */
	private void initLineAdapter() {
		lineAdapter = new QuickAdapter<V2Line>(context, R.layout.listview_item_line, lines) {
			@Override
			protected void convert(BaseAdapterHelper helper, V2Line item) {
				convertLine(helper, item);
			}

			protected void convertLine(BaseAdapterHelper helper, final V2Line line) {
				helper.setText(R.id.listview_item_line_tv_from, line.getFrom());
				helper.setText(R.id.listview_item_line_tv_to, line.getTo());
				// status true shows the delete button and hides the arrow; status false does the
				// reverse.
				if (line.isStatus()) {
					helper.setVisible(R.id.listview_item_line_btn_delete, true);
					helper.setVisible(R.id.listview_item_line_img_next, false);
				} else {
					helper.setVisible(R.id.listview_item_line_btn_delete, false);
					helper.setVisible(R.id.listview_item_line_img_next, true);
				}
				// Position 4 is the fifth row, the most the add button allows, and that row has no
				// divider below it.
				if (helper.getPosition() == 4) {
					helper.setVisible(R.id.listview_item_line_divide, false);
				} else {
					helper.setVisible(R.id.listview_item_line_divide, true);
				}
				helper.setOnClickListener(R.id.listview_item_line_btn_delete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDeleteLine(line);
					}
				});
				helper.setOnClickListener(R.id.listview_item_line_layout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Row taps only act in edit mode. They save the route's id and object,
						// then open the province selector with code 300 so the result goes to
						// updateRoute.
						if (editMode) {//编辑

							editingLineId = line.getId();
							editingLine = line;
							Intent intent = new Intent(CompletingProfileActivity.this, ProvinceSelectorActivity.class);
							startActivityForResult(intent, 300);
						}
					}
				});
			}
		};
		lineListView.setAdapter(lineAdapter);
	}

	/**
	 * Posts a new start/end province pair. On success, a route with the id from the response's
	 * data and the selector's names is added to both `lines` and the adapter. Its status follows
	 * editMode, so a route added while editing shows its delete button.
	 */
	private void addRoute(String[] provinceIds, final String[] names) {
		Map<String, String> params = new HashMap<>();
		params.put("start_province", provinceIds[0]);
		params.put("end_province", provinceIds[1]);
		params.put("form_token", System.currentTimeMillis() + "");//保证每次提交都独一无二
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));

		HttpClient.post(ApiUrls.addUserLineUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			public void handleResponse(String response) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (JsonUtils.isStatusOk(response)) {

					ToastUtil.showToast(context, "保存路线成功");
					V2Line line;
					if (!editMode)//非编辑模式
						line = new V2Line(false, JsonUtils.getData(response), names[0], names[1]);
					else
						line = new V2Line(true, JsonUtils.getData(response), names[0], names[1]);
					// `lines` is created on the first successful add, so after this the list is
					// never null.
					if (lines == null)
						lines = new ArrayList<>();
					lines.add(line);
					lineAdapter.add(line);
					// After an add at least one route exists, so the edit button shows, the empty
					// placeholder hides and the add-route area stops taking clicks.
					if (lines.size() >= 1) {
						editLineButton.setVisibility(View.VISIBLE);
						emptyLineText.setVisibility(View.GONE);
						emptyLineIcon.setVisibility(View.GONE);
						addLineLayout.setClickable(false);
					} else {
						addLineLayout.setClickable(true);
						editLineButton.setVisibility(View.GONE);
						emptyLineText.setVisibility(View.VISIBLE);
						emptyLineIcon.setVisibility(View.VISIBLE);
					}
					// Five routes is the limit shown: at five or more the add button is hidden.
					if (lines.size() >= 5) {
						addLineButton.setVisibility(View.GONE);
					} else {
						addLineButton.setVisibility(View.VISIBLE);
					}
				} else {
					String message = JsonUtils.getMessage(response);
					ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
				}

			}

			@Override
			public boolean onBefore(Request request, Context context) {
				boolean canload = NetworkUtils.isNetworkAvailable(CompletingProfileActivity.this.context);
				if (canload) {
					loadingDialog = new MessageDialog(CompletingProfileActivity.this.context, "保存路线中");
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
					loadingDialog.show();
				} else {
					ToastUtil.showToast(CompletingProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
				}
				return canload;
			}

			@Override
			public void onError(Request request, Exception e) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				ToastUtil.showToast(context, "系统繁忙，请稍后再试");
			}

		}, "post_my_information", context);
	}

	/**
	 * Asks before deleting. The positive button ("取消") only dismisses the dialog, and the negative
	 * button ("确定") dismisses it and calls deleteLine.
	 */
	private void confirmDeleteLine(final V2Line line) {
		new DialogBuilder(this).setTitle("提示")
				.setMessage("您确定删除路线" + line.getFrom() + "<——>" + line.getTo() + "吗？")
				.setStyle(3).setPositiveButton("取消", new DialogCallback() {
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
	 * Deletes one route on the server by id. On success every entry with that id is removed from
	 * `lines`. The adapter is then rebuilt from the rest with status true, since deletion is only
	 * offered in edit mode. A failed status shows a fixed failure toast rather than the server
	 * message.
	 */
	final void deleteLine(final V2Line deletedLine) {
		Map<String, String> params = new HashMap<>();
		params.put("form_token", System.currentTimeMillis() + "");//保证每次提交都独一无二
		params.put("time", System.currentTimeMillis() + "");
		params.put("user_line_id", deletedLine.getId());
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.deleteUserLineUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			public void handleResponse(String response) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (JsonUtils.isStatusOk(response)) {
					ToastUtil.showToast(context, "删除成功");
					List<V2Line> deleteLines = new ArrayList<V2Line>();
					List<V2Line> lines2 = new ArrayList<V2Line>();
					for (int i = 0; i < lines.size(); i++) {
						V2Line line = lines.get(i);
						if (line.getId().equals(deletedLine.getId())) {
							deleteLines.add(line);
						} else {
							lines2.add(new V2Line(true, line.getId(), line.getFrom(), line.getTo()));
						}
					}
					lines.removeAll(deleteLines);
					lineAdapter.clear();
					lineAdapter.addAll(lines2);
					//处理界面显示
					if (lines2.size() >= 5) {
						addLineButton.setVisibility(View.GONE);
						addLineLayout.setClickable(false);
					} else if (lines2.size() == 0) {
						addLineButton.setVisibility(View.GONE);
						editLineButton.setVisibility(View.GONE);
						emptyLineText.setVisibility(View.VISIBLE);
						emptyLineIcon.setVisibility(View.VISIBLE);
						editLineButton.setText("编辑路线");
						editMode = false;
						addLineLayout.setClickable(true);
					} else if (lines2.size() >= 1 && lines2.size() < 5) {
						addLineLayout.setClickable(false);
						addLineButton.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtil.showToast(context, "删除失败");
				}

			}

			@Override
			public boolean onBefore(Request request, Context context) {
				boolean canload = NetworkUtils.isNetworkAvailable(CompletingProfileActivity.this.context);
				if (canload) {
					loadingDialog = new MessageDialog(CompletingProfileActivity.this.context, "删除中");
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
					loadingDialog.show();
				} else {
					ToastUtil.showToast(CompletingProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
				}
				return canload;
			}

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context, "系统繁忙，请稍后再试");
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}

		}, "request_my_information", context);

	}

	/**
	 * On a press, if KeyboardUtils reports the touch is outside the focused view, the soft
	 * keyboard is hidden, and the event then goes through normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 获取当前拥有焦点的控件
			View view = getCurrentFocus();
			if (KeyboardUtils.isTouchOutside(view, event)) {
				// 点击的不是输入框区域
				// 隐藏输入法键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);

		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);

	}

	/**
	 * Sends new start and end provinces for an existing route id. On success, entries with that id
	 * are removed from `lines` and a new route with the same id and the new names is appended. So
	 * an edited route moves to the end of the list.
	 */
	private void updateRoute(String[] provinceIds, final String[] names, final String lineId) {
		Map<String, String> params = new HashMap<>();
		params.put("start_province", provinceIds[0]);
		params.put("end_province", provinceIds[1]);
		params.put("line_id", lineId);
		params.put("form_token", System.currentTimeMillis() + "");//保证每次提交都独一无二
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));

		HttpClient.post(ApiUrls.editUserLineUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			public void handleResponse(String response) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (JsonUtils.isStatusOk(response)) {
					ToastUtil.showToast(context, "更新路线成功");
					List<V2Line> deleteLines = new ArrayList<V2Line>();
					V2Line updateLine = null;
					for (int i = 0; i < lines.size(); i++) {
						V2Line line = lines.get(i);
						if (line.getId().equals(lineId)) {
							deleteLines.add(line);
							updateLine = line;
						}
					}
					lines.removeAll(deleteLines);
					V2Line line;
					if (!editMode)//非编辑模式
						line = new V2Line(false, lineId, names[0], names[1]);
					else
						line = new V2Line(true, lineId, names[0], names[1]);
					lines.add(line);
					lineAdapter.remove(updateLine);
					// The adapter is cleared and rebuilt from `lines` with status true. This keeps
					// delete buttons visible, since route editing is reached only from edit mode.
					lineAdapter.clear();
					List<V2Line> lines2 = new ArrayList<>();
					for (int i = 0; i < lines.size(); i++) {
						V2Line temp = lines.get(i);
						lines2.add(new V2Line(true, temp.getId(), temp.getFrom(), temp.getTo()));
					}
					lineAdapter.addAll(lines2);
				} else {
					String message = JsonUtils.getMessage(response);
					ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
				}

			}

			@Override
			public boolean onBefore(Request request, Context context) {
				boolean canload = NetworkUtils.isNetworkAvailable(CompletingProfileActivity.this.context);
				if (canload) {
					loadingDialog = new MessageDialog(CompletingProfileActivity.this, "更新路线中");
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
					loadingDialog.show();
				} else {
					ToastUtil.showToast(CompletingProfileActivity.this.context, "网络连接失败，请检查一下网络设置");
				}
				return canload;
			}

			@Override
			public void onError(Request request, Exception e) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				ToastUtil.showToast(context, "系统繁忙，请稍后再试");
			}

		}, "update_my_line", context);

	}


}
