/*
 * A three-step registration screen that keeps one fragment per step in a single container and
 * shows only the current one. It also slides an indicator bar under three step labels and
 * highlights the current label. Step changes arrive as EventRegisterBeta events on the main
 * thread. The EventBus subscription opened in setupLayout is closed in onDestroy. onResume sizes
 * the indicator to one third of the screen width, and animateIndicator moves it in steps of that
 * same third, so both must agree on screenWidth.
 */
package cn.velmeno.driver.view.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.util.ScreenUtils;
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaStepOneFragment;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaStepTwoFragment;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaSuccessFragment;

import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

/**
 * @Title: RegisterBetaActivity.java
 * @Description: 注册控制类
 */
public class RegisterBetaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Zero-based index (0, 1 or 2) of the slot the indicator sits in, used as the start point of
     * the next slide; it starts at 0, matching step one shown by initViews, while showStep itself
     * takes one-based step numbers.
     */
    private int currentStep;
    private TextView titleView;
    private Button rightButton;
    private TextView loginLink;
    private RegisterBetaStepOneFragment stepOneFragment;
    private RegisterBetaStepTwoFragment stepTwoFragment;
    private RegisterBetaSuccessFragment successFragment;
    private FragmentManager fragmentManager;
    private View indicatorView;
    private TextView stepOneLabel;
    private TextView stepTwoLabel;
    private TextView stepThreeLabel;
    /**
     * Filled in onResume; animateIndicator divides it by three, so a slide computed before it is
     * set would move by 0.
     */
    private int screenWidth;
    /**
     * Indicator slide duration in milliseconds.
     */
    private final long animDuration = 300;

    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        // Subscribes this activity so onEventMainThread receives step events; without the matching
        // unregister in onDestroy the bus would keep a reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        indicatorView = findViewById(R.id.register_indicator);
        stepOneLabel = (TextView) findViewById(R.id.register_step_one);
        stepTwoLabel = (TextView) findViewById(R.id.register_step_two);
        stepThreeLabel = (TextView) findViewById(R.id.register_step_three);
        fragmentManager = getFragmentManager();
        // showStep needs fragmentManager and the three labels, which are all looked up just above,
        // so this call must stay after them.
        showStep(1);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenWidth = ScreenUtils.getScreenWidth(this);
        // One slot per step, e.g. a 1080 px wide screen gives a 360 px indicator.
        int indicatorWidth = screenWidth / 3;
        // The cast requires the indicator's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        layoutParams.width = indicatorWidth;
        indicatorView.setLayoutParams(layoutParams);
    }

    private void animateIndicator(int stepNumber) {
        int subWidth = screenWidth / 3;
        // Slides from the current slot to the target slot, e.g. with screenWidth 1080 moving from
        // index 0 to 2 animates translationX from 0 to 720.
        float[] position = new float[]{currentStep * subWidth, stepNumber * subWidth};
        ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorView, "translationX", position);
        animator.setDuration(animDuration).start();
        // Recorded only after the animation starts so the next call starts from this slot.
        currentStep = stepNumber;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_toolbar_string);
        rightButton = (Button) findViewById(R.id.btn_toolbar_right);
        loginLink = (TextView) findViewById(R.id.tv_toolbar_text);
        rightButton.setVisibility(View.GONE);
        titleView.setText("注册");
        loginLink.setText("登录");
        loginLink.setOnClickListener(new RegisterLoginListener(this));
    }

    private void showStep(int step) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 每次执行替换操作都把所有的Fragment隐藏掉
        hideAllSteps(transaction);
        Drawable drawable;
        switch (step) {
            case 1:
                // Each step fragment is created and added on its first visit only; later visits
                // just show the kept instance, so its views and entered data survive switching
                // steps.
                if (stepOneFragment != null) {
                    transaction.show(stepOneFragment);
                } else {
                    stepOneFragment = new RegisterBetaStepOneFragment();
                    transaction.add(R.id.app_content_layout, stepOneFragment).show(stepOneFragment);
                }
                // Bounds must be set by hand because setCompoundDrawables, unlike the
                // intrinsic-bounds variant, draws the drawable at whatever bounds it already has.
                drawable = getResources().getDrawable(R.drawable.step_one_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                stepOneLabel.setCompoundDrawables(drawable, null, null, null);
                stepOneLabel.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 2:
                if (stepTwoFragment != null) {
                    transaction.show(stepTwoFragment);
                } else {
                    stepTwoFragment = new RegisterBetaStepTwoFragment();
                    transaction.add(R.id.app_content_layout, stepTwoFragment).show(stepTwoFragment);
                }
                drawable = getResources().getDrawable(R.drawable.step_two_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                stepTwoLabel.setCompoundDrawables(drawable, null, null, null);
                stepTwoLabel.setTextColor(Color.parseColor("#FF8000"));
                break;
            case 3:
                if (successFragment != null) {
                    transaction.show(successFragment);
                } else {
                    successFragment = new RegisterBetaSuccessFragment();
                    transaction.add(R.id.app_content_layout, successFragment).show(successFragment);
                }
                drawable = getResources().getDrawable(R.drawable.step_three_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                stepThreeLabel.setCompoundDrawables(drawable, null, null, null);
                stepThreeLabel.setTextColor(Color.parseColor("#FF8000"));
                break;
        }
        // Allows the commit even after the activity state has been saved, at the cost of the
        // change being lost if the activity is restored from that state.
        transaction.commitAllowingStateLoss();
    }


    @SuppressLint("NewApi")
    public void hideAllSteps(FragmentTransaction transaction) {
        if (stepOneFragment != null) {
            transaction.hide(stepOneFragment);
        }
        if (stepTwoFragment != null) {
            transaction.hide(stepTwoFragment);
        }
        if (successFragment != null) {
            transaction.hide(successFragment);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.step_three);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        stepThreeLabel.setCompoundDrawables(drawable, null, null, null);
        stepThreeLabel.setTextColor(Color.parseColor("#555555"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event value 2 moves to step two with indicator index 1, value 3 moves to step three with
     * index 2, and any other value or a null event changes nothing; the login link is hidden once
     * registration is past the first step.
     */
    public void onEventMainThread(EventRegisterBeta registerBeta) {
        if (registerBeta != null) {
            switch (registerBeta.getWhich()) {
                case 2:
                    loginLink.setVisibility(View.GONE);
                    showStep(2);
                    animateIndicator(1);
                    // Step one's label is greyed here because hideAllSteps only resets the
                    // step-three label.
                    Drawable drawable = getResources().getDrawable(R.drawable.step_one);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    stepOneLabel.setCompoundDrawables(drawable, null, null, null);
                    stepOneLabel.setTextColor(Color.parseColor("#555555"));
                    break;
                case 3:
                    loginLink.setVisibility(View.GONE);
                    showStep(3);
                    animateIndicator(2);
                    drawable = getResources().getDrawable(R.drawable.step_one);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    stepOneLabel.setCompoundDrawables(drawable, null, null, null);
                    stepOneLabel.setTextColor(Color.parseColor("#555555"));

                    // Only the jump to step three greys the step-two label; going to step two
                    // leaves it orange from showStep.
                    drawable = getResources().getDrawable(R.drawable.step_two);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    stepTwoLabel.setCompoundDrawables(drawable, null, null, null);
                    stepTwoLabel.setTextColor(Color.parseColor("#555555"));
                    break;
            }
        }
    }
}
