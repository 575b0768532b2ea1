/*
 * Shows the About Us page in a WebView, with JavaScript turned off. It loads a URL cached in
 * preferences or, if none is stored, a page bundled in assets. A progress bar moves one step at a
 * time toward the WebView's reported progress, driven by tasks on a single background thread that
 * post each step to the UI thread and fade the bar out at 100. The volatile progress and loaded
 * fields are shared between those tasks and the UI thread. Every navigation (link click, title-bar
 * back, back key) resets them so the bar restarts from zero, and after onDestroy shuts the
 * executor down, new progress reports are ignored.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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

public class AboutUSActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initListener() {
        // webView is assigned here and used by initData, so this method has to run before
        // initData; the lookups rely on the layout set in parseIntent.
        webView = (WebView) findViewById(R.id.webView);
        executor = Executors.newSingleThreadExecutor();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Every progress report starts a background task that walks the bar toward the reported
        // value.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                startProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // Resets the bar and the shared flags before loading, so the animation starts again
            // for the new page; returning true keeps the navigation inside this WebView, which
            // loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                loaded = false;
                progress = 0;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
            }
        });
        // 设置是否开启JavaScript脚本支持
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    protected void initData() {
        // An empty stored value falls back to the bundled asset page; any other value is loaded as
        // given.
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
                // Same reset as in shouldOverrideUrlLoading, so stepping back in history replays
                // the bar; with no history the screen closes.
                if (webView.canGoBack()) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    loaded = false;
                    progress = 0;
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 进度条当前显示的进度
     */
    volatile int progress = 0;

    /**
     * 标识页面是否已经加载完成
     */
    volatile boolean loaded = false;
    private ExecutorService executor;

    private void startProgress(final int newProgress) {
        // Once onDestroy has shut the executor down, execute would throw
        // RejectedExecutionException, so late progress reports are dropped here.
        if (executor.isShutdown()) {
            return;
        }
        // The single-thread executor runs tasks one after another, so a task queued by a later
        // report starts only after the earlier loop has ended.
        executor.execute(new Thread(new Runnable() {

            @Override
            public void run() {
                // Both fields are re-read on every pass; the loop ends once loaded is set or
                // progress reaches the target.
                while (progress < newProgress && !loaded) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Several posted runnables can be queued before the first one runs, so
                            // the bound is checked again here to keep progress from passing
                            // newProgress.
                            if (progress >= newProgress || loaded) {
                                return;
                            }
                            progressBar.setProgress(progress++);
                            // At 100 the bar fades from opaque to transparent over 1000 ms and is
                            // hidden when the fade ends; loaded is then set, which makes every
                            // pending step and loop stop.
                            if (progress >= 100) {
                                AlphaAnimation aa = new AlphaAnimation(1, 0);
                                aa.setDuration(1000);
                                aa.setAnimationListener(new AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {}

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {}

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                progressBar.startAnimation(aa);
                                loaded = true;
                            }

                        }
                    });
                    try {
                        // The wait per step shrinks as the target grows, using integer division:
                        // newProgress 50 waits 500/50 = 10 ms, and newProgress 100 waits 5 ms.
                        Thread.sleep(500 / newProgress);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    WebView webView;

    ProgressBar progressBar;

    // 根布局控件
    private TextView titleView;

    private Button backButton;

    private TextView hintView;

    private String url;

    @Override
    public void onBackPressed() {
        // Same reset as the title-bar back button before stepping back in WebView history.
        if (webView.canGoBack()) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            loaded = false;
            progress = 0;
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (executor != null) {
            // shutdownNow tries to stop the running step loop by interrupting it and rejects any
            // later task.
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onBackPressed; returning true keeps the default
        // handling from also closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
