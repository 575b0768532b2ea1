/*
 * Shows the registration-success page. Two seconds later it turns voice navigation on in
 * preferences, starts MainActivity with the jump_to_personal extra set, and finishes the host
 * activity. The delayed step is queued on a Handler that onDestroy clears, so it does not run
 * after destruction.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseFragment2;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.util.AppPreferences;

public class RegisterBetaSuccessFragment extends BaseFragment2 {
    private final Handler handler = new Handler();

    @Override
    protected void bindViews(View view) {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_success, container, false);
        // 两秒后打开主界面并跳到个人中心
        handler.postDelayed(new Runnable() {
                                     public void run() {
                                         AppPreferences.getInstance().putBoolean("is_voice_navigation_open", true);
                                         Intent intent = new Intent();
                                         intent.setClass(RegisterBetaSuccessFragment.this.context, MainActivity.class);
                                         intent.putExtra("jump_to_personal", true);
                                         RegisterBetaSuccessFragment.this.startActivity(intent);
                                         // Finishing the host takes the success page off the back
                                         // stack, so Back from MainActivity does not return to it.
                                         RegisterBetaSuccessFragment.this.getActivity().finish();
                                     }
                                 }
                , 2000L);
        return view;
    }

    @Override
    public void onDestroy() {
        // Pending callbacks are removed before the superclass runs, so the delayed navigation
        // cannot fire on a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
