// Stand-in for the iFlytek cloud TTS SDK (speaks nothing; each text is logged under tag "TTS"): parameter names.
package com.iflytek.cloud;

public final class SpeechConstant {
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String VOLUME = "volume";
    public static final String PITCH = "pitch";

    private SpeechConstant() {
    }
}
