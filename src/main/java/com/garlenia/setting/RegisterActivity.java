/*
 * Registration screen that checks the phone number, password and confirmation on the device, then
 * posts them to the server as a form-encoded request. register runs the checks in order, stops at
 * the first failure with a toast, and only calls sumbitRegister when all of them pass. postExecute
 * reads "status" and "info" from the JSON reply. On status "1" it stores the phone number,
 * password and returned key in Common, saves them, opens YaloeActivity and finishes both the login
 * screen and this one; otherwise it shows the server's info text.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.YaloeActivity;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements
		RequestTaskInterface ,View.OnClickListener{

	// 定义页面元素
	private ImageView mbtnBack;//返回按钮
	private EditText metPhoneNumber;//电话号码
	private EditText metPassword;//密码
	private EditText metSurePwd;//确认密码
	private Button mbtnRegister;//注册按钮
	private TextView mtvTitleCenter;//标题栏

	private String msPnoneNumber;//存储电话号码
	private String msPassword;//存储密码
	private String msSurePwd;//存储确认密码

	private String TAG="RegisterActivity";
	ProgressDialog mProgressDialog;//进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Common.getUserInfo(this);//读取用户信息
		initView();//初始化控件
	}

	private void initView() {
		metPhoneNumber = (EditText) findViewById(R.id.et_reg_number);//电话号码
		metPassword = (EditText) findViewById(R.id.et_reg_pwd);//密码
		metSurePwd = (EditText) findViewById(R.id.et_reg_surepwd);//确认密码
		mtvTitleCenter = (TextView) findViewById(R.id.tv_title);//标题文字
		mtvTitleCenter.setText(R.string.register_info_23);
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);

		mbtnBack = (ImageView) findViewById(R.id.iv_title_left);//返回按钮
		mbtnBack.setImageResource(R.drawable.ic_back);
		mbtnBack.setVisibility(View.VISIBLE);
		mbtnBack.setOnClickListener(this);
		mbtnRegister = (Button) findViewById(R.id.bt_reg);//提交注册按钮
		mbtnRegister.setOnClickListener(this);

	}

	/**
	 * 注册
	 */
	private void register() {
		// Becomes 1 only when the number is non-empty, the password is non-empty and the
		// confirmation matches.
		int flag = 0;
		msPnoneNumber = metPhoneNumber.getText().toString().trim();//电话号码
		if (msPnoneNumber.length() == 0) {
			Toast.makeText(RegisterActivity.this,
					R.string.bangding_7, Toast.LENGTH_LONG).show();

		} else {
			msPassword = metPassword.getText().toString().trim();//密码
			if (msPassword.length() == 0) {
				Toast.makeText(RegisterActivity.this,
						R.string.bangding_8, Toast.LENGTH_LONG).show();

			} else {
				msSurePwd = metSurePwd.getText().toString().trim();//确认密码
				// Both values were trimmed, so "abc " and "abc" count as matching.
				if (msSurePwd.equals(msPassword)) {
					flag = 1;
				} else {
					// 提示：两次密码不一致
					Toast.makeText(RegisterActivity.this,
							"两次密码不一致", Toast.LENGTH_LONG).show();
				}

			}
		}
		if (flag == 1) {// 如果满足要求
			sumbitRegister(msPnoneNumber, msPassword, true);
		}

	}

	/**
	 * 进行注册
	 * 
	 * @param pPhoneNumber
	 *            电话号码
	 * @param pPassword
	 *            密码
	 * @param pIsDialog
	 *            是否弹出进度条
	 */
	private void sumbitRegister(String pPhoneNumber, String pPassword,
			boolean pIsDialog) {

		// When pIsDialog is true, the dialog stays up until postExecute dismisses it.
		if (pIsDialog) {
			String title = getString(R.string.app_progress_title);
			String tip = getString(R.string.app_progress_tip);
			mProgressDialog = ProgressDialog.show(RegisterActivity.this, title, tip,
					true, false);
			mProgressDialog.setCancelable(true);
		}
		Log.i(TAG, "msgssregister = " );

		String mUrl = Common.iServiceUrlNormal + "api/webcall/userRegister";

		// The password passes through Uri.encode so characters such as & or = cannot split the
		// form fields, e.g. "a&b" is sent as "a%26b".
		String SysMsg = "agent_id="+Common.agent_id+"&username="+pPhoneNumber+"&password="+Uri.encode(pPassword);

		RequestTask _RequestTask = new RequestTask(this, mUrl, SysMsg, "POST",
				this);
		_RequestTask.execute(mUrl);
	}

	@Override
	public void postExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// A null or empty reply is treated the same as a failed request and shows
		// register_info_15.
		if (result != null && !result.equals("")) {
			
			try {
				JSONObject jsonObject= new JSONObject(result);
				// getString and the casts throw if "status" or "info" is missing or of another
				// type; the catch below shows the generic failure toast.
				String status = jsonObject.getString("status");//提示码
				String info = (String) jsonObject.get("info");//信息提示
				
				Log.i("info", "status:"+status+"----info:"+info);
				if ("1".equals(status)) {
					// The "data" object and its "key" are read only on success.
					JSONObject data = (JSONObject) jsonObject.get("data");
					String key = (String) data.get("key");
					// The stored number and password come from the fields set by register, not
					// from the reply.
					Common.iMyPhoneNumber = msPnoneNumber;
					Common.iPassword = msPassword;
					Common.iKey = key;
					Common.saveUserInfo(RegisterActivity.this);
					
					// 注册成功，自动登录
					Intent _Intent = new Intent(RegisterActivity.this,
							YaloeActivity.class);
					startActivity(_Intent);
					// Closes the login screen as well, then shows the server message and finishes
					// this screen.
					LoginActivity.getInstance().finish();					
					Toast.makeText(RegisterActivity.this,info, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(RegisterActivity.this.getApplicationContext(), info,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, R.string.register_info_15, 3000).show();
			}

		} else {
			Toast.makeText(RegisterActivity.this, R.string.register_info_15, 3000).show();
		}

	}

	private boolean isNumber(String pString) {
		// 定义正则表达式
		Pattern pattern = Pattern.compile("[0-9]");
		// 判断带匹配的字符串是否与表达式匹配
		return pattern.matcher(pString).matches();
	}

	
	@Override
	public void onClick(View v) {
		// The back icon closes the screen, and the register button runs the local checks first.
		switch (v.getId()) {
		case R.id.iv_title_left://返回按钮
			finish();
			break;

		case R.id.bt_reg://注册
			register();
			break;
		}
	}



}
