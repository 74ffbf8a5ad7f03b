/*
 * Recovers a forgotten password by proving the user holds the phone number: pressing the get-code
 * button builds a random code, and sendTip either sends it by SmsManager or, after a failed send,
 * opens the system messaging app. An SMSObserver registered in onCreate posts to FPSMSHandler when
 * the SMS store changes, which fills in the code and sets sendCodeSuccessed. The smsRet receiver
 * counts failed sends, which switches later sends to the system app. Submitting then posts the
 * number as XML, and postExecute shows the password returned by the server.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.sms.MessageItem;
import com.garlenia.sms.SMS;
import com.garlenia.sms.SMSObserver;

import java.util.ArrayList;

public class FindPasswordActivity extends Activity implements
		RequestTaskInterface {

	private final int REQUEST_SMS = 1;
	private ContentObserver mObserver;
	private TextView mTitleView;
	/**
	 * code is the bare random code. m_Code is the findpassword_8 text followed by that code, and
	 * it is the SMS body actually sent.
	 */
	private String code = "";
	/**
	 * Set once smsRet is registered, so onDestroy unregisters only a registered receiver;
	 * unregistering one that was never registered throws IllegalArgumentException.
	 */
	private boolean isRegisetSMS = false;
	/**
	 * Counts failed-send broadcasts; once it is nonzero, sendTip skips SmsManager and hands the
	 * text to the system messaging app.
	 */
	private int mSendSMSErrorCount = 0;
	private String m_Code = "";
	/**
	 * Starts as the saved Common.iMyPhoneNumber and is overwritten with the field text on every
	 * sendTip, so it records the number the latest code was sent to.
	 */
	private String myPhoneNumber = "";
	private String passwordText = "";
	private ProgressDialog progressDialog = null;
	/**
	 * Gate for submitFindPassword; set by FPSMSHandler, cleared on each new code and after a
	 * successful reply.
	 */
	private boolean sendCodeSuccessed = false;
	private RelativeLayout mlayNumber;
	private RelativeLayout mlayCode;
	private ImageView mivClearNumber;
	private ImageView mivClearCode;
	private EditText numberText;
	private EditText codeText;
	private Button btn_GetCode;
	private Button title_btn_ok;
	private ImageView title_btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordfind);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText(R.string.findpassword_1);

		myPhoneNumber = Common.iMyPhoneNumber;

		ContentResolver contentResolver = getContentResolver();
		// The observer receives m_Code as it is now, before any button press has set it; later
		// reassignments of the field do not reach the object already passed.
		mObserver = new SMSObserver(contentResolver, new FPSMSHandler(this),
				myPhoneNumber, m_Code);
		contentResolver.registerContentObserver(SMS.CONTENT_URI, true,
				mObserver);

		// 获得控件
		mlayNumber = (RelativeLayout) findViewById(R.id.et_phone);
		// Both inputs reuse one layout with the same et_clear and et_del ids, so each lookup is
		// scoped to its containing RelativeLayout; a lookup on the activity would find only the
		// first.
		numberText = (EditText) mlayNumber.findViewById(R.id.et_clear);
		numberText.setText(myPhoneNumber);
		mivClearNumber = (ImageView) mlayNumber.findViewById(R.id.et_del);
		mivClearNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberText.setText("");
			}
		});

		mlayCode = (RelativeLayout) findViewById(R.id.et_code);
		codeText = (EditText) mlayCode.findViewById(R.id.et_clear);
		mivClearCode = (ImageView) mlayCode.findViewById(R.id.et_del);
		mivClearCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeText.setText("");
			}
		});

		btn_GetCode = (Button) findViewById(R.id.btn_get_code);
		btn_GetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the field and the flag means a code from an earlier send cannot be
				// submitted once a new one is generated.
				codeText.setText("");
				sendCodeSuccessed = false;
				code = Common.randomCode();
				m_Code = getString(R.string.findpassword_8) + code;
				sendTip();
			}
		});
		title_btn_back = (ImageView) findViewById(R.id.iv_title_left);
		title_btn_back.setImageResource(R.drawable.ic_back);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_btn_ok = (Button) findViewById(R.id.bt_find);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission goes ahead only when the connectivity check returns 3; any other
				// value shows the no-network toast.
				if (Common.isConnectingToInternet(FindPasswordActivity.this) == 3) {
					submitFindPassword();
				} else {
					Toast.makeText(FindPasswordActivity.this,
							R.string.no_network, 3000).show();
				}

			}
		});
		initEditListener();
	}
	
	private void initEditListener(){
		// Each clear icon is shown only while its field holds text, and hidden as soon as the
		// field becomes empty.
		numberText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mivClearNumber.setVisibility(View.VISIBLE);
				} else {
					mivClearNumber.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		codeText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mivClearCode.setVisibility(View.VISIBLE);
				} else {
					mivClearCode.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Runs on the thread whose Looper it was created on, here the UI thread, so it can touch the
	 * views directly.
	 */
	class FPSMSHandler extends Handler {
		public static final String TAG = "FPSMSHandler";
		private Context mContext;

		public FPSMSHandler(Context context) {
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			MessageItem msgItem = (MessageItem) msg.obj;
			Uri SMSCntProvider = ContentUris.withAppendedId(SMS.CONTENT_URI,
					msgItem.getId());
			// 填入验证码
			try {
				// Fills in the code generated locally, not text read from the received message,
				// and marks the code as delivered.
				codeText.setText(code);
				sendCodeSuccessed = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendTip() {
		String title = getString(R.string.app_tip);
		String strOK = getString(R.string.app_ok);
		String strCancel = getString(R.string.app_cancel);
		String message = getString(R.string.app_tip_sms);
		// The number is read at send time, so editing the field afterwards does not change where
		// the code went.
		myPhoneNumber = numberText.getText().toString();
		// For example, if the first send's broadcast reports failure, the count becomes 1, and the
		// next press opens the system app without a confirmation dialog.
		if (mSendSMSErrorCount == 0) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendSMS(myPhoneNumber, m_Code);
				}
			};
			new AlertDialog.Builder(FindPasswordActivity.this).setTitle(title)
					.setMessage(message).setPositiveButton(strOK, listener)
					.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			// 用系统短信程序发送信息
			sendSMSFromSystem(myPhoneNumber, m_Code);
		}
	}

	private void sendSMS(String strDest, String strText) {
		if (strDest == null || strDest.length() == 0) {
			return;
		}
		if (strText == null || strText.length() == 0) {
			return;
		}
		SmsManager sms = SmsManager.getDefault();
		// The sent and delivered intents use different actions, so the two PendingIntents stay
		// distinct even though both use request code 0.
		Intent SMSAction = new Intent("SENT_SMS_ACTION");
		// 检查短信发送结果
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, SMSAction, 0);
		Intent DeliveryAction = new Intent("DELIVERED_SMS_ACTION");
		// 检查短信送达结果
		PendingIntent pi2 = PendingIntent.getBroadcast(this, 0, DeliveryAction,
				0);
		registerReceiver(smsRet, new IntentFilter("SENT_SMS_ACTION"));
		isRegisetSMS = true;
		// Texts over 70 characters are split with divideMessage, and each part is sent with the
		// same pending intents, so each part produces its own sent broadcast and its own toast.
		if (strText.length() > 70) {
			ArrayList<String> textList = sms.divideMessage(strText);
			for (String msgTxt : textList) {
				Toast.makeText(getBaseContext(), R.string.app_commend_11, 3000).show();
				sms.sendTextMessage(strDest, null, msgTxt, pi, pi2);
			}
		} else {
			sms.sendTextMessage(strDest, null, strText, pi, pi2);
		}
	}

	// 用系统短信程序发送短信
	private void sendSMSFromSystem(String strPhone, String strMsg) {
		// The messaging app opens with the body prefilled, and the user sends it there; smsRet
		// only listens for the sent action attached by sendSMS, so such sends do not change
		// mSendSMSErrorCount.
		Uri smsToUri = Uri.parse("smsto:" + strPhone);
		Intent SMSIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		SMSIntent.putExtra("sms_body", strMsg);
		startActivityForResult(SMSIntent, REQUEST_SMS);
	}

	// 短信发送结果
	private BroadcastReceiver smsRet = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// RESULT_OK only shows a toast. Any other result code counts as a failure, relabels
			// the button and shows the failure toast.
			switch (getResultCode()) {
			case Activity.RESULT_OK: {
				Toast.makeText(getBaseContext(), R.string.findpassword_13, 3000).show();

			}
				break;
			default: {
				mSendSMSErrorCount++;
				btn_GetCode.setText(R.string.findpassword_6);
				Toast.makeText(FindPasswordActivity.this, R.string.findpassword_7, 3000).show();
				break;
			}
			}
		}
	};

	// 提交找回密码
	private void submitFindPassword() {
		String number = numberText.getText().toString();
		if (number.length() == 0) {
			String tip = getString(R.string.findpassword_12);
			Toast.makeText(FindPasswordActivity.this, tip, 3000).show();
		} else {
			// 验证码只对发送它的号码有效
			if (!sendCodeSuccessed || !number.equals(myPhoneNumber)) {
				String tip = getString(R.string.findpassword_11);
				Toast.makeText(getApplicationContext(), tip, 3000).show();
			} else {
				String title = getString(R.string.app_progress_title);
				String text = getString(R.string.app_progress_tip);
				// Saves the verified number globally before the request starts, whatever the
				// server later answers.
				Common.iMyPhoneNumber = myPhoneNumber;
				progressDialog = ProgressDialog.show(this, title, text, true,
						false);
				progressDialog.setCancelable(true);
				String url = Common.findPasswordPath();

				// The number is concatenated into the XML without escaping, so the body is well
				// formed only while it has no XML special characters.
				String requestInfo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<request><msisdn>" + myPhoneNumber + "</msisdn></request>";
				RequestTask requestTask = new RequestTask(this, url,
						requestInfo, "POST", this);
				requestTask.execute(url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsRet != null && isRegisetSMS) {
			unregisterReceiver(smsRet);
			isRegisetSMS = false;
		}

		// 注销短信变化监听
		getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public void postExecute(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// 分析返回结果
		AnalysisXML analy = new AnalysisXML();
		// This local code holds the server's result code and hides the field holding the SMS code
		// inside this method.
		String code = analy.paramXml(result, "code");
		// Only result code "0" is handled as success; the password from the reply is shown in a
		// dialog.
		if (code.equals("0")) {
			passwordText = analy.paramXml(result, "password");
			String strTitle = getString(R.string.app_tip);
			String strOK = getString(R.string.app_ok);
			String strMsg = getString(R.string.findpassword_9) + passwordText;
			// Resets the gate, so a further request needs a freshly delivered code.
			sendCodeSuccessed = false;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			new AlertDialog.Builder(FindPasswordActivity.this).setTitle(strTitle)
					.setMessage(strMsg).setPositiveButton(strOK, listener).show();
		} else {
			String tip = getString(R.string.findpassword_10);
			Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT)
					.show();
		}

	}
}
