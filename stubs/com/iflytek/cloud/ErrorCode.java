// Stand-in for the iFlytek cloud TTS SDK (speaks nothing; each text is logged under tag "TTS"): result codes.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
