/*
 * Runs a three-step registration flow in one container, showing one fragment at a time with a
 * highlighted step label and a sliding bar underneath. initListener shows step one. Later steps
 * are reached only through EventRegisterBeta events, received from registration in parseIntent
 * until onDestroy. Each step change builds one transaction that hides every created fragment, adds
 * or shows the target and restyles the labels, while slideToStep animates the bar to the matching
 * third of the screen. Fragments are created on first use and kept for later show calls.
 */
package cn.velmeno.driver.module.personalcenter.activity;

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
import cn.velmeno.driver.model.event.EventRegisterBeta;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaStepOneFragment;
import cn.velmeno.driver.module.personalcenter.fragment.RegisterBetaSuccessFragment;
import cn.velmeno.driver.module.v2.V2RegisterStepTwoFragment;
import cn.velmeno.driver.util.ScreenUtils;

import com.nineoldandroids.animation.ObjectAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterBetaActivity extends BaseActivity implements View.OnClickListener{

    /************标题栏****************/
    private TextView mTitleText;
    private Button mBackButton;
    private TextView mRightText;

    /************第一步****************/
    private RegisterBetaStepOneFragment stepOneFragment;

    /************第二步****************/
    private V2RegisterStepTwoFragment stepTwoFragment;

    /************第三步****************/
    private RegisterBetaSuccessFragment successFragment;

    /************步骤标签及滑块****************/
    private TextView stepOneLabel;
    private TextView stepTwoLabel;
    private TextView stepThreeLabel;
    private View slideView;

    private FragmentManager fragmentManager;

    /**
     * Duration of the bar animation, in milliseconds.
     */
    private final long slideDuration = 300L;
    /**
     * Zero-based bar position (0, 1 or 2) that starts at 0. showStep numbers steps from 1, so step
     * 2 pairs with slide position 1.
     */
    private int currentStep;
    /**
     * Set in onResume and read by slideToStep; it is 0 before the first onResume.
     */
    private int screenWidth;

    @Override
    protected void initView() {
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBackButton = (Button) findViewById(R.id.button_back);
        mRightText = (TextView) findViewById(R.id.title_right_text);

        // Back is hidden; the right text 登录 finishes this screen instead.
        mBackButton.setVisibility(View.GONE);
        mTitleText.setText("注册");
        mRightText.setText("登录");

        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_beta);
        // Registered here and unregistered in onDestroy. EventBus needs the @Subscribe method
        // below for register to succeed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        slideView = (View) findViewById(R.id.register_beta_slide_view);
        stepOneLabel = (TextView) findViewById(R.id.register_beta_step_one_label);
        stepTwoLabel = (TextView) findViewById(R.id.register_beta_step_two_label);
        stepThreeLabel = (TextView) findViewById(R.id.register_beta_Three_label);
        // showStep uses fragmentManager and restyles the labels, so all of these must be assigned
        // before the call below.
        fragmentManager = getFragmentManager();
        //显示第一步
        showStep(1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        screenWidth = ScreenUtils.getScreenWidth(this);
        // The bar is one third of the screen width; a 1080 px screen gives a 360 px bar.
        int slideViewWidth = screenWidth / 3;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideView.getLayoutParams();
        params.width = slideViewWidth;
        slideView.setLayoutParams(params);
    }

    /**
     * 滑块滑动到指定位置
     *
     * @param step 目标位置序号
     */
    private void slideToStep(int step) {
        // Animates translationX from the current position to the target: on a 1080 px screen,
        // moving from 0 to 1 goes from 0 to 360 px over 300 ms. currentStep is updated at once,
        // not when the animation ends.
        int slideViewWidth = this.screenWidth / 3;
        String key = "translationX";
        float[] result = {this.currentStep * slideViewWidth, step * slideViewWidth};
        ObjectAnimator.ofFloat(this.slideView, key, result).setDuration(this.slideDuration).start();
        this.currentStep = step;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * @param step 属于第几步
     */
    private void showStep(int step) {

        // All hiding, adding and showing happens in one transaction, so the switch applies
        // together on commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideAllFragments(transaction);

        switch (step) {
            case 1:
                // A fragment is created and added only the first time its step is shown; later
                // calls just show it.
                if (stepOneFragment != null) {
                    transaction.show(stepOneFragment);
                } else {
                    stepOneFragment = new RegisterBetaStepOneFragment();
                    transaction.add(R.id.register_beta_fragment_container, stepOneFragment).show(stepOneFragment);
                }

                //获取标签图片
                Drawable rightDrawableOne = getResources().getDrawable(R.mipmap.step_one_active);
                // setCompoundDrawables needs explicit bounds, so the drawable's own minimum size
                // is used.
                rightDrawableOne.setBounds(0, 0, rightDrawableOne.getMinimumWidth(),
                        rightDrawableOne.getMinimumHeight());
                stepOneLabel.setCompoundDrawables(rightDrawableOne, null, null, null);
                //改变文字颜色
                stepOneLabel.setTextColor(Color.parseColor("#FF8000"));

                break;

            case 2:
                if (stepTwoFragment != null) {
                    transaction.show(stepTwoFragment);
                } else {
                    stepTwoFragment = new V2RegisterStepTwoFragment();
                    transaction.add(R.id.register_beta_fragment_container, stepTwoFragment).show(stepTwoFragment);
                }

                //获取标签图片
                Drawable rightDrawableTwo = getResources().getDrawable(R.mipmap.step_two_active);
                rightDrawableTwo.setBounds(0, 0, rightDrawableTwo.getMinimumWidth(),
                        rightDrawableTwo.getMinimumHeight());
                stepTwoLabel.setCompoundDrawables(rightDrawableTwo, null, null, null);
                //改变文字颜色
                stepTwoLabel.setTextColor(Color.parseColor("#FF8000"));

                break;

            case 3:
                if (successFragment != null) {
                    transaction.show(successFragment);
                } else {
                    successFragment = new RegisterBetaSuccessFragment();
                    transaction.add(R.id.register_beta_fragment_container, successFragment).show(successFragment);
                }

                //获取标签图片
                Drawable rightDrawableThree = getResources().getDrawable(R.mipmap.step_four_active);
                rightDrawableThree.setBounds(0, 0, rightDrawableThree.getMinimumWidth(),
                        rightDrawableThree.getMinimumHeight());
                stepThreeLabel.setCompoundDrawables(rightDrawableThree, null, null, null);
                //改变文字颜色
                stepThreeLabel.setTextColor(Color.parseColor("#FF8000"));

                break;
            default:

                break;
        }
        // commitAllowingStateLoss lets an event that arrives after the state is saved still switch
        // steps without an IllegalStateException. The cost is that this change may not be restored
        // with that state.
        transaction.commitAllowingStateLoss();
    }

    @SuppressLint("NewApi")
    public void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; null ones are skipped.
        if (stepOneFragment != null) {
            transaction.hide(stepOneFragment);
        }

        if (stepTwoFragment != null) {
            transaction.hide(stepTwoFragment);
        }

        if (successFragment != null) {
            transaction.hide(successFragment);
        }

        //重置第三步标签
        Drawable rightDrawableThree = getResources().getDrawable(R.mipmap.step_three_inclusive);
        // Only the step three label is reset to the inactive look here. Labels one and two are
        // reset by the event handler when their steps are left.
        rightDrawableThree.setBounds(0, 0, rightDrawableThree.getMinimumWidth(),
                rightDrawableThree.getMinimumHeight());
        stepThreeLabel.setCompoundDrawables(rightDrawableThree, null, null, null);
        //改变文字颜色
        stepThreeLabel.setTextColor(Color.parseColor("#555555"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery; without it, the bus keeps a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode set, EventBus calls this method on the posting thread, and the view
     * updates here require that thread to be the main thread. A which of 2 moves to step two and 3
     * to step three; null events and other values are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventRegisterBeta event) {
        if (event == null) {
            return;
        }
        switch (event.getWhich()) {
            // Shows step two, slides the bar to the second third and returns step one's label to
            // the inactive look. The login link stays hidden from here on.
            case 2:
                //隐藏登录按钮
                mRightText.setVisibility(View.GONE);
                //进行第二步
                showStep(2);
                //滑动到第二位置
                slideToStep(1);
                //改变第一步标签图片
                Drawable rightDrawableOne = getResources().getDrawable(R.mipmap.step_one_inclusive);
                rightDrawableOne.setBounds(0, 0, rightDrawableOne.getMinimumWidth(),
                        rightDrawableOne.getMinimumHeight());
                stepOneLabel.setCompoundDrawables(rightDrawableOne, null, null, null);
                //改变文字颜色
                stepOneLabel.setTextColor(Color.parseColor("#555555"));

                break;
            // Step three resets both earlier labels. The bar goes to position 2, for example from
            // 360 to 720 px on a 1080 px screen.
            case 3:
                mRightText.setVisibility(View.GONE);
                showStep(3);
                /************第一步和第二步标签恢复默认样式****************/
                //滑动到第三个位置
                slideToStep(2);

                Drawable rightDrawableTwo = getResources().getDrawable(R.mipmap.step_one_inclusive);
                rightDrawableTwo.setBounds(0, 0, rightDrawableTwo.getMinimumWidth(),
                        rightDrawableTwo.getMinimumHeight());
                stepOneLabel.setCompoundDrawables(rightDrawableTwo, null, null, null);
                //改变文字颜色
                stepOneLabel.setTextColor(Color.parseColor("#555555"));

                Drawable rightDrawableThree = getResources().getDrawable(R.mipmap.step_two_inclusive);
                rightDrawableThree.setBounds(0, 0, rightDrawableThree.getMinimumWidth(),
                        rightDrawableThree.getMinimumHeight());
                stepTwoLabel.setCompoundDrawables(rightDrawableThree, null, null, null);
                //改变文字颜色
                stepTwoLabel.setTextColor(Color.parseColor("#555555"));

                break;
        }
    }

}
