/*
 * Turns JPush custom-message broadcasts into SpeechResult events on the default EventBus, and on
 * each start command asks the server whether a newer version exists. The receiver is registered in
 * onCreate and removed in onDestroy, so messages are handled only while the service lives. A
 * positive version answer is stored as "url" and "info" in the shared config preferences, where
 * other code reads it.
 */
package com.lanledex;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送的自定义消息交给语音播报，并检查新版本
 */
public class SpeechService extends Service {

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            String id = null;
            try {
                // A missing or malformed extra is caught and leaves id null, but the message is
                // still posted. JSON without an "id" key gives "" from optString, while
                // {"id":"42"} gives "42".
                id = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("id");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new SpeechResult(content, id));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Listens for JPush's message action on a dynamic receiver.
        registerReceiver(mMessageReceiver, new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkVersion();
        // START_STICKY asks the system to recreate the service after it is killed; each start
        // repeats the version check.
        return START_STICKY;
    }

    //检查新版本，有则保存下载地址与说明
    private void checkVersion() {
        int versionCode;
        try {
            // If the package cannot be found, no check is made.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // The installed versionCode goes in the query, so the server decides whether a newer one
        // exists.
        String url = "https://service.example/mobile/index/version.html?version=" + versionCode;
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a status of exactly "1" saves anything. optString returns "" for a
                    // missing key, so equals is never called on null.
                    if (obj.optString("status").equals("1")) {
                        SpTools.putSpValue(SpeechService.this, "url", obj.optString("url"));
                        SpTools.putSpValue(SpeechService.this, "info", obj.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
