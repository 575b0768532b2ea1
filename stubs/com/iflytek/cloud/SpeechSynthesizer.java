// Stand-in for the iFlytek cloud TTS SDK (speaks nothing; each text is logged under tag "TTS"): onInit is posted to the main looper after
// createSynthesizer returns; startSpeaking logs the text, then calls onSpeakBegin and onCompleted(null).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {
    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return new SpeechSynthesizer();
    }

    public void setParameter(String key, String value) {
    }

    public void startSpeaking(String text, SynthesizerListener listener) {
        Log.i("TTS", String.valueOf(text));
        if (listener != null) {
            listener.onSpeakBegin();
            listener.onCompleted(null);
        }
    }

    public void stopSpeaking() {
    }
}
