/*
 * Shows the About Us page in a WebView without a progress bar, loading the URL cached under
 * "cache_about_us" or, when that value is empty, the page bundled in assets.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.util.AppPreferences;

public class AboutUSActivity2 extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initListener() {
        // Only the WebView is looked up here; initData loads into it, so this has to run first.
        webView = (WebView) findViewById(R.id.webView);

    }

    @Override
    protected void initData() {
        url = AppPreferences.getInstance().getString("cache_about_us", "");
        if (TextUtils.isEmpty(this.url)) {
            webView.loadUrl("file:///android_asset/settings/aboutUs.html");
        } else {
            webView.loadUrl(this.url);
        }
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_web_pages);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_bar_title);
        backButton = (Button) findViewById(R.id.title_bar_back_button);
        hintView = (TextView) findViewById(R.id.title_bar_hint_text);
        hintView.setVisibility(View.GONE);
        titleView.setText(R.string.about_us);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The title-bar back button closes the screen directly, without stepping through
                // WebView history.
                finish();
            }
        });
    }

    private WebView webView;

    // 根布局控件
    private TextView titleView;

    private Button backButton;

    private TextView hintView;

    private String url;

    @Override
    public void onBackPressed() {
        // Steps back through WebView history when there is any; otherwise it uses the default back
        // behaviour.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the screen and is then still passed on to the superclass,
            // since there is no early return.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
