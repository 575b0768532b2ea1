/*
 * Covers two jobs: filling the registration code from an incoming text message, and offering app
 * upgrades. The text-message tests register SmsProvider, an in-memory SMS store, then request a
 * code on the registration screen and insert a message. The provider's change notification is what
 * the app must react to. The upgrade tests publish a release on the test server relative to the
 * installed versionCode, open main, and find the shown alert by its title.
 */
package cn.velmeno.driver.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationBase.FedGeocoder.class)
public class SmsUpgradeTest extends LocationBase {

    /** The phone's SMS store (authority "sms"): rows in one table; an insert notifies observers of the new row. */
    public static class SmsProvider extends ContentProvider {
        /**
         * Created in onCreate; every query and insert uses its single sms table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider setup starts with no
            // messages.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("sms", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, db.insert("sms", null, values));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static final String NEW_PHONE = "13812345678";

    /** Registration step one asks for a code; returns the code field. */
    private EditText requestCode() {
        // Registered before the registration screen opens, so the sms authority resolves from the
        // moment the screen starts.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        RegisterBetaActivity register = open(RegisterBetaActivity.class);
        ((EditText) register.findViewById(R.id.register_phone_edit)).setText(NEW_PHONE);
        register.findViewById(R.id.register_send_code_button).performClick();
        Screens.settle();
        // The toast confirms the code request succeeded; the returned code field is what the
        // message should fill.
        assertEquals("验证码已发送", toast());
        return (EditText) register.findViewById(R.id.register_code_edit);
    }

    private void receiveSms(String body) {
        ContentValues row = new ContentValues();
        row.put("address", "106900001234");
        row.put("body", body);
        row.put("date", System.currentTimeMillis());
        row.put("type", 1);
        // The insert fires the provider's change notification; the short settle lets the app read
        // the new message.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        Screens.settle(500);
    }

    @Test
    public void verificationSmsFillsCode() {
        EditText code = requestCode();
        String sent = server.smsCode(NEW_PHONE);
        receiveSms("【货运司机】您的注册验证码为" + sent + "，10分钟内有效。");
        // The six-digit code inside the message text must land in the code field unchanged.
        assertEquals(sent, code.getText().toString());
    }

    @Test
    public void smsWithoutSixDigitCodeFillsNothing() {
        EditText code = requestCode();
        // The only digit runs here are ten digits and one digit long, and the field must stay
        // empty.
        receiveSms("【货运司机】请拨打4008123456转1咨询");
        assertEquals("", code.getText().toString());
    }

    private AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns only a showing AlertDialog whose title matches; null means none, which the
            // same-version check relies on.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private int installedVersion() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @Test
    public void upgradeDialogOffersNewerVersion() throws Exception {
        // One version above the installed code and not forced: the dialog shows the release notes
        // and keeps its later button.
        server.release(installedVersion() + 1, "2.1.0", "发现新版本 2.1.0", "修复定位上报问题", false);
        loginToMain();
        AlertDialog dialog = dialogTitled("发现新版本 2.1.0");
        assertEquals("修复定位上报问题", shadowOf(dialog).getMessage().toString());
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void upgradeOnlyForNewerVersionAndForcedWithoutLater() throws Exception {
        // A release equal to the installed version must show no dialog.
        server.release(installedVersion(), "2.0.0", "当前版本", "", false);
        Intent main = login();
        open(MainActivity.class, main);
        assertNull(dialogTitled("当前版本"));
        // Two versions ahead and forced: reopening main with the same intent shows a dialog whose
        // later button is gone while the upgrade button stays visible.
        server.release(installedVersion() + 2, "3.0.0", "必须更新", "旧版本停止服务", true);
        open(MainActivity.class, main);
        AlertDialog forced = dialogTitled("必须更新");
        assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
