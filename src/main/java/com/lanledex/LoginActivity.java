/*
 * Login screen that checks a phone number and password, posts them to the login endpoint and, on
 * status "1", stores the returned token and ukey through SpTools and closes. Before sending, it
 * caches the JPush registration ID under "channel" if none is stored yet. After a successful login
 * it sends that channel ID with the token in a second GET request, whose result is only printed
 * and does not delay closing the screen. The stored "phone" value is cleared on every tap and
 * written again only once the input passes the checks.
 */
package com.lanledex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	private LoadingDialog submitDialog;
	private EditText mAccount, mPwd;
	private Button mLogin;
	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mAccount = (EditText) this.findViewById(R.id.login_account);
		mPwd = (EditText) this.findViewById(R.id.login_pwd);
		mLogin = (Button) this.findViewById(R.id.login_login);
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so a tap that fails the checks leaves no phone number from an
				// earlier attempt stored.
				SpTools.putSpValue(LoginActivity.this, "phone", "");
				// The registration ID is fetched only while the stored channel is empty, then kept
				// for later logins.
				if (SpTools.getSpString(LoginActivity.this, "channel", "").equals("")) {
					String registrationID = JPushInterface.getRegistrationID(LoginActivity.this);
					SpTools.putSpValue(LoginActivity.this, "channel", registrationID);
				}
				String phoneString = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				// Checks run in order: empty phone, phone rejected by SpTools.isMobileNo, empty
				// password; the first failure shows a toast and nothing is sent.
				if (TextUtils.isEmpty(phoneString)) {
					SpTools.showToast(LoginActivity.this, "请输入手机号码！");
				} else if (!SpTools.isMobileNo(phoneString)) {
					SpTools.showToast(LoginActivity.this, "手机号码输入错误！");
				} else if (TextUtils.isEmpty(pwd)) {
					SpTools.showToast(LoginActivity.this, "密码不能为空！");
				} else {
					// Created on the first valid tap and reused on later taps.
					if (submitDialog == null) {
						submitDialog = new LoadingDialog(LoginActivity.this);
						submitDialog.setMessage("登录中···");
					}
					SpTools.putSpValue(LoginActivity.this, "phone", phoneString);
					submitDialog.show();
					HashMap<String, String> param = new HashMap<>();
					param.put("phone", phoneString);
					param.put("pass", pwd);
					OkHttpUtils.post()
							.tag(this)
							.params(param)
							.url("https://service.example/mobile/index/login.html")
							.build()
							.execute(new StringCallback() {
								@Override
								public void onError(Call call, Exception e, int id) {
									// Each callback closes the loading dialog before handling the
									// result.
									SpTools.dismissDialog(submitDialog);
									SpTools.showToast(LoginActivity.this, "登陆失败，请重试！");
								}

								@Override
								public void onResponse(String response, int id) {
									SpTools.dismissDialog(submitDialog);
									try {
										JSONObject obj = new JSONObject(response);
										// optString gives an empty string for a missing key, so a
										// response without status counts as a failed login and
										// shows the server's info text.
										if (obj.optString("status").equals("1")) {
											SpTools.putSpValue(LoginActivity.this, "token", obj.optString("token"));
											Log.d(TAG, "onResponse: token received");
											SpTools.putSpValue(LoginActivity.this, "ukey", obj.optString("ukey"));
											// The second request needs a stored channel; the token
											// and channel ID go in its query string.
											if (!SpTools.getSpString(LoginActivity.this, "channel", "").isEmpty()) {

												String url = "https://service.example/mobile/member/set_member_key.html?token=" +
														obj.optString("token") + "&type=1&channel_id=" + SpTools.getSpString(LoginActivity.this, "channel", "");
												OkHttpUtils.get().tag(this)
														.url(url)
														.build()
														.execute(new StringCallback() {

															@Override
															public void onError(Call call, Exception e, int id) {
																System.out.println("channel fail");
															}

															@Override
															public void onResponse(String response, int id) {
																System.out.println("channel success:" + response);
															}
														});
											}

											// Runs right after the channel request is queued,
											// without waiting for its reply.
											finish();
										} else {
											SpTools.showToast(LoginActivity.this, obj.optString("info"));
										}
									} catch (JSONException e) {
										// A body that is not valid JSON ends here and shows the
										// same message as a network error.
										e.printStackTrace();
										SpTools.showToast(LoginActivity.this, "登陆失败，请重试！");
									}
								}
							});
				}
			}
		});
	}

	// The back key is ignored on the login screen
	@Override
	public void onBackPressed() {
	}
}
