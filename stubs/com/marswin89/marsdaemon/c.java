// Stand-in for MarsDaemon (process keep-alive), obfuscated names as the callers use them; does nothing: one process's configuration.
package com.marswin89.marsdaemon;

public class c {
    public c(String processName, String serviceClassName, String receiverClassName) {
    }
}
