/*
 * Builds an UpdateChecker bound to the given activity; the factory holds no state of its own.
 */
package cn.velmeno.driver.module.upgrade;

import android.app.Activity;

public class UpdateCheckerFactory {

    public static UpdateChecker create(Activity activity) {
        return new UpdateChecker(activity);
    }
}
