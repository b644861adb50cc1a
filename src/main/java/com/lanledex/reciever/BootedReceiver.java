/*
 * Starts SpeechService with the receiving context on every broadcast this receiver gets, without
 * checking the intent's action.
 */
package com.lanledex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanledex.SpeechService;

public class BootedReceiver extends BroadcastReceiver {
    private static final String TAG = "BootedReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SpeechService.class));

    }
}
