/*
 * Lets a user log in with a phone number and password, posted as a form body through RequestTask;
 * postExecute parses the JSON reply. When status is "1", the number, password and returned key are
 * stored in Common, saved, and YaloeActivity starts before this screen finishes. The other buttons
 * open the VIP and registration screens. getAdvertisement sends its request through the same
 * callback, so its reply is also parsed as a login reply.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.RechargCarRegister;
import com.garlenia.YaloeActivity;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements RequestTaskInterface {
	private TextView mtvTitleCenter;
	private ImageView mbtnBack;
	private EditText metPhoneNumber;
	private String msPnoneNumber;
	private EditText metPassword;
	private String msPassword;
	private Button mbtnLogin;
	private Button mbtnVIPLogin;
	private Button mbtnRegister;
	/**
	 * Set in onCreate, so getInstance returns the most recently created LoginActivity, or null
	 * before any has been created.
	 */
	private static LoginActivity instance;
	private String TAG = "LoginActivity";
	private int sumbitCount = 0;
	private int sumbitValidateCount = 0;
	private int request_type;
	private int code;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		instance = this;
		Common.getUserInfo(this);

		initView();
	}

	public static LoginActivity getInstance() {
		return instance;
	}

	private void initView() {
		// 电话号码
		metPhoneNumber = (EditText) findViewById(R.id.et_login_number);
		// The number field's id matches no case in the switch, so its clicks fall to default and
		// do nothing.
		metPhoneNumber.setOnClickListener(new OnDangDingClickListner());
		// 密码
		metPassword = (EditText) findViewById(R.id.et_login_pwd);

		mbtnLogin = (Button) findViewById(R.id.bt_login);
		mbtnLogin.setOnClickListener(new OnDangDingClickListner());
		
		mbtnVIPLogin = (Button)findViewById(R.id.bt_vip);
		mbtnVIPLogin.setOnClickListener(new OnDangDingClickListner());

		mbtnRegister = (Button) findViewById(R.id.bt_reg);
		mbtnRegister.setOnClickListener(new OnDangDingClickListner());
	}

	private class OnDangDingClickListner implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_login:
				if (Common.isConnectingToInternet(LoginActivity.this) == 3) {
					bangDing();
				} else {
					Toast.makeText(LoginActivity.this, R.string.no_network,
							3000).show();
				}
				break;
			case R.id.bt_vip:
				Intent intent2 = new Intent();
				intent2.setClass(LoginActivity.this, RechargCarRegister.class);
				startActivity(intent2);
				break;
			case R.id.bt_reg:
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// 登录
	private void bangDing() {
		// 电话号码
		msPnoneNumber = metPhoneNumber.getText().toString().trim();
		if (msPnoneNumber.length() == 0) {
			Toast.makeText(LoginActivity.this, R.string.bangding_7,
					3000).show();
			return;
		}
		msPassword = metPassword.getText().toString().trim();
		if (msPassword.length() == 0) {
			Toast.makeText(LoginActivity.this, R.string.bangding_8,
					3000).show();
			return;
		}
		sumbitBangDing(msPnoneNumber, msPassword, true);
	}

	// 提交登录请求
	private void sumbitBangDing(String pNumber, String pPassword, boolean pIsDialog) {
		// With pIsDialog false no dialog is shown, and postExecute dismisses one only if the field
		// is non-null.
		if (pIsDialog) {
			mProgressDialog =ProgressDialog.show(this, getString(R.string.app_progress_title),
					getString(R.string.app_progress_tip), true, false);
			mProgressDialog.setCancelable(true);
		}
		// 服务路径
		String path = Common.loginPath();
		// 数据连接字
		String json = "agent_id=" + Common.agent_id + "&username="
				+ pNumber + "&password=" + Uri.encode(pPassword);
		RequestTask requestTask = new RequestTask(this, path, json, "POST",
				this);
		requestTask.execute(path);
	}

	@Override
	public void postExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// A null or empty reply is treated as a failed connection.
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A reply such as {"status":"1","info":"ok","data":{"key":"k"}} stores the key
				// "k". A missing status, info, or data field throws a JSONException, which shows
				// the generic failure toast.
				String status = jsonObject.getString("status");
				String info = (String) jsonObject.get("info");
				if ("1".equals(status)) {
					JSONObject data = (JSONObject) jsonObject.get("data");
					String key = (String) data.get("key");
					Common.iMyPhoneNumber = msPnoneNumber;
					Common.iPassword = msPassword;
					Common.iKey = key;
					Common.saveUserInfo(this);
					// 跳转到首页
					Intent yaloeIntent = new Intent(this, YaloeActivity.class);
					startActivity(yaloeIntent);
					
					// Finishes the static instance as well as this one, covering the case where
					// they are different objects.
					getInstance().finish();
					Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.bangding_10, 3000).show();
			}
		} else { // 连接失败
			Toast.makeText(LoginActivity.this, R.string.bangding_10,
					3000).show();
		}
	}

	/**
	 * 获取广告
	 */
	public void getAdvertisement() {
		// 服务路径
		String path = Common.iServiceUrlNormal + "api/webcall/advert";
		// 数据连接字
		String json = "agent_id=" + Common.agent_id + "&username="
				+ Common.iMyPhoneNumber + "&key=" + Common.iKey;
		RequestTask requestTask = new RequestTask(this, path, json, "POST",
				this);
		requestTask.execute(path);
	}
}
