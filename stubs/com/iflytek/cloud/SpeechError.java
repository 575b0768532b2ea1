// Stand-in for the iFlytek cloud TTS SDK (speaks nothing; each text is logged under tag "TTS"): a synthesis error (never produced).
package com.iflytek.cloud;

public class SpeechError {
}
