/*
 * Shows the driver's profile text fields and five document photos, and a list of the driver's
 * usual routes. initData shows the loading layout and posts a personal-info request tagged so
 * onDestroy can cancel it. onPersonalInfoLoaded is the entry point that fills the views and
 * collects the photo URLs. Tapping a photo opens ImageGalleryActivity on those URLs at that
 * photo's index. The routes button opens CommonLinesActivity for editing under request 10000, and
 * onActivityResult rebuilds the routes list from the routes it returns.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CommonLine;
import cn.velmeno.driver.model.PersonalInfo;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyListView;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.widget.RoundedImageView;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.util.AppPreferences;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料
 */
public class PersonalProfileActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;
	private Button actionButton;
	private TextView actionText;

	private TextView realNameView;
	private TextView idNoView;
	private TextView phoneView;
	private TextView cartDescView;
	private TextView cartNoView;
	private TextView cartRearNoView;
	private TextView lengthView;
	private TextView widthView;
	private TextView heightView;
	private TextView loadView;
	private TextView volumeView;
	private TextView remarkView;

	private RoundedImageView idCardImage;
	private RoundedImageView driverLicenseImage;
	private RoundedImageView drivingLicenseImage;
	private RoundedImageView operationCertImage;
	private RoundedImageView cartImage;

	private Button commonLinesButton;

	MyListView commonLinesList;

	/**
	 * Rebuilt on each successful return from CommonLinesActivity, not reused.
	 */
	QuickAdapter<CommonLine> commonLinesAdapter;

	/**
	 * Set in the shown code only from the CommonLinesActivity result, and sent back to that
	 * activity when editing.
	 */
	List<CommonLine> commonLines;

	/**
	 * The order must match the positions used in onClick: 0 is the id card, 1 the driver license,
	 * 2 the driving license, 3 the operation certificate and 4 the cart photo. The ArrayList type
	 * is also what makes the cast in onClick valid.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	LoadingLayout loadingLayout;
	private Button retryButton;
	ImageView errorIcon;
	TextView errorText;;

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// The photo cases differ only in position, which selects the matching imageUrls entry to
		// show first.
		switch (view.getId()) {
		// 身份证
		case R.id.id_card_image:
			intent.setClass(this, ImageGalleryActivity.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
			intent.putExtra("position", 0);
			intent.putExtra("head_title", "证件照片");
			startActivity(intent);
			break;
		case R.id.driver_license_image:
			intent.setClass(this, ImageGalleryActivity.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
			intent.putExtra("position", 1);
			intent.putExtra("head_title", "证件照片");
			startActivity(intent);
			break;
		case R.id.driving_license_image:
			intent.setClass(this, ImageGalleryActivity.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
			intent.putExtra("position", 2);
			intent.putExtra("head_title", "证件照片");
			startActivity(intent);
			break;
		case R.id.operation_cert_image:
			intent.setClass(this, ImageGalleryActivity.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
			intent.putExtra("position", 3);
			intent.putExtra("head_title", "证件照片");
			startActivity(intent);
			break;
		case R.id.cart_image:
			intent.setClass(this, ImageGalleryActivity.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
			intent.putExtra("position", 4);
			intent.putExtra("head_title", "证件照片");
			startActivity(intent);
			break;

		case R.id.common_lines_button:
			intent.setClass(this, CommonLinesActivity.class);
			// The routes are attached only when they exist. CommonLinesActivity reads
			// "edit_common_lines" and "flag".
			if(commonLines!=null){
				intent.putExtra("edit_common_lines",(Serializable)commonLines);
			}
			intent.putExtra("flag",false);
			// Must match the 10000 checked in onActivityResult.
			startActivityForResult(intent, 10000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initListener() {
		// Looks up every view and attaches listeners. It must run before initData, which uses
		// loadingLayout.
		realNameView = (TextView) findViewById(R.id.real_name);
		idNoView = (TextView) findViewById(R.id.id_no);
		phoneView = (TextView) findViewById(R.id.phone);
		cartDescView = (TextView) findViewById(R.id.cart_desc);
		cartNoView = (TextView) findViewById(R.id.cart_no);
		cartRearNoView = (TextView) findViewById(R.id.cart_rear_no);
		lengthView = (TextView) findViewById(R.id.length);
		widthView = (TextView) findViewById(R.id.width);
		heightView = (TextView) findViewById(R.id.height);
		loadView = (TextView) findViewById(R.id.load);
		volumeView = (TextView) findViewById(R.id.volume);
		remarkView = (TextView) findViewById(R.id.remark);
		idCardImage = (RoundedImageView) findViewById(R.id.id_card_image);
		idCardImage.setOnClickListener(this);
		driverLicenseImage = (RoundedImageView) findViewById(R.id.driver_license_image);
		driverLicenseImage.setOnClickListener(this);
		drivingLicenseImage = (RoundedImageView) findViewById(R.id.driving_license_image);
		drivingLicenseImage.setOnClickListener(this);
		operationCertImage = (RoundedImageView) findViewById(R.id.operation_cert_image);
		operationCertImage.setOnClickListener(this);
		cartImage = (RoundedImageView) findViewById(R.id.cart_image);
		cartImage.setOnClickListener(this);

		commonLinesButton = (Button) findViewById(R.id.common_lines_button);
		commonLinesButton.setOnClickListener(this);

		commonLinesList = (MyListView) findViewById(R.id.common_line_list);

		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		retryButton = (Button) findViewById(R.id.error_retry);
		errorIcon = (ImageView) findViewById(R.id.error_icon);
		errorText = (TextView) findViewById(R.id.error_text);

		retryButton.setOnClickListener(new RetryClickListener(this));
		loadingLayout.setOnClickListener(new LoadingClickListener(this));
	}

	@Override
	protected void initData() {
		// 显示进度
		loadingLayout.showLoading();

		// 请求个人资料
		requestPersonalInfo();
	}

	/**
	 * The parameters follow the same form_token, time, sign and token scheme as the route update.
	 * REQUEST_TAG_PERSONAL is the tag that cancels this call.
	 */
	final void requestPersonalInfo() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("form_token", System.currentTimeMillis() + "");
		paramsMap.put("time", System.currentTimeMillis() + "");
		paramsMap.put("sign",
				AppPreferences.getInstance().getString("sign", ""));
		paramsMap.put("token",
				AppPreferences.getInstance().getString("token", ""));
		HttpClient.post("http://app.freight.example/user/getPersonalInfo", paramsMap, new PersonalInfoCallback(
				this), REQUEST_TAG_PERSONAL, context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10000 with RESULT_OK gets here. A null data intent keeps the previous
		// commonLines, but the adapter is still rebuilt from them.
		if(requestCode==10000&&resultCode==Activity.RESULT_OK){
			if (data != null) {
				commonLines = (List<CommonLine>) data.getSerializableExtra("select_common_lines");
			}
			commonLinesAdapter = new CommonLinesAdapter(this, context,
					R.layout.item_common_line, commonLines);
			commonLinesList.setAdapter(commonLinesAdapter);
		}
	}

	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_profile);
	}

	/**
	 * Shared by the post in requestPersonalInfo and the cancel in onDestroy.
	 */
	private static final String REQUEST_TAG_PERSONAL = "personal_profile_request";

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Cancels the profile request by its tag once the activity is destroyed.
        HttpClient.cancel(REQUEST_TAG_PERSONAL);
	}

	// 供请求回调显示个人资料
	static void onPersonalInfoLoaded(PersonalProfileActivity activity, PersonalInfo personalInfo) {
		// Being a static member of this class, it can reach the private showPersonalInfo through
		// the activity passed in.
		activity.showPersonalInfo(personalInfo);
	}

	/**
	 * Needs personalInfo.data to be present. The phone number comes from the stored "phone_number"
	 * preference, not from the response.
	 */
	private void showPersonalInfo(PersonalInfo personalInfo) {
		realNameView.setText(personalInfo.data.real_name);
		idNoView.setText(personalInfo.data.id_no);
		phoneView.setText(AppPreferences.getInstance().getString("phone_number", ""));
		cartDescView.setText(personalInfo.data.cart_desc);
		cartNoView.setText(personalInfo.data.cart_no);
		cartRearNoView.setText(personalInfo.data.cart_rear_no);
		lengthView.setText(personalInfo.data.length);
        widthView.setText(personalInfo.data.width);
		heightView.setText(personalInfo.data.height);
        loadView.setText(personalInfo.data.load);
		volumeView.setText(personalInfo.data.volume);
		// Shows desc_detail and remark together, separated by a comma.
		remarkView.setText(personalInfo.data.desc_detail+","
				+personalInfo.data.remark);

		// Each photo URL is the server host plus the relative path in the response. It loads at
		// 100 by 100, center-cropped, with a placeholder shown until it arrives.
		Picasso.with(getBaseContext())
				.load("http://app.freight.example"+personalInfo.data.id_card)
				.placeholder(R.drawable.empty_photo)
				.resize(100, 100)
				.centerCrop()
				.into(idCardImage);

		Picasso.with(getBaseContext())
				.load("http://app.freight.example"+personalInfo.data.driver_license)
				.placeholder(R.drawable.empty_photo)
				.resize(100, 100)
				.centerCrop()
				.into(driverLicenseImage);

		Picasso.with(getBaseContext())
				.load("http://app.freight.example"+personalInfo.data.driving_license)
				.placeholder(R.drawable.empty_photo)
				.resize(100, 100)
				.centerCrop()
				.into(drivingLicenseImage);

		Picasso.with(getBaseContext())
				.load("http://app.freight.example"+personalInfo.data.operation_certificate)
				.placeholder(R.drawable.empty_photo)
				.resize(100, 100)
				.centerCrop()
				.into(operationCertImage);

		Picasso.with(getBaseContext())
				.load("http://app.freight.example"+personalInfo.data.person_cart_image)
				.placeholder(R.drawable.empty_photo)
				.resize(100, 100)
				.centerCrop()
				.into(cartImage);

		// Appends the same five URLs in gallery order, so onClick positions 0 to 4 line up with
		// the photos.
		imageUrls.add("http://app.freight.example"+personalInfo.data.id_card);
		imageUrls.add("http://app.freight.example"+personalInfo.data.driver_license);
		imageUrls.add("http://app.freight.example"+personalInfo.data.driving_license);
		imageUrls.add("http://app.freight.example"+personalInfo.data.operation_certificate);
		imageUrls.add("http://app.freight.example"+personalInfo.data.person_cart_image);
	}

	@Override
	protected void initView() {
		// Sets up the header with a fixed title, hides the action text, and gives the action
		// button its listener.
		titleView = (TextView) findViewById(R.id.head_title);
		actionButton = (Button) findViewById(R.id.head_action);
		actionText = (TextView) findViewById(R.id.head_action_text);

		actionText.setVisibility(View.GONE);
		// 标题
		titleView.setText("个人资料");

		actionButton.setOnClickListener(new TitleActionClickListener(this));
	}
}
