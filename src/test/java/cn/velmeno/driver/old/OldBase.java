package cn.velmeno.driver.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.cityselector.RegionItem;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaStepTwoFragment;
import cn.velmeno.driver.push.MyPushIntentService;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.view.activity.RegisterActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Older-version screens: started as the host would, after a real sign-in; pickers answered through their own screens. */
public abstract class OldBase {

    static final String PHONE = "13800000000";

    protected BackendServer server;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void startBackend() {
        server = BackendServer.start();
        server.reset();
        ToastUtil.cancelToast();
    }

    @After
    public void destroyActivities() {
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) {
                built.get(i).pause().stop().destroy();
            }
        }
        Screens.settle(300);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        Screens.settle();
        return c.get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Signs in as the seeded driver through the login screen, which stores token and sign. */
    protected void signIn() {
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class));
        type(login, R.id.phone_edit, PHONE);
        type(login, R.id.password_edit, "123456");
        click(login, R.id.login_button);
        while (Screens.nextStarted() != null || shadowOf(login).getNextStartedActivityForResult() != null) {
        } // the home screen that sign-in opens
    }

    protected JsonObject user(String phone) {
        return JsonParser.parseString(server.user(phone)).getAsJsonObject();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.settle();
    }

    static void type(Object screen, int id, String text) {
        ((EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id)))
                .setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> texts(Object screen) {
        return Screens.texts(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen);
    }

    interface Pick {
        void in(Activity picker) throws Exception;
    }

    /** Opens what {@code host} started for a result (of the given class), lets the user pick and hands the answer back. */
    protected <T extends Activity> T pick(Activity host, Class<T> type, Pick pick) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        while (Screens.nextStarted() != null) {
        }
        T picker = open(type, request.intent);
        pick.in(picker);
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.settle();
        return picker;
    }

    /** Taps the row showing {@code name} in a list of regions or a grid of texts. */
    static void tapItem(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof RegionItem ? ((RegionItem) item).getName() : String.valueOf(item);
            if (text.contains(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** ProvinceSelectorActivity: start province on page "a", end province on page "b". */
    static Pick provinces(String from, String to) {
        return p -> {
            tapItem(page(p, "a"), from);
            tapItem(page(p, "b"), to);
        };
    }

    static ListView page(Activity picker, String tag) {
        return (ListView) ((FragmentActivity) picker).getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.cityListView);
    }

    /** CitySelectActivity: a province, then one of its cities. */
    static Pick city(String province, String city) {
        return p -> {
            tapItem((AdapterView<?>) p.findViewById(R.id.cityListView), province);
            tapItem((AdapterView<?>) p.findViewById(R.id.cityListView), city);
        };
    }

    /** A new photo on the device (the newest, so listed first by the photo picker). */
    static void photo() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, System.nanoTime() + ".jpg"));
    }

    /** The photo picker stand-in (a button over the list): taps the first photo; single choice returns it at once. */
    static final Pick FIRST_PHOTO = p -> {
        ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).performItemClick(null, 0, 0);
    };

    static List<String> fields(JsonObject record, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) {
            out.add(record.get(key).getAsString());
        }
        return out;
    }

    /** Catches what the step posts on the event bus, as its host would. */
    public static class Steps {
        final List<Integer> which = new ArrayList<>();

        @Subscribe
        public void onEvent(EventRegisterBeta e) {
            which.add(e.getWhich());
        }
    }

    /** Hosts the step as view.activity.RegisterBetaActivity does (platform fragment in app_content_layout of
     *  activity_register) and types name, plate, length, load and volume. */
    static View stepTwo(Activity host) {
        host.setContentView(R.layout.activity_register);
        RegisterBetaStepTwoFragment step = new RegisterBetaStepTwoFragment();
        host.getFragmentManager().beginTransaction().add(R.id.app_content_layout, step).show(step).commitAllowingStateLoss();
        host.getFragmentManager().executePendingTransactions();
        Screens.settle(300);
        View v = step.getView();
        type(v, R.id.profile_name_text, "李大力");
        type(v, R.id.profile_plate_number_edit, "苏e77777");
        type(v, R.id.profile_length_edit, "13");
        type(v, R.id.profile_load_edit, "30");
        type(v, R.id.profile_volume_edit, "80");
        return v;
    }

    /** The old register screen: phone, the SMS code the stand-in sent, password, agreement, 注册. */
    RegisterActivity register(String phone) {
        RegisterActivity reg = open(RegisterActivity.class, intent(RegisterActivity.class));
        type(reg, R.id.mobileNum, phone);
        click(reg, R.id.sendVerifyCodeBtn);
        type(reg, R.id.inputVerifyCode, server.smsCode(phone));
        type(reg, R.id.inputPwd, "abc123");
        ((CheckBox) reg.findViewById(R.id.agreePolicyCheckbox)).setChecked(true);
        click(reg, R.id.accountRegister);
        return reg;
    }

    static Intent push(String topic) {
        String custom = "{\\\"topic\\\":\\\"" + topic + "\\\"}";
        return new Intent(RuntimeEnvironment.getApplication(), MyPushIntentService.class)
                .putExtra("body", "{\"body\":{\"title\":\"t\",\"text\":\"x\",\"custom\":\"" + custom + "\"}}");
    }

    /** Delivers the intent as the Umeng stand-in does: the intent service's onHandleIntent on its worker thread. */
    static void deliver(Intent intent) {
        Robolectric.buildService(MyPushIntentService.class, intent).create().startCommand(0, 1);
        Screens.settle(500);
    }
}
