package cn.velmeno.driver.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneCaller {

    /**
     * Places the call at once (CALL_PHONE); the user has already confirmed it in PhoneDialer.
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

}
