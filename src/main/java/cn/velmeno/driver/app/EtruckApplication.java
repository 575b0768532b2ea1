/*
 * Sets up process-wide services when the app process starts. attachBaseContext runs before
 * onCreate, so the a_2 object is built and given the base context first. onCreate then stores the
 * application context statically and runs the init steps in a fixed order. The Alibaba SDK starts
 * asynchronously, and push registration happens only inside its success callback. On success that
 * registration writes the push device id into AppPreferences.
 */
package cn.velmeno.driver.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.velmeno.driver.module.multiimages.ImageSelectorInitializer;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.cache.CacheConfigurator;
import cn.velmeno.driver.util.navigation.ProfileNavigator;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.iflytek.cloud.SpeechUtility;
import com.library.b.b;
import com.library.b.c;
import com.marswin89.marsdaemon.a_2;

import java.io.File;

public class EtruckApplication extends Application {
    private static final String TAG = "EtruckApplication";

    private a_2 daemon;

    /**
     * The constructor assigns this field on every construction. Once the framework has created the
     * Application, getInstance returns that object and does not build its own.
     */
    private static EtruckApplication instance = null;
    public EtruckApplication() {instance = this;}
    public static EtruckApplication getInstance() {
        if (instance == null) {
            synchronized (EtruckApplication.class) {
                if (instance==null)
                    instance = new EtruckApplication();
            }
        }
        return instance;
    }
    /**
     * Null until onCreate runs; after that getAppContext returns the application context, and
     * setAppContext can replace it.
     */
    private static Context appContext;

    public void onCreate() {
        super.onCreate();
        this.appContext = this.getApplicationContext();

        // Settings, speech, crash handling and cache are set up synchronously in this order. The
        // Alibaba SDK then finishes later on its own callback.
        this.initSettings();
        this.initSpeech();
        this.initCrashReport();
        this.initCache();
        ProfileNavigator.init(this);
        initAlibabaSdk(this);
        initAnalytics();
    }

    /**
     * 阿里云移动推送初始化SDK
     */
    public void initAlibabaSdk(final Context context) {
        // Push registration is chained into onSuccess, so it only runs after the SDK is ready. A
        // failure is logged and nothing retries it.
        AlibabaSDK.asyncInit(context, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "init onesdk success");
                registerCloudPush(context);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "init onesdk failed : " + message);
            }
        });
    }

    public void registerCloudPush(final Context context) {
        // 获取移动推送服务
        final CloudPushService service = AlibabaSDK.getService(CloudPushService.class);

        // getService can return null, for example when the SDK has no push service; registration
        // is then skipped with only a log line.
        if (service != null) {
            // 注册push服务，获取deviceId
            service.register(context, new CommonCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "init cloudchannel success");
                    // The device id is read from the service only after registration succeeds. A
                    // failed registration leaves any earlier stored value unchanged.
                    AppPreferences.getInstance().putString("device_id",service.getDeviceId());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(TAG, "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);
                }
            });
        } else {
            Log.i(TAG, "CloudPushService is null");
        }
    }

    public void initAnalytics() {
        // 初始化sdk
        MANServiceProvider.getService().getMANAnalytics().init(this, getApplicationContext());
    }

    private void initCache() {
        // The path is relative to external storage. mkdirs also creates missing parent folders,
        // and its result is not checked before the path is passed on.
        File cacheDir = new File(Environment.getExternalStorageDirectory(),"Etruck/Driver/cache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        CacheConfigurator.init("CACHE", 10*1024, cacheDir.toString());
    }

    /**
     * 设置
     */
    private void initSettings() {
        ImageSelectorInitializer.init(this,"multiimage");
        // Runs on every start, so a stored false for this key is set back to true each time the
        // app launches.
        AppPreferences.getInstance().putBoolean("is_voice_navigation_open", true);
    }

    /**
     * 语音识别
     */
    private void initSpeech() {
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_APP_ID");
    }

    /**
     * 崩溃处理
     */
    private void initCrashReport() {
        // The c callback gets the throwable and an activity. It shows a short toast on that
        // activity, then calls the one-argument a with the same activity.
        b.a(this, new c() {
            @Override
            public void a(Throwable throwable, final Activity activity) {
                Toast.makeText(activity, "抱歉，应用即将关闭！", Toast.LENGTH_SHORT).show();
                a(activity);
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        EtruckApplication.appContext = appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        daemon = new a_2(createDaemonConfig());
        // Receives the base context rather than getApplicationContext, because this runs before
        // the application is fully created.
        daemon.a(base);
    }

    private com.marswin89.marsdaemon.b createDaemonConfig() {
        // Built from two c entries, each naming a process, a service class and a receiver class,
        // plus a DaemonListener. getCanonicalName keeps the class strings in step if those classes
        // are renamed.
        return new com.marswin89.marsdaemon.b(
                new com.marswin89.marsdaemon.c(
                        // 进程名
                        "cn.velmeno.driver:process1",
                        // 服务进程入口类
                        cn.velmeno.driver.module.daemon.Service1.class.getCanonicalName(),
                        // 广播接收者入口
                        cn.velmeno.driver.module.daemon.Receiver1.class.getCanonicalName()
                ),
                new com.marswin89.marsdaemon.c(
                        "cn.velmeno.driver:process2",
                        cn.velmeno.driver.module.daemon.Service2.class.getCanonicalName(),
                        cn.velmeno.driver.module.daemon.Receiver2.class.getCanonicalName()
                ),
                // 监听类
                new DaemonListener(this)
        );
    }

}
