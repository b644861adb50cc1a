/*
 * Reacts to driving-assistance broadcasts by taking one high-accuracy location fix and reporting
 * it to the server. A speeding or status broadcast stores speeds, distance and an alert label in
 * fields, clears isAuto and starts the location client. The listener then always posts the
 * position and, while isAuto is false, also posts an alert built from those fields, then sets
 * isAuto back. Both request builders fill the shared mMap, which each post method empties and
 * drops afterwards.
 */
package com.lanledex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanledex.LoginActivity;
import com.lanledex.MainActivity;
import com.lanledex.SpTools;
import com.lanledex.Utils.SPUtils;
import com.lanledex.app.Conts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReciever extends BroadcastReceiver {
    String mStatus;
    String mLocation;

    //声明mlocationClient对象
    public AMapLocationClient mLocationClient = null;
    /**
     * While true, a fix only reports the position; onReceive sets it false so the next fix also
     * sends an alert.
     */
    boolean isAuto = true;

    private static final String TAG = "AddReciever";
    /**
     * Values from the last speeding or status broadcast handled by this instance; zero means
     * absent and keeps the key out of the alert.
     */
    private int mCurrent_speed;
    private int mLimit_speed;
    private float mDist;
    private static long INTERVAL_TIME = 10000L;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    private Context mContext;
    private double mLatitude;
    private double mLongitude;
    /**
     * Shared parameter map, created lazily by either checkParms and set to null by both post
     * methods after each request.
     */
    private HashMap<String, String> mMap;


    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                    mLatitude = amapLocation.getLatitude();
                    mLongitude = amapLocation.getLongitude();
                    String country = amapLocation.getCountry();
                    String province = amapLocation.getProvince();
                    String city = amapLocation.getCity();
                    String district = amapLocation.getDistrict();
                    String street = amapLocation.getStreet();
                    // The parts are joined with no separator, and Java turns a null part into the
                    // text null.
                    String address = country+province+city+district+street;
                    Log.d(TAG, "onLocationChanged: "+address);

                    mLocation = address;

                    // 上报当前位置
                    Map params = checkParms(mLatitude, mLongitude, address);
                    if (params!=null) {
                        postLocation(params);
                    }

                    if (!isAuto) {
                        Map params1 = checkParms(address);
                        if (params1!=null){
                            postMessage(params1);
                        }
                        isAuto=true;
                    }
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * The caller passes mMap returned by checkParms, so it is non-null here; after the request is
     * queued, the map is emptied and dropped.
     */
    private void postLocation(Map params) {

        OkHttpUtils
                .post()
                .tag(this)
                .url(Conts.YUN_JING_URL_ADDRESS)
                .params(params)
                .build()
                .execute(mCallback);

        mMap.clear();
        mMap=null;
    }

    /**
     * Returns null after opening LoginActivity when no token is stored, or after a toast and
     * showScan when no plate is saved; otherwise returns mMap with the token, plate, coordinates
     * and address.
     */
    private Map checkParms(double latitude, double longitude,String address) {

        String token = SpTools.getSpString(mContext, "token", null);
        if (token==null) {
            navigateTo(LoginActivity.class);
            return null;
        }
        String chepai = SPUtils.getString(mContext,Conts.SAVE_CHEPAI);
        if (chepai==null) {
            Toast.makeText(mContext, "车牌不能为空", Toast.LENGTH_SHORT).show();
            ((MainActivity)mContext).showScan();
            return null;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        mMap.put("token",token);
        mMap.put("chepai",chepai);
        mMap.put("lon", String.valueOf(longitude));
        mMap.put("lat", String.valueOf(latitude));
        mMap.put("adress",address);
        return mMap;


    }

    /**
     * 组装警告通知的参数
     */
    private Map checkParms(String address) {
        String token = SpTools.getSpString(mContext, "token", null);
        if (token==null) {
            navigateTo(LoginActivity.class);
            return null;
        }
        String chepai = SPUtils.getString(mContext,Conts.SAVE_CHEPAI);
        if (chepai==null) {
            Toast.makeText(mContext, "车牌不能为空", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        mMap.put("token",token);
        mMap.put("chepai",chepai);

        // Example: a speeding broadcast with limit 60 and current 80 adds sudu "80" and x_sudu
        // "60"; a missing extra reads as 0 and leaves its key out.
        if (mCurrent_speed!=0) {
            mMap.put("sudu",String.valueOf(mCurrent_speed));
        }
        if (mLimit_speed!=0) {
            mMap.put("x_sudu",String.valueOf(mLimit_speed));
        }
        if (mDist!=0) {
            mMap.put("qancheju",String.valueOf(mDist));
        }
        if (mStatus!=null) {
            mMap.put("msg",mStatus);
        }
        // A null address still returns the map, without adress, after a toast.
        if (address != null) {
            mMap.put("adress", address);
        } else {
            Toast.makeText(mContext, "必要参数不能为空", Toast.LENGTH_SHORT).show();
        }

        return mMap;
    }

    private void navigateTo(Class aClass) {
        Intent intent = new Intent(mContext, aClass);
        mContext.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context must be stored before initLocation, which hands it to the new client, and
        // before the listener shows any toast or starts any activity.
        mContext = context;
        initLocation();

        String action = intent.getAction();
        if (Conts.ANTION_SPEED.equals(action)) {
            isAuto = false;
            mLimit_speed = intent.getIntExtra("EXTRA_LIMIT_SPEED", 0);
            mCurrent_speed = intent.getIntExtra("EXTRA_CURRENT_SPEED", 0);
            mStatus = "超速";
            // Single fix; the result arrives in mLocationListener, which sends the alert because
            // isAuto is now false.
            mLocationClient.startLocation();
        } else if (Conts.ANTION_STATUS.equals(action)) {
            isAuto = false;
            int status = intent.getIntExtra("status", 0);

            // Status 0 only shows a toast and starts no fix, but isAuto is already false, so the
            // next fix on this instance also sends an alert.
            if (status == 0) {

                Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
            } else {
                // Values other than 1 to 3 keep the previous mStatus; if that is still null, msg
                // is omitted.
                if (status == 1) {
                    mStatus = "碰车";
                } else if (status == 2) {
                    mStatus = "左压线";
                } else if (status == 3) {
                    mStatus = "右压线";
                }

                mDist = intent.getFloatExtra("dist", 0);
                mLocationClient.startLocation();
            }
        }else if (Conts.ANTION_ON.equals(action)) {
            openGps();
        }else if(Conts.ANTION_OFF.equals(action)) {
            closeGps();
        }
    }

    private void postMessage(Map params) {

        OkHttpUtils
                .post()
                .tag(this)
                .url(Conts.YUN_JING_URL)
                .params(params)
                .build()
                .execute(mCallback);

        mMap.clear();
        mMap=null;
    }

    /**
     * Used by both posts. A JSON reply with status "1" shows its info text, any other status shows
     * a failure prefix plus the info, and a transport error shows a fixed message. A reply that is
     * not JSON is only printed.
     */
    private Callback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject object = new JSONObject(response);
                if (object != null) {

                    String status = object.optString("status");
                    if ("1".equals(status)) {
                        Toast.makeText(mContext, object.optString("info") + "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "请求失败" + object.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    };

    /**
     * The client is nulled so that the next initLocation builds a fresh one.
     */
    private void closeGps() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    private void openGps() {
        initLocation();
    }

    /**
     * Builds the client only once; later calls return early, so these options apply only to a new
     * client.
     */
    private void initLocation() {
        if (mLocationClient != null) {
            return;
        }
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(mLocationListener);
        /*
        * 高精度，单次定位，设置最小时间间隔，需要返回地址信息
        * */
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(false);
        // The timeout is 20000 ms; the interval is INTERVAL_TIME, 10000 ms, and cached locations
        // are allowed.
        mLocationOption.setHttpTimeOut(20000);

        mLocationOption.setInterval(INTERVAL_TIME);
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
    }
}
