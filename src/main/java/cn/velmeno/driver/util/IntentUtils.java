/*
 * Starts an activity by explicit class from the given context.
 */
package cn.velmeno.driver.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

}
