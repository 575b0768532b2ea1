package cn.velmeno.driver.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
            ActivityController<? extends Activity> c = built.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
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

    /** Builds the activity that the given one (or one of its fragments) started last, expected of that class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Hands the result that {@code to} finished with back to {@code from}, as the system would. */
    protected void deliver(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(to);
        shadowOf(from).receiveResult(to.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Screens.settle();
    }

    /** Signs in as the seeded driver through the login screen (which then starts the home screen). */
    protected void signIn() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
    }

    /** Signs in and opens the home screen that sign-in starts. */
    protected MainActivity signInToMain() {
        signIn();
        Intent next;
        while ((next = Screens.nextStarted()) != null
                && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull("sign-in did not open the home screen", next);
        return open(MainActivity.class, next);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible view showing exactly this text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        Screens.settle();
    }

    /** Clicks the button with this text in the dialog shown last. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog has no " + text, view);
        view.performClick();
        Screens.settle();
    }

    static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Taps the row of an adapter view that shows this text. */
    static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
