/*
 * Sets up process-wide services when the application starts: onCreate stores the application
 * context in a static field, then runs the module, speech, push, log and image-loader setup in
 * that order. Push setup reads the saved alias, token and sign from AppPreferences and hands them
 * to the alias task and the notification click handler. The class is also the log manager's
 * AppCallback, so the log module can show a closing toast through it.
 */
package cn.velmeno.driver.base;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import cn.velmeno.driver.push.MessageHandler;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.log.LogConfig;
import cn.velmeno.driver.util.log.LogManager;
import cn.velmeno.driver.util.log.callback.AppCallback;
import cn.velmeno.driver.module.multiimages.ImageSelectorInitializer;

import com.a.a.b.g_2;
import com.a.a.b.h;
import com.a.a.b.j;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.message.PushAgent;

public class EtruckApplication extends Application implements AppCallback {

    /**
     * Set by the constructor, so the object the system creates for the process becomes the shared
     * instance.
     */
    private static EtruckApplication sInstance = null;
    PushAgent pushAgent = null;
    private static Context sContext;

    public EtruckApplication() {
        sInstance = this;
    }

    /**
     * Normally returns the instance recorded by the constructor; the locked branch runs only while
     * no instance exists and builds one directly, and onCreate has not run on that object.
     */
    public static EtruckApplication getInstance() {
        if (sInstance == null) {
            synchronized (EtruckApplication.class) {
                if (sInstance == null) {
                    sInstance = new EtruckApplication();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls so that getAppContext already returns a context while they
        // run; the image loader setup below also receives it.
        sContext = this.getApplicationContext();
        initModules();
        initSpeech();
        initPush();
        initLog();
        initImageLoader(sContext);
    }

    /**
     * 初始化多图模块并打开语音导航
     */
    private void initModules() {
        ImageSelectorInitializer.init(this, "multiimage");
        AppPreferences.getInstance().putBoolean("is_voice_navigation_open", true);
    }

    private void initSpeech() {
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_APP_ID");
    }

    private void initPush() {
        pushAgent = PushAgent.getInstance(getApplicationContext());
        String alias = AppPreferences.getInstance().getString("user_alias", "");
        new AliasBindTask(this, alias, "etruck").execute();
        pushAgent.enable();
        pushAgent.setDebugMode(false);
        pushAgent.setMessageHandler(new MessageHandler());

        String token = AppPreferences.getInstance().getString("token", "");
        String sign = AppPreferences.getInstance().getString("sign", "");
        NotificationClickHandler handler = new NotificationClickHandler(this, token, sign);
        pushAgent.setNotificationClickHandler(handler);
    }

    private void initLog() {
        LogConfig config = new LogConfig();
        config.setPrintToConsole(true);
        config.setWriteToFile(true);
        config.setUploadEnabled(false);
        config.setLogDirectory("Etruck/Driver/Log");

        // Passing this registers the application as the AppCallback whose showAppClosingToast the
        // log module can call.
        LogManager.getInstance().init(config, this);
    }

    @Override
    public void showAppClosingToast() {
        Toast.makeText(getApplicationContext(), "抱歉，应用即将关闭！", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null until onCreate has run, and afterwards whatever setAppContext last stored.
     */
    public static Context getAppContext() {
        return sContext;
    }

    public static void setAppContext(Context context) {
        sContext = context;
    }

    private void initImageLoader(Context context) {
        // Configure the image loader only once
        if (!g_2.a().b()) {
            // The last size argument is 512 × 1024 × 1000 = 524,288,000, which stays within int
            // range.
            h config = new j(context)
                    .a(4)
                    .a(com.a.a.b.a.h.LIFO)
                    .b(13)
                    .c(512 * 1024 * 1000)
                    .a()
                    .b();
            g_2.a().a(config);
        }
    }
}
