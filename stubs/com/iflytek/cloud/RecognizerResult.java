// Stand-in for the speech cloud SDK (com.iflytek.cloud): a dictation result as its JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
