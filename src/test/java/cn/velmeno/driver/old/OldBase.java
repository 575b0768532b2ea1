package cn.velmeno.driver.old;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaStepTwoFragment;
import cn.velmeno.driver.push.MyPushIntentService;
import cn.velmeno.driver.view.activity.RegisterActivity;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;

/** Older-version screens, started as the host would. */
public abstract class OldBase extends AppTest {

    /** The photo picker stand-in: taps the first (newest) photo; single choice returns it at once. */
    static final Pick FIRST_PHOTO = p -> photoList(p).performItemClick(null, 0, 0);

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

    /** Hosts the step as a platform fragment, as view.activity.RegisterBetaActivity (left out of the build) does,
     *  and types name, plate, length, load and volume. */
    static View stepTwo(Activity host) {
        RegisterBetaStepTwoFragment step = new RegisterBetaStepTwoFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, step).show(step).commitAllowingStateLoss();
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
        RegisterActivity reg = open(RegisterActivity.class);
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
        return intent(MyPushIntentService.class)
                .putExtra("body", "{\"body\":{\"title\":\"t\",\"text\":\"x\",\"custom\":\"" + custom + "\"}}");
    }

    /** Delivers the intent as the Umeng stand-in does: the intent service's onHandleIntent on its worker thread. */
    static void deliver(Intent intent) {
        Robolectric.buildService(MyPushIntentService.class, intent).create().startCommand(0, 1);
        Screens.settle(500);
    }
}
