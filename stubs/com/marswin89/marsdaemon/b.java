// Stand-in for MarsDaemon (process keep-alive), obfuscated names as the callers use them; does nothing: the daemon configurations.
package com.marswin89.marsdaemon;

public class b {
    public b(c persistent, c assistant, d listener) {
    }
}
