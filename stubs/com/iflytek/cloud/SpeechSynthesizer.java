// Stand-in for the speech cloud SDK (com.iflytek.cloud): speaking logs the voice and the text, then,
// on the main looper, the listener hears onSpeakBegin and onCompleted(null), unless destroyed by then.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private final Map<String, String> mParams = new HashMap<String, String>();
    private boolean mSpeaking;
    private boolean mDestroyed;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        // The listener's onInit is never called here, unlike the real SDK.
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return mParams.get(key);
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        mSpeaking = true;
        Log.i(TAG, mParams.get("voice_name") + ": " + text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                // No onBufferProgress or onSpeakProgress calls come before completion, unlike real
                // playback.
                listener.onSpeakBegin();
                mSpeaking = false;
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public void stopSpeaking() {
        mSpeaking = false;
    }

    public boolean destroy() {
        mDestroyed = true;
        return true;
    }
}
