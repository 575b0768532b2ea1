/*
 * Shows and edits a driver's profile on a beta screen. It fetches personal info from the server,
 * fills the text fields and five certificate thumbnails, and caches the text values in app
 * preferences. Tapping a thumbnail opens a picture picker with a request code from 10001 to 10005.
 * The chosen path comes back in onActivityResult, is stored in that slot's path field, and is
 * re-encoded and uploaded with a type code from "1" to "5". The common-lines button opens an
 * editor whose result replaces commonLines and rebuilds the list adapter. The profile request is
 * tagged so that onDestroy can cancel it.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.model.PersonalInfo;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.BitmapUtils;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内测版个人资料页面
 */
public class PersonalProfileBetaSpecialVersionActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameText, phoneText, cartDescText, cartNoText, lengthText, loadText, volumeText;
	private Button backButton;
	TextView headerTitle;
	private TextView photoTitle;
	ImageView backImage;
	private ImageView photoMoreIcon;
	RoundedImageView idCardImage, driverLicenseImage, drivingLicenseImage, operationCertificateImage,
			personCartImage;
	private Button commonLinesButton;
	private Button headerButton;
	private TextView editText;
	private TextView pageTitle;
	LoadingLayout loadingLayout;
	List<CommonLine> commonLines;
	MyListView commonLinesList;
	private final int requestId = 1433;
	QuickAdapter<CommonLine> commonLineAdapter;
	/**
	 * Decides whether a slot's stored path is handed to the picker; this class reads it but never
	 * assigns it, and uploadCertificateImage returns it.
	 */
	boolean hasPictures;
	/**
	 * Local file paths of the last picture chosen for each slot, set in onActivityResult before
	 * that picture is uploaded.
	 */
	private String idCardPath, driverLicensePath, registrationPath, operationCertificatePath, humanTruckPath;
	/**
	 * Re-encoded copies written by uploadPicture; one entry is added for each successful save.
	 */
	private List<String> uploadedPaths = new ArrayList<String>();
	/**
	 * Full image addresses for the five slots, appended by showPersonalInfo in a fixed order.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	String tempPath, tempName;
	private TextView popupFirstItem, popupSecondItem;
	PopupWindow popupWindow;
	private LinearLayout popupContainer;
	AlertDialog alertDialog;
	/**
	 * Becomes true only once cachePersonalInfo has written the server values to preferences.
	 */
	boolean infoLoaded = false;

	int pendingCount = 0;
	int completedCount = 0;

	@Override
	public void onClick(View v) {
		// One Intent serves every case: each case sets its target class and extras. The request
		// code passed to startActivityForResult is what onActivityResult later matches.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.button_personal_profile_common_lines:
			intent.setClass(context, CommonLinesBetaActivity.class);
			intent.putExtra("flag", true);
			if (null != commonLines) {
				// Cast to Serializable because putExtra has no List overload.
				intent.putExtra("edit_common_lines", (Serializable) commonLines);
			}
			startActivityForResult(intent, 10007);
			break;
		case R.id.image_personal_profile_id_card:
			intent.setClass(context, UploadPicturesActivity.class);
			intent.putExtra("flag", "id_card");
			// Only the id-card slot also skips an empty path; the other slots pass their path
			// whenever hasPictures is true, even if it is still null.
			if (hasPictures && !("").equals(idCardPath)) {
				intent.putExtra("path", idCardPath);
			}
			// The code extra mirrors the request code, so 10001 here comes back to
			// onActivityResult, which uploads with type "1".
			intent.putExtra("code", 10001);
			intent.putExtra("title", "身份证照");
			startActivityForResult(intent, 10001);
			break;
		case R.id.image_personal_profile_driver_license:
			intent.setClass(context, UploadPicturesActivity.class);
			intent.putExtra("flag", "driver_license");
			if (hasPictures) {
				intent.putExtra("path", driverLicensePath);
			}
			intent.putExtra("code", 10002);
			intent.putExtra("title", "驾驶证照");
			startActivityForResult(intent, 10002);
			break;
		case R.id.image_personal_profile_vehicle_license:
			intent.setClass(context, UploadPicturesActivity.class);
			intent.putExtra("flag", "registration");
			if (hasPictures) {
				intent.putExtra("path", registrationPath);
			}
			intent.putExtra("code", 10003);
			intent.putExtra("title", "行驶证照");
			startActivityForResult(intent, 10003);
			break;
		case R.id.image_personal_profile_transport_license:
			intent.setClass(context, UploadPicturesActivity.class);
			intent.putExtra("flag", "operation_certificate");
			if (hasPictures) {
				intent.putExtra("path", operationCertificatePath);
			}
			intent.putExtra("code", 10004);
			intent.putExtra("title", "营运证照");
			startActivityForResult(intent, 10004);
			break;
		case R.id.image_personal_profile_human_truck:
			intent.setClass(context, UploadPicturesActivity.class);
			intent.putExtra("flag", "human_truck");
			if (hasPictures) {
				intent.putExtra("path", humanTruckPath);
			}
			intent.putExtra("code", 10005);
			intent.putExtra("title", "45度人车照");
			startActivityForResult(intent, 10005);
			break;
		case R.id.button_personal_profile_add_common_lines:
			intent.setClass(this, CommonLinesBetaActivity.class);
			if (null != commonLines) {
				intent.putExtra("edit_common_lines", (Serializable) commonLines);
			}
			// A false flag marks the add/edit flow, and 10000 is the only common-lines request
			// code that onActivityResult handles.
			intent.putExtra("flag", false);
			startActivityForResult(intent, 10000);
			break;
		}
	}

	@Override
	protected void initListener() {
		// 姓名
		nameText = (TextView) findViewById(R.id.text_personal_profile_beta_name);
		// 照片标题
		photoTitle = (TextView) findViewById(R.id.text_personal_profile_beta_photo);
		// 电话
		phoneText = (TextView) findViewById(R.id.text_personal_profile_beta_phone);
		// 车型
		cartDescText = (TextView) findViewById(R.id.text_personal_profile_beta_cart_desc);
		// 车牌
		cartNoText = (TextView) findViewById(R.id.text_personal_profile_beta_cart_no);
		// 车长
		lengthText = (TextView) findViewById(R.id.text_personal_profile_beta_length);
		// 载重
		loadText = (TextView) findViewById(R.id.text_personal_profile_beta_load);
		// 体积
		volumeText = (TextView) findViewById(R.id.text_personal_profile_beta_volume);
		// 身份证照
		idCardImage = (RoundedImageView) findViewById(R.id.image_personal_profile_id_card);
		idCardImage.setOnClickListener(this);
		// 驾驶证照
		driverLicenseImage = (RoundedImageView) findViewById(R.id.image_personal_profile_driver_license);
		driverLicenseImage.setOnClickListener(this);
		// 行驶证照
		drivingLicenseImage = (RoundedImageView) findViewById(R.id.image_personal_profile_vehicle_license);
		drivingLicenseImage.setOnClickListener(this);
		// 营运证照
		operationCertificateImage = (RoundedImageView) findViewById(R.id.image_personal_profile_transport_license);
		operationCertificateImage.setOnClickListener(this);
		// 45度人车照
		personCartImage = (RoundedImageView) findViewById(R.id.image_personal_profile_human_truck);
		personCartImage.setOnClickListener(this);
		commonLinesButton = (Button) findViewById(R.id.button_personal_profile_add_common_lines);
		commonLinesButton.setOnClickListener(this);
		commonLinesList = (MyListView) findViewById(R.id.list_personal_profile_common_lines);
		loadingLayout = (LoadingLayout) findViewById(R.id.loadingview_personal_profile_loading_layout);
		photoMoreIcon = (ImageView) findViewById(R.id.image_personal_profile_photo_more);
		// The photo section shows no "more" icon on this screen and uses a fixed grey title.
		photoMoreIcon.setVisibility(View.GONE);
		photoTitle.setText("资料照片");
		photoTitle.setTextColor(Color.parseColor("#666666"));
		backButton = (Button) findViewById(R.id.button_personal_profile_back);
		backImage = (ImageView) findViewById(R.id.image_personal_profile_back);
		headerTitle = (TextView) findViewById(R.id.text_personal_profile_header_title);

		// Back and loading-view clicks go to separate listener classes that hold this activity.
		backButton.setOnClickListener(new BackButtonListener(this));
		loadingLayout.setOnClickListener(new LoadingClickListener(this));
	}

	@Override
	protected void initData() {
		// The loading view is shown before the request starts, so the page is covered while the
		// request is in flight.
		loadingLayout.showLoading();
		requestPersonalInfo();
	}

	final void requestPersonalInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// form_token and time both come from the current milliseconds, so each request carries
		// fresh values; sign and token are read from preferences, with an empty default.
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));
		// The response goes to PersonalInfoCallback. The tag given here is the one onDestroy
		// cancels.
		HttpClient.post("http://driver.api.example/user/getPersonalInfo", params,
				new PersonalInfoCallback(this), "personal_profile_request", context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改常用线路
		if (requestCode == 10000 && resultCode == RESULT_OK) {
			if (null != data) {
				// When data is null, the previous commonLines is kept and the adapter is still
				// rebuilt from it.
				commonLines = (List<CommonLine>) data.getSerializableExtra("select_common_lines");
			}
			commonLineAdapter = new CommonLinesAdapter(this, context, R.layout.layout_common_line_list_item, commonLines);
			commonLinesList.setAdapter(commonLineAdapter);
		}
		// 上传身份证照
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			// The path field is updated before the upload starts, so the next tap on this slot
			// hands the new path to the picker when hasPictures is set.
			idCardPath = data.getStringExtra("select_result");
			uploadPicture(idCardPath, "1");
		}
		// 上传驾驶证照
		if (requestCode == 10002 && resultCode == RESULT_OK) {
			driverLicensePath = data.getStringExtra("select_result");
			uploadPicture(driverLicensePath, "2");
		}
		// 上传行驶证照
		if (requestCode == 10003 && resultCode == RESULT_OK) {
			registrationPath = data.getStringExtra("select_result");
			uploadPicture(registrationPath, "3");
		}
		// 上传营运证照
		if (requestCode == 10004 && resultCode == RESULT_OK) {
			operationCertificatePath = data.getStringExtra("select_result");
			uploadPicture(operationCertificatePath, "4");
		}
		// 上传45人车照
		if (requestCode == 10005 && resultCode == RESULT_OK) {
			humanTruckPath = data.getStringExtra("select_result");
			uploadPicture(humanTruckPath, "5");
		}
	}

	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		// The layout is set here because initView and initListener look up their views in it.
		setContentView(R.layout.activity_personal_profile_beta_layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the profile request by the tag set in requestPersonalInfo.
		HttpClient.cancel("personal_profile_request");
	}
	void showPersonalInfo(PersonalInfo personalInfo) {
		// The phone number comes from preferences, not from the server response; every other text
		// field comes from personalInfo.data.
		nameText.setText(personalInfo.data.real_name);
		phoneText.setText(AppPreferences.getInstance().getString("phone_number", ""));
		cartDescText.setText(personalInfo.data.cart_desc);
		cartNoText.setText(personalInfo.data.cart_no);
		lengthText.setText(personalInfo.data.length);
		loadText.setText(personalInfo.data.load);
		volumeText.setText(personalInfo.data.volume);
		// Each thumbnail address is the server path appended to the API host. The image is resized
		// to 100 by 100 and centre-cropped, with a placeholder shown while it loads.
		Picasso.with(getBaseContext()).load("http://driver.api.example" + personalInfo.data.id_card)
				.placeholder(R.drawable.common_sign_no_sm).resize(100, 100).centerCrop().into(idCardImage);
		Picasso.with(getBaseContext()).load("http://driver.api.example" + personalInfo.data.driver_license)
				.placeholder(R.drawable.common_sign_no_sm).resize(100, 100).centerCrop().into(driverLicenseImage);
		Picasso.with(getBaseContext()).load("http://driver.api.example" + personalInfo.data.driving_license)
				.placeholder(R.drawable.common_sign_no_sm).resize(100, 100).centerCrop().into(drivingLicenseImage);
		Picasso.with(getBaseContext()).load("http://driver.api.example" + personalInfo.data.operation_certificate)
				.placeholder(R.drawable.common_sign_no_sm).resize(100, 100).centerCrop().into(operationCertificateImage);
		Picasso.with(getBaseContext()).load("http://driver.api.example" + personalInfo.data.person_cart_image)
				.placeholder(R.drawable.common_sign_no_sm).resize(100, 100).centerCrop().into(personCartImage);
		// The order is id card, driver license, driving license, operation certificate, then
		// person-with-truck; each call appends five more entries.
		imageUrls.add("http://driver.api.example" + personalInfo.data.id_card);
		imageUrls.add("http://driver.api.example" + personalInfo.data.driver_license);
		imageUrls.add("http://driver.api.example" + personalInfo.data.driving_license);
		imageUrls.add("http://driver.api.example" + personalInfo.data.operation_certificate);
		imageUrls.add("http://driver.api.example" + personalInfo.data.person_cart_image);
		// Caching runs last, after the views are filled, and is what sets infoLoaded.
		cachePersonalInfo(personalInfo);
	}

	private void cachePersonalInfo(PersonalInfo personalInfo) {
		AppPreferences.getInstance().putString("real_name", personalInfo.data.real_name);
		// cart_type stores the readable description, while cart_type_id stores the server's type
		// value.
		AppPreferences.getInstance().putString("cart_type", personalInfo.data.cart_desc);
		AppPreferences.getInstance().putString("cart_type_id", personalInfo.data.cart_type);
		AppPreferences.getInstance().putString("cart_no", personalInfo.data.cart_no);
		AppPreferences.getInstance().putString("length", personalInfo.data.length);
		AppPreferences.getInstance().putString("load", personalInfo.data.load);
		AppPreferences.getInstance().putString("volume", personalInfo.data.volume);
		infoLoaded = true;
	}

	@Override
	protected void initView() {
		// The header title and edit label are fixed text here; their clicks are handled by
		// separate listener classes that hold this activity.
		pageTitle = (TextView) findViewById(R.id.text_footer_bar_title);
		headerButton = (Button) findViewById(R.id.button_personal_profile_header_back);
		editText = (TextView) findViewById(R.id.text_personal_profile_edit);
		editText.setText("编辑");
		pageTitle.setText("个人资料");
		headerButton.setOnClickListener(new HeaderButtonClickListener(this));
		editText.setOnClickListener(new EditTextClickListener(this));
	}

	public void uploadPicture(String sendPath, String type) {
		try {
			// Example: a picked photo decodes to a bitmap and saveBitmap returns a new file path,
			// which is recorded in uploadedPaths and uploaded. If decoding yields null or saving
			// returns an empty path, the original file is sent unchanged.
			Bitmap bitmap = BitmapUtils.decodeSampled(sendPath);
			if (null != bitmap) {
				String savePath = BitmapUtils.saveBitmap(context, bitmap);
				if (!("").equals(savePath)) {
					uploadedPaths.add(savePath);
					uploadCertificateImage(savePath, type);
				} else {
					uploadCertificateImage(sendPath, type);
				}
			} else {
				uploadCertificateImage(sendPath, type);
			}
		} catch (Exception e) {
			// Any exception while decoding, saving or starting the upload ends with a toast asking
			// the user to retry.
			ToastUtil.showToast(context, "上传异常，请重试");
			e.printStackTrace();
		}
	}

	private boolean uploadCertificateImage(String path, String type) {
		// type is the slot code, "1" to "5", chosen in onActivityResult; form_token and time are
		// fresh millisecond stamps.
		RequestParam[] formParams = {
				new RequestParam("ctype", type),
				new RequestParam("form_token", System.currentTimeMillis() + ""),
				new RequestParam("time", System.currentTimeMillis() + ""),
				new RequestParam("sign", AppPreferences.getInstance().getString("sign", "")),
				new RequestParam("token", AppPreferences.getInstance().getString("token", "")) };
		// The file is sent in the "image" field, and UploadCallback receives this activity
		// together with the type and path.
		HttpClient.getInstance().uploadFile("http://driver.api.example/upload/uploadCertificateImage", "image",
				new File(path), formParams, new UploadCallback(this, type, path), "post_single_file", context);
		// The return is only the current hasPictures value; the upload result arrives later
		// through UploadCallback.
		return hasPictures;
	}

	/**
	 * Binds the two options and the outer container of an inflated popup view to their listener
	 * classes. The view must contain all three ids, or the setOnClickListener calls fail on a null
	 * view.
	 */
	public void initPop(View popupView) {
		popupFirstItem = (TextView) popupView.findViewById(R.id.text_popup_first_pic);
		popupSecondItem = (TextView) popupView.findViewById(R.id.text_popup_second_pic);
		popupContainer = (LinearLayout) popupView.findViewById(R.id.id_popup_container);
		popupFirstItem.setOnClickListener(new PopupFirstItemListener(this));
		popupSecondItem.setOnClickListener(new PopupSecondItemListener(this));
		popupContainer.setOnClickListener(new PopupContainerClickListener(this));
	}

}
