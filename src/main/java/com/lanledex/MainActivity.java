/*
 * Main screen that speaks incoming messages and listens for a spoken reply. A SpeechResult
 * arriving over EventBus is shown and read aloud. When the speech ends, the synthesizer listener
 * opens the recognizer dialog. The dialog's listener then either posts a reply to the server once
 * both 收到 and 完毕 are heard, or counts down asrTime and asks again. Shared preferences hold the
 * login token, the chosen voice and its list position, the saved plate number, and a pending
 * update url and info text, which onStart turns into a download offer.
 */
package com.lanledex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lanledex.Utils.SPUtils;
import com.lanledex.app.Conts;
import com.lanledex.reciever.AddReciever;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Last event received. Its id is sent with the spoken reply, so the reply path relies on an
     * event having arrived first.
     */
    private SpeechResult mResult;
    SpeechSynthesizer mTts;
    /**
     * Sent as msg.what from the download thread so that handler shows the failure toast on the
     * main thread.
     */
    private static final int DOWN_ERROR = 1001;//下载新版本失败
    private ScrollView sc_text;
    private TextView recgnize_text;
    private TextView change_fangyan;
    private TextView receive_text;
    private LinearLayout mLl_scan;
    private EditText mEtChepai;
    private Button mBtnConfirm;
    private Button mBtnCancel;

    private String mPhone;
    private ActionBar mActionBar;

    /**
     * Points at the most recently created instance. onDestroy clears it only while it still refers
     * to that instance, so a newer screen is not cleared by an older one.
     */
    public static Activity sActivity;

    private CheckDialog mFangyanDialog;
    /**
     * Filled by setFangyanData. A list index is what the handler stores under pos.
     */
    private List<KeyValueEntity> fangyanList = new ArrayList<>();
    /**
     * Attempts left in the current reply session. It is set to 3 per message, and each miss lowers
     * it: 3→2 re-prompt, 2→1 re-prompt, 1→0 ending message. A value of 0 also stops onCompleted
     * from reopening the recognizer.
     */
    private int asrTime;

    SpeechRecognizer mAsr;
    // 语音识别动画
    private RecognizerDialog mIatDialog;
    private String mToken;
    private AddReciever mAddReciever = new AddReciever();
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sActivity = this;
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(Conts.ANTION_SPEED);
        filter.addAction(Conts.ANTION_STATUS);
        filter.addAction(Conts.ANTION_ON);
        filter.addAction(Conts.ANTION_OFF);
        registerReceiver(mAddReciever, filter);
        // The voice list must exist before the change button can build its dialog from it.
        setFangyanData();
        // Views must be found before initListener attaches clicks and before change_fangyan gets
        // its text below.
        initView();
        initListener();
        getPermission();
        change_fangyan.setText("欢迎使用运安通云镜版，点击更换播报语言：" + SpTools.getSpString(this, "fangyan_alis", "普通话 青年女声"));

        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        // Reads the same fangyan key the handler writes, so a chosen voice carries over to later
        // launches; xiaoyan is used when none is saved.
        mTts.setParameter("voice_name", SpTools.getSpString(this, "fangyan", "xiaoyan"));//设置发音人
        mTts.setParameter("speed", "60");//设置语速
        mTts.setParameter("volume", "80");//设置音量，范围0~100
        mTts.setParameter("engine_type", "cloud");

        change_fangyan.setOnClickListener(new View.OnClickListener() {//播报语言更换
            @Override
            public void onClick(View v) {
                if (mFangyanDialog == null) {
                    mFangyanDialog = new CheckDialog(MainActivity.this, "更改播报语言");
                    // Built once and given the handler. A selection comes back as message 101, and
                    // the position saved under pos is passed in with the list.
                    mFangyanDialog.setData(fangyanList, SpTools.getSpInt(MainActivity.this, "pos"), handler);
                }
                mFangyanDialog.show();
            }
        });

        //语音
        //1.创建语音识别对象
        mAsr = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
//		2．设置听写参数
        mAsr.setParameter("params", null);
        mAsr.setParameter("domain", "iat");
        mAsr.setParameter("language", "zh_cn");
        mAsr.setParameter("accent", "mandarin ");
        mAsr.setParameter("engine_type", "cloud");
        mAsr.setParameter("result_type", "json");
        mAsr.setParameter("vad_bos", "6000");
        mAsr.setParameter("vad_eos", "1500");
        mAsr.setParameter("asr_ptt", "0");

        mToken = SpTools.getSpString(this, "token", "");
        // An empty token means no login. The login screen is opened on top, and this activity is
        // not finished.
        if ("".equals(mToken)) {
            gotoLogin();
        }

        initActionBar();
    }

    private void initListener() {
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initView() {
        sc_text = (ScrollView) findViewById(R.id.sc_text);
        recgnize_text = (TextView) findViewById(R.id.recgnize_text);
        change_fangyan = (TextView) findViewById(R.id.change_fangyan);
        receive_text = (TextView) findViewById(R.id.receive_text);
        mLl_scan = (LinearLayout) findViewById(R.id.ll_scan);
        mEtChepai = (EditText) findViewById(R.id.et_chepai);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * 初始化Actionbar
     */
    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

//菜单点击
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.unlogin:
                // Logout sends the current token to the server and ignores the outcome. The local
                // token is cleared immediately afterwards, whatever the server answers.
                String token = SpTools.getSpString(this, "token", "");
                String url = "http://h.app.example/mobile/member/del_member_key.html?token=" + token;
                OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {}
                    @Override
                    public void onResponse(String response, int id) {}
                });

                SpTools.putSpValue(this, "token", "");
                gotoLogin();
                break;
            case R.id.request:
                getAppDetailSettingIntent();
                break;
            case R.id.scan_chepai:
                scanChePai();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void scanChePai() {
        //直接弹出车牌输入框
        showScan();
    }

    public void showScan() {
        mLl_scan.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mAddReciever);
        EventBus.getDefault().unregister(this);
        mTts.destroy();
        mAsr.destroy();
        // Unregistering here pairs with the receiver and EventBus registration in onCreate.
        if (sActivity == this) {
            sActivity = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the recognizer dialog from staying open while the screen is not visible.
        mIatDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the plate box reopens until a plate has been
        // saved.
        showScanIfNoChepai();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startService(new Intent(this, SpeechService.class));
        //读取保存的车牌号
        String chepai = SPUtils.getString(this, "SAVE_CHEPAI");
        mPhone = SpTools.getSpString(this, "phone", "");
        // A null value means no plate has been saved. The title then shows only the phone.
        if (chepai != null) {
            mActionBar.setTitle(mPhone + " 车牌 :" + chepai);
        } else {
            mActionBar.setTitle(mPhone);
        }

        // Checked on each start, so a pending update is offered again until the download clears
        // it.
        updateVersion();
    }

    private void showScanIfNoChepai() {
        String chepai = SPUtils.getString(this, "SAVE_CHEPAI");
        //当车牌为空时，自动弹出对话框
        if (chepai==null){
            showScan();
        }
    }
//更新版本
    private void updateVersion() {
        String url = SpTools.getSpString(this, "url", "");
        // A non-empty url means an update is waiting. Success in downLoadApk blanks url and info,
        // which ends the repeated prompt.
        if (!url.equals("")) {
            showUpdataDialog(url);
        }
    }

    protected void showUpdataDialog(final String url) {
        String info = SpTools.getSpString(this, "info", "");
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        builer.setMessage(info);

        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "下载apk,更新");
                downLoadApk(url);
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builer.create();
        // Only the two buttons close the dialog; a tap outside it does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 从服务器中下载APK
     */
    private void downLoadApk(final String url) {
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // The download and the checks run off the main thread. Failures reach the UI through
        // handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(url, pd);
                    sleep(3000);
                    // The archive is deleted and not installed unless its package name and
                    // signatures match this app. The thrown exception takes the same failure path
                    // as a download error.
                    if (!isSignedLikeThisApp(file)) {
                        file.delete();
                        throw new IllegalStateException("APK package or signature does not match");
                    }
                    installApk(file);
                    pd.dismiss(); // 结束掉进度条对话框

                    // Blanking these stops updateVersion from offering the same update again.
                    SpTools.putSpValue(MainActivity.this, "url", "");
                    SpTools.putSpValue(MainActivity.this, "info", "");

                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        // A null result means the file could not be read as a package. Null, a different package
        // name, or no signatures all reject the file.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Comparing as sets ignores order and repeats. For example, archive {A} equals
            // installed {A}, while archive {A, B} against installed {A} fails.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

//安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
// 执行动作
        intent.setAction(Intent.ACTION_VIEW);
// 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    //动态申请位置和录音权限
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkLocationPermission = ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_FINE_LOCATION");
            int checkRecordPermission = ContextCompat.checkSelfPermission(this,
                    "android.permission.RECORD_AUDIO");
            // If either permission is missing, both are requested together. The request code 10001
            // is the one onRequestPermissionsResult matches.
            if (checkLocationPermission != PackageManager.PERMISSION_GRANTED |
                    checkRecordPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO"}, 10001);
            }
        }
    }

//权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10001:
                // Result indices follow the request array: 0 is location and 1 is audio. The
                // length checks treat a short or empty result as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "开启定位成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, "申请定位失败", Toast.LENGTH_SHORT).show();
                }
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "开启录音成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, "申请录音失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

//跳转到登陆界面
    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 听写结果输出
     *
     */
    private void printResult(RecognizerResult results) {
        // The display text and the sn key are parsed separately from the same JSON string.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A repeated sn replaces its earlier text in place, and a new sn is appended at the end.
        // If parsing failed, sn stays null, and such results share one null key.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        recgnize_text.setText(resultBuffer.toString());

        // Scrolling is posted so it runs after the new text has been laid out.
        recgnize_text.post(new Runnable() {
            @Override
            public void run() {
                sc_text.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }



//消息接收
    @Subscribe
    public void onEventMainThread(SpeechResult event) {
        mResult=event;
        // Events with empty content are ignored entirely, leaving any running session as it was.
        if (!TextUtils.isEmpty(event.content)) {
            // Each new message starts a fresh session with three attempts and drops the previous
            // reply text.
            asrTime = 3;
            mIatResults.clear();
            receive_text.setText(event.content);
            mTts.startSpeaking(receive_text.getText().toString(), mSynListener);
            receive_text.post(new Runnable() {
                @Override
                public void run() {
                    sc_text.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            // The dialog is not shown here. onCompleted opens it after the message has been
            // spoken.
            mIatDialog.setListener(mRecognizerDialogListener);
        }
    }
//语言更改
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent via the voice dialog: msg.obj is the chosen KeyValueEntity and arg1 is its
                // list position.
                case 101:
                    KeyValueEntity bean = (KeyValueEntity) msg.obj;
                    change_fangyan.setText("欢迎使用运安通云镜版，点击更换播报语言：" + bean.getValue_alis());
                    SpTools.putSpValue(MainActivity.this, "fangyan_alis", bean.getValue_alis());
                    SpTools.putSpValue(MainActivity.this, "fangyan", bean.getValue());
                    SpTools.putSpValue(MainActivity.this, "pos", msg.arg1);
                    // The new voice takes effect at once, read back from the preference just
                    // written.
                    mTts.setParameter("voice_name", SpTools.getSpString(MainActivity.this, "fangyan", "xiaoyan"));
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getApplicationContext(), "下载新版本失败",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Each value is the voice_name passed to the synthesizer, and the alias is the text shown to
     * the user. The add order fixes the positions stored under pos, so reordering changes which
     * voice a saved pos refers to.
     */
    private void setFangyanData() {
        KeyValueEntity entity1 = new KeyValueEntity();
        entity1.setValue("xiaoyan");
        entity1.setValue_alis("普通话 青年女声");

        KeyValueEntity entity2 = new KeyValueEntity();
        entity2.setValue("xiaoyu");
        entity2.setValue_alis("普通话 青年男声");

        KeyValueEntity entity3 = new KeyValueEntity();
        entity3.setValue("vixk");
        entity3.setValue_alis("河南话 青年男声");


        KeyValueEntity entity4 = new KeyValueEntity();
        entity4.setValue("vixr");
        entity4.setValue_alis("四川话 青年女声");


        KeyValueEntity entity5 = new KeyValueEntity();
        entity5.setValue("vixyun");
        entity5.setValue_alis("东北话 青年女声");


        KeyValueEntity entity6 = new KeyValueEntity();
        entity6.setValue("vixqa");
        entity6.setValue_alis("湖南话 青年男声");

        KeyValueEntity entity7 = new KeyValueEntity();
        entity7.setValue("vixying");
        entity7.setValue_alis("陕西话 青年女声");

        KeyValueEntity entity8 = new KeyValueEntity();
        entity8.setValue("vixm");
        entity8.setValue_alis("粤语 青年女声");

        KeyValueEntity entity9 = new KeyValueEntity();
        entity9.setValue("vixl");
        entity9.setValue_alis("台湾话 青年女声");

        KeyValueEntity entity10 = new KeyValueEntity();
        entity10.setValue("vixx");
        entity10.setValue_alis("普通话 童年男声");

        KeyValueEntity entity11 = new KeyValueEntity();
        entity11.setValue("vinn");
        entity11.setValue_alis("普通话 童年女声");

        KeyValueEntity entity12 = new KeyValueEntity();
        entity12.setValue("vils");
        entity12.setValue_alis("普通话 老年男声");


        fangyanList.add(entity1);
        fangyanList.add(entity2);
        fangyanList.add(entity3);
        fangyanList.add(entity4);
        fangyanList.add(entity5);

        fangyanList.add(entity6);
        fangyanList.add(entity7);
        fangyanList.add(entity8);
        fangyanList.add(entity9);
        fangyanList.add(entity10);
        fangyanList.add(entity11);
        fangyanList.add(entity12);
    }

/**
     * 应用信息
     *
     */
    private void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the standard app-details screen on newer systems and the settings class directly on
        // older ones. The two version ranges leave no gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

//语音识别对话框监听
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onError(SpeechError error) {
            System.out.println("error：" + error.toString()+"   err:"+error.getErrorCode());
            // Only code 10118 counts as a miss here; other errors are printed and nothing else
            // changes.
            if (error.getErrorCode() == 10118) {
                asrTime--;
                if (asrTime <= 0) {
                    mTts.startSpeaking("未听到您的回复，语音会话结束，谢谢！", mSynListener);
                    // The texts are cleared two seconds later, after the ending message has
                    // started.
                    recgnize_text.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recgnize_text.setText(null);
                            receive_text.setText(null);
                        }
                    }, 2000);
                } else {
                    mTts.startSpeaking("请尽快答复：收到，完毕", mSynListener);
                }
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, "onResult: " + results);
            printResult(results);
            // Only the final piece decides the outcome; earlier pieces only update the display.
            if (isLast) {
                // Both words must appear in the joined text. For example, "收到" alone counts as a
                // miss.
                if (recgnize_text.getText().toString().contains("收到") && recgnize_text.getText().toString().contains("完毕")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", SpTools.getSpString(MainActivity.this, "token", ""));
                    map.put("id", mResult.id);
                    map.put("msg", getResources().getString(R.string.reply));
                    // The reply carries the token, the id of the last event, and the reply text
                    // from resources.
                    String url = "http:///h.app.example/mobile/member/return_tuisong_log.html";

                    OkHttpUtils.post().params(map).tag(MainActivity.this).url(url).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(MainActivity.this, "回复发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            recgnize_text.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Zeroing asrTime first keeps the thank-you message's
                                    // completion from reopening the recognizer.
                                    asrTime = 0;
                                    mTts.startSpeaking("感谢您的回复，谢谢！", mSynListener);
                                    recgnize_text.setText(null);
                                    receive_text.setText(null);
                                }
                            }, 2000);
                        }
                    });

                } else {
                    // Same countdown as the error path: re-prompt while attempts remain, otherwise
                    // end the session.
                    asrTime--;
                    if (asrTime <= 0) {
                        mTts.startSpeaking("未听到您的回复，语音会话结束，谢谢！", mSynListener);
                        recgnize_text.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recgnize_text.setText(null);
                                receive_text.setText(null);
                            }
                        }, 2000);
                    } else {
                        mTts.startSpeaking("请尽快答复：收到，完毕", mSynListener);
                    }
                }
            }
        }
    };


    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A non-zero code means initialisation failed. It is only printed, and setup
            // continues.
            if (code != 0) {
                System.out.println("初始化失败，错误码：" + code);
            }
        }
    };
    private SynthesizerListener mSynListener = new SynthesizerListener() {

        @Override
        public void onCompleted(SpeechError error) {
            // The recognizer opens only after error-free speech while attempts remain. Ending and
            // thank-you messages leave asrTime at 0, so they close the loop.
            if (error == null) {
                if (asrTime > 0) {
                    if (mTts.isSpeaking()) {
                        mTts.stopSpeaking();
                    }
                    if (!mIatDialog.isShowing()) {
                        mIatDialog.show();
                    }
                }
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onSpeakBegin() {
            // If the recognizer is open when new speech starts, it is closed two seconds later.
            if (mIatDialog.isShowing()) {
                receive_text.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIatDialog.dismiss();
                    }
                }, 2000);
            }
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onSpeakResumed() {

        }
    };

    @Override
    public void onClick(View v) {
        // Compared by identity against the two buttons found in initView.
        if (v == mBtnConfirm) {
            doChePai();
        } else if (v == mBtnCancel) {
            hideScan();
        }
    }

    private void hideScan() {
        mLl_scan.setVisibility(View.GONE);
        // Clearing the input means the box opens empty next time.
        mEtChepai.setText("");
    }

    private void doChePai() {
        String chepai = mEtChepai.getText().toString().trim();
        // Input is trimmed first, so whitespace alone is rejected as empty.
        if (TextUtils.isEmpty(chepai)) {
            Toast.makeText(sActivity, "车牌不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The key is the one onStart and showScanIfNoChepai read. Once a plate is saved, the
            // box stops opening on resume.
            SPUtils.saveString(this, "SAVE_CHEPAI", chepai);
            mActionBar.setTitle(mPhone + " 车牌 :" + chepai);
            hideScan();
        }
    }
}
