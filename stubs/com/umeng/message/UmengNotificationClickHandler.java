// Stand-in for the Umeng push SDK (no server; obfuscated names kept as the callers use them): base class of the app's notification click handler.
package com.umeng.message;

public class UmengNotificationClickHandler {
}
