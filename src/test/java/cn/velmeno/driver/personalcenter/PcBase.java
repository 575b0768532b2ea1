package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.photopicker.PhotoPickerActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.UploadPicturesActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signs in through the login screen against the stand-in; builds, feeds and destroys the screens it opens. */
public abstract class PcBase {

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

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        Screens.settle();
        return c.get();
    }

    /** Builds the activity that {@code from} or one of its fragments started last. */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Hands the result that {@code to} finished with back to {@code from}, as the system would. */
    protected void deliver(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        Screens.settle();
    }

    protected void signIn() {
        signIn(PHONE, "123456");
    }

    protected void signIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        tap(login, R.id.login_button);
    }

    protected MainActivity signInToMain() {
        return signInToMain(PHONE);
    }

    /** Signs in and opens the home screen that sign-in starts. */
    protected MainActivity signInToMain(String phone) {
        signIn(phone, "123456");
        Intent next;
        while ((next = Screens.nextStarted()) != null && !next.getComponent().getClassName().endsWith(".MainActivity")) {
        }
        assertNotNull("sign-in did not open the home screen", next);
        return open(MainActivity.class, next);
    }

    /** A request sent outside the screens under test (the driver's history, a sign-up on another phone). */
    static String post(String url, byte[] receipt, String... keyValues) throws IOException {
        MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (int i = 0; i < keyValues.length; i += 2) {
            form.addFormDataPart(keyValues[i], keyValues[i + 1]);
        }
        if (receipt != null) {
            form.addFormDataPart("receipt1", "r.jpg", RequestBody.create(MediaType.parse("image/jpeg"), receipt));
        }
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()
                .body().string();
    }

    static String pref(String key) {
        return AppPreferences.getInstance().getString(key, "");
    }

    JsonObject user(String phone) {
        return JsonParser.parseString(server.user(phone)).getAsJsonObject();
    }

    /** A photo the camera left on the phone; the picker stand-in lists it. */
    static String photoOnPhone(String name) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** The upload screen {@code host} opened: picture tapped, photo chosen in the picker stand-in, handed back. */
    protected UploadPicturesActivity choosePhoto(Activity host, String path) {
        UploadPicturesActivity upload = openStarted(host, UploadPicturesActivity.class);
        upload.findViewById(R.id.picture_add_image).performClick();
        PhotoPickerActivity picker = openStarted(upload, PhotoPickerActivity.class);
        clickRow((ListView) find(picker.getWindow().getDecorView(), v -> v instanceof ListView), path);
        deliver(upload, picker);
        deliver(host, upload);
        return upload;
    }

    /** The province selector {@code host} opened: start province on page one, end province on page two. */
    protected void pickLine(Activity host, String from, String to) {
        ProvinceSelectorActivity selector = openStarted(host, ProvinceSelectorActivity.class);
        clickRow((ListView) selector.findViewById(R.id.cityListView), from);
        clickRow((ListView) selector.findViewById(R.id.cityListView), to);
        deliver(host, selector);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    static List<String> dialogTexts() {
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The first visible view that matches. */
    static View find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(View root, String text) {
        View view = find(root, showing(text));
        assertNotNull("no view shows " + text, view);
        view.performClick();
        Screens.settle();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the row of an adapter view that shows this text. */
    static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, showing(text)) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
