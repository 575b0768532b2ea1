/*
 * Shows the same agreement page as UseAgreementActivity, from the "cache_service" URL or the
 * bundled asset, with no progress display. initListener only looks up the WebView, so it must run
 * before initData loads into it.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.util.AppPreferences;

public class UseAgreementActivity2 extends BaseActivity {

	private String url;
	private WebView webView;
	private Button backButton;
	private TextView footerView;
	private TextView titleView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initListener() {
		webView = (WebView) findViewById(R.id.wv_content);
	}

	@Override
	protected void initData() {

		url = AppPreferences.getInstance().getString(
				"cache_service", "");
		if (TextUtils.isEmpty(url)) {
			webView.loadUrl("file:///android_asset/settings/agree.html");
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void parseIntent(Bundle bundle) {
		setContentView(R.layout.use_agreement);

	}

	@Override
	protected void initView() {
		titleView=(TextView) findViewById(R.id.title_content);
		backButton = (Button) findViewById(R.id.back_btn);
		footerView = (TextView) findViewById(R.id.top_v);
		footerView.setVisibility(View.GONE);
		titleView.setText(R.string.setting_service);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar button closes at once, without stepping back through WebView
				// history.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes the activity here whatever the WebView history holds, and the
			// event is still passed to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
