// Stand-in for the speech cloud SDK (com.iflytek.cloud): the recognizer keeps its parameters only;
// listening goes through ui.RecognizerDialog.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> mParams = new HashMap<String, String>();

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public boolean destroy() {
        return true;
    }
}
