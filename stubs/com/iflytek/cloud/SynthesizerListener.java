// Stand-in for the iFlytek cloud TTS SDK (speaks nothing; each text is logged under tag "TTS"): the synthesis progress callbacks.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onCompleted(SpeechError error);

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onSpeakResumed();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
