/*
 * Lets the user type a text and send it by SMS to the phone number passed in the launching
 * intent's extras. The title shows the passed name, or the number when the name is missing or
 * empty. The send button copies the text into introMsg, clears the field and calls sendSMS.
 * sendSMS registers smsRet for the sent-status broadcast once, then sends the text as one message
 * or, above 70 characters, as the parts divideMessage returns. smsRet reports each result and
 * restores introMsg on failure, and onDestroy unregisters it if it was registered.
 */
package com.garlenia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

public class SendSMSActivity extends Activity implements View.OnClickListener {

	private static final String	TAG						=	"SendSMSActivity";
	
	private EditText			metSMSContent;
	
	private Button 				title_btn_back,
								mbtnSendSMS,
								title_btn_ok;
	
	private TextView 			mTitleView;

	/**
	 * Text of the last send attempt; smsRet writes it back into the field after a failed send.
	 */
	private String 				introMsg				=	"";
	
	/**
	 * True while smsRet is registered. sendSMS uses it to register only once, and onDestroy uses
	 * it to unregister only when needed.
	 */
	private boolean 			isRegisetSMS			=	false;
	
	/**　 接收人电话号码 */
	private String				m_PhoneNumber			=	"";
	
	/** 接收人　名字　*/
	private String				m_Name					=	"";
	
	private Handler 			mHandler;
	
	/**
	 * Receives the sent-status broadcast; success shows a toast, every failure code shows a toast
	 * and puts the message text back.
	 */
	private BroadcastReceiver smsRet = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "getResultCode = "+getResultCode()); 
			String _String				=	"";
			switch (getResultCode()) {
			case Activity.RESULT_OK: {
				_String					=	getString(R.string.app_commend_7);
				Toast.makeText(SendSMSActivity.this, _String, 3000).show();
				break;
			}
			// This empty block falls through to the codes below and to default, so every code
			// other than RESULT_OK reaches the shared failure branch.
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
			}
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			default:
				Toast.makeText(SendSMSActivity.this, R.string.app_send_sms_fail, 3000).show();
				metSMSContent.setText(introMsg);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms);
		
		// Extras must be present, since getExtras is used without a null check. "phone" is the
		// recipient; "name" may be absent, and initView then titles the screen with the number.
		Intent _Intent			=	getIntent();
		Bundle _Bundle			=	_Intent.getExtras();
		m_PhoneNumber			=	_Bundle.getString("phone");
			
		m_Name					=	_Bundle.getString("name");
		
		initView();
		
		getSession();
	}
	
	private void initView()
	{
		mTitleView				=	(TextView)findViewById(R.id.app_title_center);
		if(null					!=	m_Name &&
			m_Name.length()		>	0)
		{
			mTitleView.setText(m_Name);			
		}
		else
		{
			mTitleView.setText(m_PhoneNumber);
		}
		
		// Back and close buttons both simply finish the activity; see onClick.
		title_btn_back			=	(Button)findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setOnClickListener(this);
		title_btn_back.setText(R.string.app_back_tip);
		
		title_btn_ok			=	(Button)findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(this);
		
		metSMSContent			=	(EditText)findViewById(R.id.et_sms_content);
		
		mbtnSendSMS				=	(Button)findViewById(R.id.btn_send_sms);
		mbtnSendSMS.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int _ID					=	v.getId();
		switch (_ID) {
			case R.id.title_btn1: {
				finish();
				break;
			}
			case R.id.title_btn4: {
				finish();
				break;
			}
			case R.id.btn_send_sms:
			{
				introMsg		=	metSMSContent.getText().toString();
				if(introMsg.length()>	0)
				{
					// The field is cleared before sending, but introMsg already holds the text, so
					// the send uses it, and a failed send puts it back.
					Toast.makeText(SendSMSActivity.this, R.string.app_send_sms_4, 3000).show();
					metSMSContent.setText("");
					sendSMS();
				}
				else
				{
					Toast.makeText(SendSMSActivity.this, R.string.app_send_sms_3, 3000).show();
				}
				
				break;
			}
			default: {
				break;
			}
		}
	}
	
	private void sendSMS()
	{
		String _String				=	"";
		SmsManager _SmsManager		=	SmsManager.getDefault();
		// Both pending intents use request code 0 and flags 0, so later sends get a matching
		// PendingIntent for the same action.
		Intent _Intent				=	new Intent("SENT_SMS_ACTION");
		PendingIntent _PendingIntent=	PendingIntent.getBroadcast(SendSMSActivity.this, 0, _Intent, 0);    
		   
		Intent _Intent2				=	new Intent("DELIVERED_SMS_ACTION");
		PendingIntent _PendingIntent2	=	PendingIntent.getBroadcast(SendSMSActivity.this, 0, _Intent2, 0);   
		
		// Registered on the first send only; onDestroy unregisters it.
		if(!isRegisetSMS)
			registerReceiver(smsRet, new IntentFilter("SENT_SMS_ACTION"));
		isRegisetSMS				=	true;
		
		// Text longer than 70 characters is split by divideMessage, and each part is sent with the
		// same pending intents. A toast shows before each part, and smsRet gets a sent status for
		// each part, so a failure on any part restores the whole text.
		if(introMsg.length()		>	70)
		{
			List<String>	_TextList	=	_SmsManager.divideMessage(introMsg);
			Iterator<String> _TextInterator	=	_TextList.iterator();
			while(_TextInterator.hasNext())
			{
				_String				=	getString(R.string.app_commend_11);
				Toast.makeText(getBaseContext(), _String, 3000).show();
				_SmsManager			.sendTextMessage(m_PhoneNumber, null, _TextInterator.next(), _PendingIntent, _PendingIntent2);
			}
		}
		else
		{
			_SmsManager				.sendTextMessage(m_PhoneNumber, null, introMsg, _PendingIntent, _PendingIntent2);
		}
	}
	
	@Override  
	protected void onDestroy() {  
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the flag guards the call.
		if(null					!=	smsRet &&
			isRegisetSMS)
		{
			this.unregisterReceiver(smsRet); 
			isRegisetSMS		=	false;
		}
	    super.onDestroy();  
	}
	
	private void getSession()
	{

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public static final Uri MMSSMS_FULL_CONVERSATION_URI = Uri.parse("content://mms-sms/conversations");
}
