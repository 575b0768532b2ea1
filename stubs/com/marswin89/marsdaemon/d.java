// Stand-in for MarsDaemon (process keep-alive), obfuscated names as the callers use them; does nothing: the daemon listener (never called).
package com.marswin89.marsdaemon;

import android.content.Context;

public interface d {
    void a(Context context);

    void b(Context context);

    void a();
}
