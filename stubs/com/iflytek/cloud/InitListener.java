// Stand-in for the speech cloud SDK (com.iflytek.cloud): engine set-up listener.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
