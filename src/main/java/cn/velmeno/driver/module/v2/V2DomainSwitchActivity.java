/*
 * Lets the user pick one of four server environments (dev, test, beta, official), each shown as a
 * row with a toggle beside it. The choice is stored in AppPreferences under "domain_type".
 * initData reads it to check the matching toggle. A row click writes the new value, clears the
 * other toggles and calls logoutToLogin. That method clears the stored token and sign, posts an
 * EventClose event, opens LoginActivity and stops the background services. The toggle fields must
 * be assigned in initListener before initData reads them.
 */
package cn.velmeno.driver.module.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.location.DefendService;
import cn.velmeno.driver.location.PollingService;
import cn.velmeno.driver.location.PollingUtils;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.daemon.Service1;
import cn.velmeno.driver.util.AppPreferences;

import org.greenrobot.eventbus.EventBus;

public class V2DomainSwitchActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each row is the click target for its environment; the toggle inside it only shows whether
     * that environment is selected.
     */
    private RelativeLayout devRow, testRow, betaRow, officialRow;
    private ToggleButton devToggle, testToggle, betaToggle, officialToggle;
    private TextView subtitleView;
    private TextView titleText;
    private Button confirmButton;
    /**
     * The layout is set here because initView and initListener look views up by id, and
     * findViewById returns null until setContentView has run.
     */
    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_domain_switch);
    }

    @Override
    protected void initListener() {
        devRow=findViewById(R.id.dev_row);
        devToggle=findViewById(R.id.dev_toggle_button);
        testRow=findViewById(R.id.test_row);
        testToggle=findViewById(R.id.test_toggle_button);
        betaRow=findViewById(R.id.beta_row);
        betaToggle=findViewById(R.id.beta_toggle_button);
        officialRow=findViewById(R.id.official_row);
        officialToggle=findViewById(R.id.official_toggle_button);
        devRow.setOnClickListener(this);
        testRow.setOnClickListener(this);
        betaRow.setOnClickListener(this);
        officialRow.setOnClickListener(this);
        // Toggles are disabled so a tap cannot flip one directly; every change goes through
        // onClick, which keeps the four toggles consistent with the stored value.
        devToggle.setEnabled(false);
        testToggle.setEnabled(false);
        betaToggle.setEnabled(false);
        officialToggle.setEnabled(false);
    }

    @Override
    protected void initData() {
        // An empty or unrecognised stored value matches no branch, so all four toggles stay
        // unchecked.
        String domainType =AppPreferences.getInstance().getString("domain_type","");
        if(domainType.equals("dev")){
            devToggle.setChecked(true);
        }else if(domainType.equals("test")){
            testToggle.setChecked(true);
        }else if(domainType.equals("beta")){
            betaToggle.setChecked(true);
        }else if(domainType.equals("official")){
            officialToggle.setChecked(true);
        }
    }

    @Override
    protected void initView() {
        titleText=findViewById(R.id.tvTitle);
        confirmButton=findViewById(R.id.btnLeft);
        subtitleView=findViewById(R.id.tvSubtile);
        subtitleView.setVisibility(View.GONE);
        String title=getResources().getString(R.string.domain_switch_title);
        titleText.setText(title);
        // Closes the screen without saving anything here, since each selection is already
        // persisted at the moment its row is clicked.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    /**
     * Dispatches on the toggle's tag string. Each branch first writes that tag as domain_type. If
     * the toggle is now the only one checked, it calls logoutToLogin and returns, so no later
     * branch runs.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //如果是开发环境
       if(buttonView.getTag().toString().equals("dev")){
          AppPreferences.getInstance().putString("domain_type","dev");
           if(devToggle.isChecked()&&!testToggle.isChecked()&&!betaToggle.isChecked()&&!officialToggle.isChecked()) {
               //本人打开，其他关闭的情况
               devToggle.setChecked(true);
               logoutToLogin();
               return;
           }
       }
        if(buttonView.getTag().toString().equals("test")){
            AppPreferences.getInstance().putString("domain_type","test");
            if(testToggle.isChecked()&&!devToggle.isChecked()&&!betaToggle.isChecked()&&!officialToggle.isChecked()){
                //本人打开，其他关闭的情况
                testToggle.setChecked(true);
                logoutToLogin();
                return;
            }
        }

        if(buttonView.getTag().toString().equals("beta")){
            AppPreferences.getInstance().putString("domain_type","beta");
            if(betaToggle.isChecked()&&!devToggle.isChecked()&&!testToggle.isChecked()&&!officialToggle.isChecked()){
                //本人打开，其他关闭的情况
                betaToggle.setChecked(true);
                logoutToLogin();
                return;
            }
        }

        if(buttonView.getTag().toString().equals("official")){
            AppPreferences.getInstance().putString("domain_type","official");
            if(officialToggle.isChecked()&&!devToggle.isChecked()&&!testToggle.isChecked()&&!betaToggle.isChecked()){
                //本人打开，其他关闭的情况
                officialToggle.setChecked(true);
                logoutToLogin();
            }
        }
    }

    /**
     * Ends the current session after an environment change. It clears the token and sign, resets
     * the profile-completed flag, closes this screen and sends the user to LoginActivity.
     */
    private void logoutToLogin() {
        // 重置登录token和sign
        AppPreferences.getInstance().putString("token", "");
        AppPreferences.getInstance().putString("sign", "");
        AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);

        // Posts EventClose to EventBus subscribers, then finishes this screen before launching
        // LoginActivity with is_close_mainpage set to true.
        EventBus.getDefault().post(new EventClose(10001));
        finish();
        Intent intent = new Intent();
        intent.setClass(context2, LoginActivity.class);
        intent.putExtra("is_close_mainpage", true);
        startActivity(intent);
        // Stops Service1, the polling service (identified by its class and full class-name string)
        // and DefendService, after the credentials above have been cleared.
        stopService(new Intent(context2, Service1.class));
        PollingUtils.stopPollingService(context2,
                PollingService.class,
                "cn.velmeno.driver.location.PollingService");
        stopService(new Intent(context2, DefendService.class));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_row://切换到开发环境
                // Clicking a row whose toggle is already on unchecks it only when official is on
                // and test and beta are off; in every other case the click changes nothing.
                if(devToggle.isChecked()){
                    if(!testToggle.isChecked()&&!betaToggle.isChecked()&&officialToggle.isChecked()){
                        devToggle.setChecked(false);
                    }
                }else {
                    // Example: with "test" stored, clicking the dev row checks dev, writes "dev",
                    // clears test, beta and official, then logs out, so exactly one toggle is left
                    // checked.
                    devToggle.setChecked(true);
                    AppPreferences.getInstance().putString("domain_type","dev");
                    testToggle.setChecked(false);
                    betaToggle.setChecked(false);
                    officialToggle.setChecked(false);
                    logoutToLogin();
                }
                break;
            case R.id.test_row://切换到测试环境
                // Same handling as the dev row, with test as the environment being selected.
                if(testToggle.isChecked()){
                    if(!devToggle.isChecked()&&!betaToggle.isChecked()&&officialToggle.isChecked()){
                        testToggle.setChecked(false);
                    }
                }else {
                    testToggle.setChecked(true);
                    AppPreferences.getInstance().putString("domain_type","test");
                    devToggle.setChecked(false);
                    betaToggle.setChecked(false);
                    officialToggle.setChecked(false);
                    logoutToLogin();
                }
                break;
            case R.id.beta_row://切换到预览版
                // Same handling as the dev row, with beta as the environment being selected.
                if(betaToggle.isChecked()){
                    if(!devToggle.isChecked()&&!testToggle.isChecked()&&officialToggle.isChecked()){
                        betaToggle.setChecked(false);
                    }
                }else {
                    betaToggle.setChecked(true);
                    AppPreferences.getInstance().putString("domain_type","beta");
                    devToggle.setChecked(false);
                    testToggle.setChecked(false);
                    officialToggle.setChecked(false);
                    logoutToLogin();
                }
                break;
            case R.id.official_row://切换到正式环境
                if(officialToggle.isChecked()){
                    // For the official row the unchecking condition requires beta to be on instead
                    // of official, with dev and test off.
                    if(!devToggle.isChecked()&&!testToggle.isChecked()&&betaToggle.isChecked()){
                        officialToggle.setChecked(false);
                    }
                }else {
                    officialToggle.setChecked(true);
                    AppPreferences.getInstance().putString("domain_type","official");
                    devToggle.setChecked(false);
                    testToggle.setChecked(false);
                    betaToggle.setChecked(false);
                    logoutToLogin();
                }
                break;
        }

    }

}
