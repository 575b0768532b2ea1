/*
 * Base activity that builds its content view during onCreate, from a subclass view or an inflated
 * layout. Before setting it, it applies fixed window options: no title, translucent bars, portrait
 * only. Subclasses then get initView with that view and finally onInitFinished. Clicks reach
 * widgetClick through onClick when subclasses register this activity as the listener. Lifecycle
 * callbacks are logged under the concrete class name.
 */
package cn.velmeno.driver.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Activity基类。提供最基本的方法定义
 */
public abstract class BaseActivity2 extends Activity implements View.OnClickListener {
    /**
     * getClass is the runtime subclass, so logs show the concrete activity name.
     */
    protected final String tag = this.getClass().getSimpleName();

    /**
     * These defaults are read once in onCreate; changing them afterwards has no effect on an
     * activity already created.
     */
    private boolean translucentStatusBar = true;	//是否让状态栏透明
    private boolean noTitle = true;					//是否要标题栏
    private boolean landscapeAllowed = false;		//是否允许横屏

    private View contentView = null;

    /**
     * 创建自定义的界面内容，如果返回null，则自动创建默认原始内容界面
     */
    public abstract View createCustomView();

    /**
     * 默认子类都调用此方法。如果子类jiang要自定义初始化方法，请复写onCreate()方法
     */
    public abstract void onInitFinished(Context context);

    public abstract int getLayoutId();

    public abstract void initView(View contentView);

    /**
     * 点击事件处理
     * @param v
     */
    public abstract void widgetClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "BaseActivity-->onCreate()");

        //分析传递过来的参数
        parseArguments(this.getIntent().getExtras());

        //创建自定义的内容视图
        View customView = createCustomView();

        if (customView == null) { //如果是null，则创建默认的内容视图
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
            this.contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        } else {
            this.contentView = customView;
        }

        //设置是否要标题栏
        if (this.noTitle) {
            // Android requires window features to be requested before setContentView, which is why
            // this comes first.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        //是否让状态栏透明
        if (this.translucentStatusBar) {
            applyTranslucentStatus();
        }

        this.setContentView(this.contentView);

        //是否允许横屏
        if (!this.landscapeAllowed) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //初始化界面控件
        this.initView(this.contentView);

        //最后调用此方法
        onInitFinished(this);
    }

    /**
     * 透明状态栏
     */
    private void applyTranslucentStatus() {
        // Translucent status and navigation flags exist from API 19 onward; older devices keep
        // opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * 分析传递过来的参数
     * @param bundle
     */
    public abstract void parseArguments(Bundle bundle);

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(tag, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(tag, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy()");
    }

    private boolean doubleBackExit = false;
    /**
     * Starts at 0, so the first back press always shows the toast, since the current time is far
     * above 2000.
     */
    private long lastBackPressTime;
    /**
     * Without doubleBackExit the back key is handled as usual. With it set, a back key-down is
     * consumed: a second press within 2000 ms of the toast calls System.exit(0), and a later press
     * shows the toast again and restarts the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(doubleBackExit){
                // Example: toast at 5000 sets lastBackPressTime to 5000. A press at 6500 gives
                // 1500, which is not above 2000, so the app exits. A press at 7500 gives 2500 and
                // shows the toast again.
                if(System.currentTimeMillis() - lastBackPressTime > 2000){
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }else{
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
