/*
 * Shows a driver's profile screen and lets the driver supply five certificate photos and a set of
 * common lines. On load it posts a profile request under the tag "personal_profile_request", which
 * onDestroy cancels. The reply is handled by PersonalInfoCallback; fillPersonalInfo fills the text
 * fields and thumbnails, builds the gallery URL list and caches the fields in AppPreferences. Each
 * tap re-reads the "is_personal_profile_completed" flag. When it is set, a tile opens the gallery;
 * when it is not, a tile opens UploadPicturesActivity. Results come back through onActivityResult,
 * which compresses the chosen file and uploads it with a type flag.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.model.PersonalInfo;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.RequestParam;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.ui.MyScrollView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.dialog.ListDialogBuilder;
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
 * onClick here handles the five image tiles and the common-lines buttons; submit, retry and back
 * each get their own listener object holding this activity.
 */
public class PersonalProfileBetaActivity extends BaseActivity implements
		View.OnClickListener {
	TextView statusText, headerText;
	MyScrollView scrollView;
	MyListView commonLinesList;
	LoadingLayout loadingLayout;
	ImageView avatarView, headImage;
	private TextView titleText;
	private TextView titleRightText;
	private Button titleRightButton;

	private Button submitButton;
	private Button editCommonLinesButton;

	private ListDialogBuilder selectDialog;
	private TextView nameText, phoneText, cartTypeText, cartNoText, lengthText,
			loadText, volumeText;
	RoundedImageView idCardImage, driverLicenseImage, drivingLicenseImage,
			operationCertificateImage, personCartImage;
	AlertDialog dialog;

	/**
	 * commonLines stays null until CommonLinesBetaActivity returns a list, and only a non-null
	 * list is sent back to that editor as an extra.
	 */
	QuickAdapter<CommonLine> commonLinesAdapter;
	List<CommonLine> commonLines;

	// 是否个人资料已完善
	boolean profileCompleted = false;
	// 是否有上传过的图片文件
	boolean hasPendingUpload;
	// 上传的图片文件路径
	private String idCardPath, driverLicensePath, registrationPath,
			operationCertificatePath, humanTruckPath;
	// 上传的图片列表
	private List<String> uploadedPaths = new ArrayList<String>();
	// 已存在于网络上的图片路径
	private List<String> imageUrls = new ArrayList<String>();

	private Handler handler = new ProfileHandler(this);

	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_profile_beta);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This tag matches the one given to HttpClient.post in requestPersonalInfo, so the pending
		// profile request is cancelled along with the screen.
		HttpClient.cancel("personal_profile_request");
	}

	@Override
	protected void initListener() {
		// findViewById only finds these views after parseIntent has set
		// activity_personal_profile_beta as the content view.
		scrollView = (MyScrollView) findViewById(R.id.personal_info_scroll);
		nameText = (TextView) findViewById(R.id.txt_personal_info_name);
		headerText = (TextView) findViewById(R.id.txt_page_header);
		phoneText = (TextView) findViewById(R.id.txt_personal_info_phone);
		cartTypeText = (TextView) findViewById(R.id.txt_personal_info_vehicle_type);
		cartNoText = (TextView) findViewById(R.id.txt_personal_info_vehicle_id);
		lengthText = (TextView) findViewById(R.id.txt_personal_info_vehicle_length);
		loadText = (TextView) findViewById(R.id.txt_personal_info_vehicle_load);
		volumeText = (TextView) findViewById(R.id.txt_personal_info_vehicle_volume);
		idCardImage = (RoundedImageView) findViewById(R.id.image_history_id_card);
		idCardImage.setOnClickListener(this);
		driverLicenseImage = (RoundedImageView) findViewById(R.id.image_history_driver_license);
		driverLicenseImage.setOnClickListener(this);
		drivingLicenseImage = (RoundedImageView) findViewById(R.id.image_history_driving_license);
		drivingLicenseImage.setOnClickListener(this);
		operationCertificateImage = (RoundedImageView) findViewById(R.id.image_history_operation_certificate);
		operationCertificateImage.setOnClickListener(this);
		personCartImage = (RoundedImageView) findViewById(R.id.image_history_person_cart);
		personCartImage.setOnClickListener(this);
		editCommonLinesButton = (Button) findViewById(R.id.btn_common_lines_edit);
		editCommonLinesButton.setOnClickListener(this);
		commonLinesList = (MyListView) findViewById(R.id.list_personal_info_common_lines);
		loadingLayout = (LoadingLayout) findViewById(R.id.content_container);
		avatarView = (ImageView) findViewById(R.id.image_personal_info_header);
		submitButton = (Button) findViewById(R.id.btn_complete_personal_info);
		headImage = (ImageView) findViewById(R.id.image_header);
		statusText = (TextView) findViewById(R.id.txt_driver_status);
		// Passing the activity into these listener objects lets them reach its fields and methods.
		submitButton.setOnClickListener(new SubmitClickListener(this));
		loadingLayout.setOnClickListener(new LoadingRetryListener(this));
	}

	@Override
	protected void initData() {
		// The loading state is shown before the request goes out; the request's result is
		// delivered to PersonalInfoCallback.
		loadingLayout.showLoading();
		requestPersonalInfo();
		// This read only gives a starting value; onClick reads the preference again on every tap.
		profileCompleted = AppPreferences.getInstance().getBoolean(
				"is_personal_profile_completed", false);
	}

	/**
	 * 请求个人信息
	 */
	final void requestPersonalInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// form_token and time each come from a separate currentTimeMillis call, so the two values
		// can differ by a millisecond.
		params.put("form_token", "" + System.currentTimeMillis());
		params.put("time", "" + System.currentTimeMillis());
		// sign and token come from preferences and fall back to an empty string when they are
		// absent.
		params.put("sign", AppPreferences.getInstance().getString(
				"sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));
		HttpClient.post("http://app.freight.example/user/getPersonalInfo",
				params, new PersonalInfoCallback(this),
				"personal_profile_request", context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10000 comes from the common-lines editor. If data is null, the previous
		// commonLines is kept and the adapter is still rebuilt around it.
		if (requestCode == 10000 && resultCode == RESULT_OK) {
			if (data != null) {
				commonLines = (List<CommonLine>) data
						.getSerializableExtra("select_common_lines");
			}
			// A new adapter is built and set for every result, instead of updating the existing
			// one.
			commonLinesAdapter = new CommonLinesAdapter(PersonalProfileBetaActivity.this,
					PersonalProfileBetaActivity.this.context,
					R.layout.item_common_lines, commonLines);
			commonLinesList.setAdapter(commonLinesAdapter);
		}
		// Each request code 10001–10005 pairs with the upload type flag "1"–"5" (id card, driver
		// license, registration, operation certificate, human truck). The chosen path is kept in a
		// field so onClick can pass it back to the picker later.
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			idCardPath = data.getStringExtra("select_result");
			uploadImage(idCardPath, "1");
		}
		if (requestCode == 10002 && resultCode == RESULT_OK) {
			driverLicensePath = data.getStringExtra("select_result");
			uploadImage(driverLicensePath, "2");
		}
		if (requestCode == 10003 && resultCode == RESULT_OK) {
			registrationPath = data.getStringExtra("select_result");
			uploadImage(registrationPath, "3");
		}
		if (requestCode == 10004 && resultCode == RESULT_OK) {
			operationCertificatePath = data
					.getStringExtra("select_result");
			uploadImage(operationCertificatePath, "4");
		}
		if (requestCode == 10005 && resultCode == RESULT_OK) {
			humanTruckPath = data.getStringExtra("select_result");
			uploadImage(humanTruckPath, "5");
		}
	}

	/**
	 * 更新个人信息界面显示
	 */
	void fillPersonalInfo(PersonalInfo info) {
		// All profile values are read from info.data, except the phone number, which comes from
		// preferences.
		nameText.setText(info.data.real_name);
		phoneText.setText(AppPreferences.getInstance().getString(
				"phone_number", ""));
		cartTypeText.setText(info.data.cart_desc);
		cartNoText.setText(info.data.cart_no);
		lengthText.setText(info.data.length);
		loadText.setText(info.data.load);
		volumeText.setText(info.data.volume);
		// Each image field is a server-relative path joined to the host. The bitmap placeholder
		// shows while the image loads, and the result is cropped to a 100x100 centre.
		Picasso.with(getBaseContext())
				.load("http://app.freight.example" + info.data.id_card)
				.placeholder(R.drawable.bg_image_picker).resize(100, 100)
				.centerCrop().into(idCardImage);
		Picasso.with(getBaseContext())
				.load("http://app.freight.example" + info.data.driver_license)
				.placeholder(R.drawable.bg_image_picker).resize(100, 100)
				.centerCrop().into(driverLicenseImage);
		Picasso.with(getBaseContext())
				.load("http://app.freight.example" + info.data.driving_license)
				.placeholder(R.drawable.bg_image_picker).resize(100, 100)
				.centerCrop().into(drivingLicenseImage);
		Picasso.with(getBaseContext())
				.load("http://app.freight.example" + info.data.operation_certificate)
				.placeholder(R.drawable.bg_image_picker).resize(100, 100)
				.centerCrop().into(operationCertificateImage);
		Picasso.with(getBaseContext())
				.load("http://app.freight.example" + info.data.person_cart_image)
				.placeholder(R.drawable.bg_image_picker).resize(100, 100)
				.centerCrop().into(personCartImage);
		// URLs are added in tile order, so the positions 0–4 that onClick sends to the gallery
		// index these entries. For example, the driving-license tile opens at entry 2.
		imageUrls.add("http://app.freight.example" + info.data.id_card);
		imageUrls.add("http://app.freight.example" + info.data.driver_license);
		imageUrls.add("http://app.freight.example" + info.data.driving_license);
		imageUrls.add("http://app.freight.example" + info.data.operation_certificate);
		imageUrls.add("http://app.freight.example" + info.data.person_cart_image);
		// Caching the fields lets other code read the profile from preferences without a new
		// request.
		saveProfileToPrefs(info);
	}

	/**
	 * 保存个人资料信息到配置文件中
	 * 
	 * @param info 个人资料
	 */
	private void saveProfileToPrefs(PersonalInfo info) {
		// The keys "real_name", "cart_type", "cart_no", "length", "load" and "volume" are the ones
		// other readers must use.
		AppPreferences.getInstance().putString("real_name",
				info.data.real_name);
		AppPreferences.getInstance().putString("cart_type",
				info.data.cart_desc);
		AppPreferences.getInstance().putString("cart_no", info.data.cart_no);
		AppPreferences.getInstance().putString("length", info.data.length);
		AppPreferences.getInstance().putString("load", info.data.load);
		AppPreferences.getInstance().putString("volume", info.data.volume);
	}

	@Override
	protected void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleRightButton = (Button) findViewById(R.id.title_right_btn);
		titleRightText = (TextView) findViewById(R.id.title_right_text);
		// The right-hand title text is hidden, and the right button gets TitleBackListener.
		titleRightText.setVisibility(View.GONE);
		titleText.setText("个人资料");
		titleRightButton.setOnClickListener(new TitleBackListener(this));
	}

	@Override
	public void onClick(View v) {
		// One Intent is filled differently depending on the branch and the id of the tapped view.
		Intent intent = new Intent();
		// Reading the flag again on each tap means a completion saved elsewhere changes tile
		// behaviour without recreating the screen.
		profileCompleted = AppPreferences.getInstance().getBoolean(
				"is_personal_profile_completed", false);
		// In the completed branch, every image tile opens ImageGalleryActivity with all collected
		// URLs, the tile's index and the same title.
		if (profileCompleted) {
			switch (v.getId()) {
			case R.id.image_history_id_card:
				intent.setClass(PersonalProfileBetaActivity.this, ImageGalleryActivity.class);
				// This cast works because imageUrls is created as an ArrayList.
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", 0);
				intent.putExtra("head_title", "证件照片");
				startActivity(intent);
				break;
			case R.id.image_history_driver_license:
				intent.setClass(PersonalProfileBetaActivity.this, ImageGalleryActivity.class);
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", 1);
				intent.putExtra("head_title", "证件照片");
				startActivity(intent);
				break;
			case R.id.image_history_driving_license:
				intent.setClass(PersonalProfileBetaActivity.this, ImageGalleryActivity.class);
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", 2);
				intent.putExtra("head_title", "证件照片");
				startActivity(intent);
				break;
			case R.id.image_history_operation_certificate:
				intent.setClass(PersonalProfileBetaActivity.this, ImageGalleryActivity.class);
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", 3);
				intent.putExtra("head_title", "证件照片");
				startActivity(intent);
				break;
			case R.id.image_history_person_cart:
				intent.setClass(PersonalProfileBetaActivity.this, ImageGalleryActivity.class);
				intent.putStringArrayListExtra("images",
						(ArrayList<String>) imageUrls);
				intent.putExtra("position", 4);
				intent.putExtra("head_title", "证件照片");
				startActivity(intent);
				break;
			// Both branches open the common-lines editor with flag false and request code 10000,
			// which onActivityResult handles.
			case R.id.btn_common_lines_edit:
				intent.setClass(PersonalProfileBetaActivity.this, CommonLinesBetaActivity.class);
				if (commonLines != null) {
					intent.putExtra("edit_common_lines",
							(Serializable) commonLines);
				}
				intent.putExtra("flag", false);
				startActivityForResult(intent, 10000);
				break;
			}
		} else {
			// In the uncompleted branch, each tile opens UploadPicturesActivity with a type flag,
			// a title and a request code. The same code is sent as the "code" extra and as the
			// result code onActivityResult checks.
			switch (v.getId()) {
			case R.id.image_history_id_card:
				intent.setClass(context, UploadPicturesActivity.class);
				intent.putExtra("flag", "id_card");
				// A path is only handed back to the picker once hasPendingUpload is set. Only the
				// id-card case also checks that the path is not an empty string.
				if (hasPendingUpload && !"".equals(idCardPath)) {
					intent.putExtra("path", idCardPath);
				}
				intent.putExtra("code", 10001);
				intent.putExtra("title", "身份证照");
				startActivityForResult(intent, 10001);
				break;
			case R.id.image_history_driver_license:
				intent.setClass(context, UploadPicturesActivity.class);
				intent.putExtra("flag", "driver_license");
				if (hasPendingUpload) {
					intent.putExtra("path", driverLicensePath);
				}
				intent.putExtra("code", 10002);
				intent.putExtra("title", "驾驶证照");
				startActivityForResult(intent, 10002);
				break;
			case R.id.image_history_driving_license:
				intent.setClass(context, UploadPicturesActivity.class);
				intent.putExtra("flag", "registration");
				if (hasPendingUpload) {
					intent.putExtra("path", registrationPath);
				}
				intent.putExtra("code", 10003);
				intent.putExtra("title", "行驶证照");
				startActivityForResult(intent, 10003);
				break;
			case R.id.image_history_operation_certificate:
				intent.setClass(context, UploadPicturesActivity.class);
				intent.putExtra("flag", "operation_certificate");
				if (hasPendingUpload) {
					intent.putExtra("path", operationCertificatePath);
				}
				intent.putExtra("code", 10004);
				intent.putExtra("title", "营运证照");
				startActivityForResult(intent, 10004);
				break;
			case R.id.image_history_person_cart:
				intent.setClass(context, UploadPicturesActivity.class);
				intent.putExtra("flag", "human_truck");
				if (hasPendingUpload) {
					intent.putExtra("path", humanTruckPath);
				}
				intent.putExtra("code", 10005);
				intent.putExtra("title", "45度人车照");
				startActivityForResult(intent, 10005);
				break;
			case R.id.btn_common_lines_edit:
				intent.setClass(PersonalProfileBetaActivity.this, CommonLinesBetaActivity.class);
				if (commonLines != null) {
					intent.putExtra("edit_common_lines",
							(Serializable) commonLines);
				}
				intent.putExtra("flag", false);
				startActivityForResult(intent, 10000);
				break;
			// The add button opens the same editor with flag true and request code 10007.
			case R.id.btn_add_common_lines:
				intent.setClass(context, CommonLinesBetaActivity.class);
				intent.putExtra("flag", true);
				if (commonLines != null) {
					intent.putExtra("edit_common_lines",
							(Serializable) commonLines);
				}
				startActivityForResult(intent, 10007);
				break;
			}
		}
	}

	/**
	 * 显示选择对话框
	 */
	final void showSelectDialog() {
		// The dialog is anchored to the header_line view and holds one item whose clicks go to
		// DialogItemListener.
		selectDialog = new ListDialogBuilder(PersonalProfileBetaActivity.this)
				.setAnchor(findViewById(R.id.header_line))
				.addItem(R.id.btn_register, R.layout.dialog_left_button,
						new DialogItemListener(PersonalProfileBetaActivity.this));
		selectDialog.show();
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param path
	 *            图片本地路径
	 * @param flag
	 *            图片类型
	 */
	public void uploadImage(String path, String flag) {
		Bitmap bitmap;
		try {
			// The image is decoded with sampling and saved as a new file. If the save returns a
			// non-empty path, that smaller copy is uploaded; if decoding gives null or the save
			// path is empty, the original file is uploaded.
			bitmap = BitmapUtils.decodeSampled(path);
			if (bitmap != null) {
				String compressedPath = BitmapUtils.saveBitmap(context, bitmap);
				if (!"".equals(compressedPath)) {
					// uploadedPaths records every compressed copy this screen creates; original
					// files are never added to it.
					uploadedPaths.add(compressedPath);
					uploadCertificate(compressedPath, flag);
				} else {
					uploadCertificate(path, flag);
				}
			} else {
				uploadCertificate(path, flag);
			}
		} catch (Exception e) {
			ToastUtil.showToast(context, "上传异常，请重试");
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片请求
	 * 
	 * @param path
	 *            上传图片路径
	 * @param flag
	 *            上传图片类型
	 * @return true / false
	 */
	private boolean uploadCertificate(String path, String flag) {
		// The array holds exactly five entries. ctype carries the type flag "1"–"5", and the other
		// four match the auth fields used by requestPersonalInfo.
		RequestParam[] params = new RequestParam[5];
		params[0] = new RequestParam("ctype", flag);
		params[1] = new RequestParam("form_token",
				System.currentTimeMillis() + "");
		params[2] = new RequestParam("time",
				System.currentTimeMillis() + "");
		params[3] = new RequestParam("sign", AppPreferences.getInstance()
				.getString("sign", ""));
		params[4] = new RequestParam("token", AppPreferences.getInstance()
				.getString("token", ""));
		// The file is sent under the form field "image" with the tag "post_single_file".
		// UploadCallback receives the flag and path, so it can tell which certificate the reply
		// belongs to.
		HttpClient.getInstance().uploadFile("http://app.freight.example/upload/uploadCertificateImage",
				"image", new File(path), params,
				new UploadCallback(this, flag, path),
				"post_single_file", context);
		// The return value is the field hasPendingUpload as it stands when this line runs; nothing
		// in this method sets it.
		return hasPendingUpload;
	}
}
