package cn.velmeno.driver;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import backend.BackendServer;
import cn.velmeno.driver.module.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the host's part only. Starts the backend stand-in, launches the
 * app from its launcher, follows each activity that it starts, prints each screen's texts and
 * writes each screen to target/screens/. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        BackendServer.start();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int step = 1; next != null && step <= 20; step++) {
            Activity activity = Screens.start(next);
            String name = activity.getClass().getSimpleName();
            System.out.println("== screen " + step + ": " + activity.getClass().getName());
            for (String text : Screens.texts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            File png = new File("target/screens", step + "-" + name + ".png");
            Screens.savePng(activity, png);
            System.out.println("   -> " + png);
            next = Screens.nextStarted();
        }
    }
}
