/*
 * Wraps a Button and a CountDownTimer. start disables the button and runs the countdown, each tick
 * rewrites the text with the seconds left, and on finish the button is re-enabled with retry text
 * before an optional listener is notified.
 */
package cn.velmeno.driver.countdown;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 倒计时Button
 * =============================================
 */
public class CountDownButton{

    private CountDownTimer timer;
    private Button button;
    CountDownFinishListener finishListener;

    public CountDownButton(final Button button, final String textAfter, int millisInFuture, int countDownInterval){
        this.button = button;
        // Both arguments are in seconds. Example: 60 and 1 give a 60000 ms timer that ticks every
        // 990 ms.
        this.timer = new CountDownTimer(millisInFuture*1000, countDownInterval*1000-10) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before integer division offsets timer jitter. Example: 58990
                // becomes 59005, which shows 59.
                button.setText((millisUntilFinished+15)/1000+"秒后"+textAfter);
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText("重新发送");
                // The listener is optional; onFinish works without one, and setFinishListener can
                // set it any time before the timer ends.
                if(finishListener != null){
                    finishListener.onFinish();
                }
            }
        };
    }

    public void start(){
        button.setEnabled(false);
        // Disabling first stops repeated taps from starting a second countdown on the same timer.
        timer.start();
    }

    public void setFinishListener(CountDownFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
