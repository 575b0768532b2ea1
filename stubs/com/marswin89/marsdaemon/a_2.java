// Stand-in for MarsDaemon (process keep-alive), obfuscated names as the callers use them; does nothing: the daemon client; starts no process or service.
package com.marswin89.marsdaemon;

import android.content.Context;

public class a_2 {
    public a_2(b configurations) {
    }

    public void a(Context base) {
    }
}
