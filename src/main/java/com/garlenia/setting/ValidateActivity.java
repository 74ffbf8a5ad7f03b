/*
 * Confirms an SMS verification code for an account whose details arrive in the starting intent.
 * validate requires a non-empty code, resets the attempt counter and sends an XML request through
 * submitValidate. postExecute reads the "code" element from the reply. On "0" it saves the number,
 * account, card account and password in Common and opens YaloeActivity. On "-1" it resends without
 * a new dialog until three requests have been made. Any other reply shows the server message or a
 * fallback. submitCount is shared by submitValidate and postExecute to count the requests.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.YaloeActivity;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

public class ValidateActivity extends Activity implements RequestTaskInterface {

	private TextView mTitleView;
	private TextView mTipView;

	private EditText codeEditText;

	private Button btn_Ok;

	private String account = "";
	private String agentid = "";
	private String codeText = "";

	private String password = "";
	private String phonenumber = "";
	private String carAccount = "";

	private ProgressDialog progressDialog = null;

	/**
	 * Number of requests sent for the current code; submitValidate increments it, and validate
	 * resets it.
	 */
	private int submitCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validatecode);
		// Requires the starting intent to carry a Bundle under "key" holding account, number,
		// password and carAccount.
		Bundle bundle = this.getIntent().getBundleExtra("key");
		account = bundle.getString("account");
		phonenumber = bundle.getString("number");
		password = bundle.getString("password");
		carAccount = bundle.getString("carAccount");
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_phone_number_validate);
		mTipView = (TextView) findViewById(R.id.validatecode_tip1);
		mTipView.setText(R.string.app_sms_code);
		codeEditText = (EditText) findViewById(R.id.validatecode_edit1);
		btn_Ok = (Button) findViewById(R.id.validatecode_btn_Ok);
		btn_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validate();
			}
		});
	}

	private void submitValidate(String pAccount, String pPhoneNumber,
			String pPassword, String pCode, boolean pIsDialog) {
		String title = getString(R.string.app_progress_title);
		String tip = getString(R.string.app_progress_tip);
		// Retries pass false, so the dialog opened by the first attempt stays up until a final
		// result dismisses it.
		if (pIsDialog) {
			progressDialog = ProgressDialog.show(ValidateActivity.this, title,
					tip, true, false);
			progressDialog.setCancelable(true);
		}
		String mUrl = Common.iValidatePhoneNumberPath();
		// User-supplied values are HTML-escaped so characters such as < or & cannot break the XML;
		// the agent id is inserted as it is.
		String mMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><account>"
				+ TextUtils.htmlEncode(pAccount) + "</account><msisdn>" + TextUtils.htmlEncode(pPhoneNumber)
				+ "</msisdn><password>" + TextUtils.htmlEncode(pPassword) + "</password><acctcard>"
				+ TextUtils.htmlEncode(carAccount) + "</acctcard><agent>" + Common.iAgentId
				+ "</agent><smsvalidate>1</smsvalidate><validate>1</validate><validatecode>"
				+ TextUtils.htmlEncode(pCode) + "</validatecode></request>";

		RequestTask _RequestTask = new RequestTask(this, mUrl, mMsg, "POST",
				this);
		_RequestTask.execute(mUrl);
		// Counted after the request starts, so the first call leaves submitCount at 1.
		submitCount++;
	}

	private void validate() {
		codeText = codeEditText.getText().toString();
		if (codeText.length() == 0) {
			String mErrorMsg = this.getString(R.string.app_code);
			Toast.makeText(this.getApplicationContext(), mErrorMsg, 3000)
					.show();
		} else {
			// A new user-initiated attempt gets a fresh three-request budget.
			submitCount = 0;
			submitValidate(account, phonenumber, password, codeText, true);
		}
	}

	@Override
	public void postExecute(String result) {
		if (result != null && result.length() != 0) {
			Log.i("validate", "return = " + result);
			AnalysisXML _AnalysisXML = new AnalysisXML();
			String mCode = _AnalysisXML.paramXml(result, "code");
			// Only "0" means success; "-1" triggers a retry, and every other value ends the
			// attempt.
			if (mCode.equals("0")) {
				// 成功
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Common.iMyPhoneNumber = phonenumber;
				Common.iAccount = account;
				Common.iCarAccount = carAccount;
				Common.iPassword = password;
				Common.saveUserInfo(ValidateActivity.this);
				Intent _Intent = new Intent();
				_Intent.setClass(ValidateActivity.this, YaloeActivity.class);
				startActivity(_Intent);
				String mString = getString(R.string.app_sms_code_success);
				Toast.makeText(this, mString, 3000).show();
				ValidateActivity.this.finish();
			} else if (mCode.equals("-1")) {
				// 验证失败，重试最多3次
				if (submitCount < 3) {
					// Example: the first request makes the count 1, and two "-1" replies resend at
					// counts 1 and 2; the third "-1" arrives at count 3 and shows the failure.
					submitValidate(account, phonenumber, password, codeText,
							false);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// The server's message is preferred when it is present and non-empty;
					// otherwise app_sms_code_fail is shown.
					if (_AnalysisXML.paramXml(result, "message") != null
							&& _AnalysisXML.paramXml(result, "message")
									.length() > 0) {
						Toast.makeText(this,
								_AnalysisXML.paramXml(result, "message"),
								3000).show();
					} else {
						String mString = getString(R.string.app_sms_code_fail);
						Toast.makeText(this, mString, 3000).show();
					}
				}
			} else {
				// 其他返回码：结束等待并提示
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String mMessage = _AnalysisXML.paramXml(result, "message");
				// An empty message falls back to app_sms_code_fail.
				Toast.makeText(this, mMessage.length() > 0 ? mMessage
						: getString(R.string.app_sms_code_fail), 3000).show();
			}
		} else {
			// 访问网络遇到问题
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String mString = getString(R.string.app_sms_code_fail);
			Toast.makeText(this, mString, 3000).show();
		}
	}

}
