// Stand-in for the speech cloud SDK (com.iflytek.cloud): the recognizer accepts its parameters and
// keeps none, as nothing here reads them; listening goes through ui.RecognizerDialog.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    /**
     * The listener's onInit is never called, unlike the real SDK, which reports set-up through it.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public boolean destroy() {
        return true;
    }
}
