/*
 * Shows the service agreement in a WebView, loading the URL saved under "cache_service" or a
 * bundled asset page when none is saved. Load progress from the WebChromeClient is smoothed by
 * tasks on one background thread, which post one-step increments to the UI thread; the UI thread
 * fades the bar out at 100. The shared progress and loadFinished values are reset whenever a link,
 * a history step or a back press starts a new load. initListener must run before initData, because
 * it assigns the webView that initData loads into.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.util.AppPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UseAgreementActivity extends BaseActivity {

	private String url;
	WebView webView;
	ProgressBar progressBar;
	private ExecutorService executor;
	private Button backButton;
	private TextView footerView;
	/**
	 * Next value to show; only the UI thread increments it, while the worker thread only reads it.
	 */
	volatile int progress = 0;
	/**
	 * Set once progress reaches 100, which stops pending steps and worker loops until a navigation
	 * resets it.
	 */
	volatile boolean loadFinished = false;
	private TextView titleView;
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initListener() {
		webView = (WebView) findViewById(R.id.wv_content);
		// A single thread, so queued progress tasks run one after another instead of racing.
		executor = Executors.newSingleThreadExecutor();
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 调用异步线程处理进度条
				startProgress(newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				loadFinished = false;
				progress=0;
				// Loads the link itself and returns true, after resetting the bar so the new
				// page's progress starts from zero.
				view.loadUrl(url); // 根据传入的参数再去加载新的网页
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
				// 忽略页面加载错误
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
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
                if (webView.canGoBack()) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    loadFinished = false;
                    progress = 0;
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                }else {
                    finish();
                }

			}
		});
	}

	/**
	 * Steps progress toward newProgress one unit per UI post, sleeping 500/newProgress ms between
	 * posts; newProgress 50 gives 10 ms steps. With newProgress 0 the loop never runs, because
	 * progress is at least 0, so the division is never reached.
	 */
	private void startProgress(final int newProgress) {
		if (executor.isShutdown()) {
			return;
		}
		// The Thread is used only as a Runnable, and the executor calls its run() on its own
		// worker.
		executor.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				while (progress < newProgress && !loadFinished) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Several posts can be queued before any of them runs, so the bound is
							// checked again here to keep progress from overshooting newProgress.
							if (progress >= newProgress || loadFinished) {
								return;
							}
							// Shows the old value and then increments, so the bar reads 99 when
							// progress hits 100.
							progressBar.setProgress(progress++);
							if (progress >= 100) {
								AlphaAnimation animation = new AlphaAnimation(1.0f,
										0.0f);
								animation.setDuration(1000);
								animation
										.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												progressBar.setVisibility(View.GONE);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
								progressBar.startAnimation(animation);
								loadFinished = true;
							}
						}
					});
					try {
						// shutdownNow in onDestroy interrupts this sleep, which ends the task.
						Thread.sleep(500 / newProgress);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			loadFinished = false;
			progress = 0;
			webView.goBack(); // goBack()表示返回WebView的上一页面
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through the same history-or-close logic and is consumed.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}
}
