/*
 * Collects a phone number, card number and card password, checks that each is non-empty, and posts
 * them as a pay request through RequestTask, which calls back postExecute with the server reply.
 * initView wires three clearable input rows and gives each row's delete icon its own id, so one
 * click listener class can tell them apart; initListener shows or hides those icons as text
 * changes. chongZhi stores the phone number, password and card number in fields before sending,
 * because postExecute reads them back and hands them to ValidateActivity when the reply holds none
 * of the known error codes.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.setting.ValidateActivity;

public class RechargCarRegister extends Activity implements RequestTaskInterface{
	private String			TAG			=	"ChongZhiActivity";
	private int				miType		=	10;
	
	private ImageView 			mivClearCarNumber,
							mivClearCarPassword,
							mivClearPhoneNumber,
							mbtnBack;
	private RelativeLayout  mlayCarNumber,
							mlayCarPassword,
							mlayPhoneNumber;

	/**
	 * Ids set at runtime on the three delete icons. All three rows look up their icon as
	 * R.id.et_del, so the icons would otherwise share one id; onClick switches on these values.
	 */
	private static final int ClearCarNumberID	=	123;
	private static final int ClearCarPasswordID	=	124;
	private static final int ClearPhoneNumberID	=	125;
	
	private EditText		metCardNumber,
							metCardPassword,
							metPhoneNumber;
	
	private TextView		mtvChongZhiText,
							mtvPhoneNumber,
							mtvChongZhiTip;
	
	private Button			mbtnChongzhi;
	
	private TextView		mTitileView;
	/** 客户端号码 */
	private String			msPhoneNumber;
	/** 充值密码 */
	private String			msPassword;
	
	private String			mCardName;
	private String 			mCardIntro;
	
	/** 等待条 */
	private ProgressDialog 	mProgressDialog	=	null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_card_reg);
		
		initView();
		initListener();
	}
	
	@SuppressWarnings("deprecation")
	private void initView()
	{
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		
		mlayCarNumber			=	(RelativeLayout)findViewById(R.id.et_carnum);
		mlayCarPassword			=	(RelativeLayout)findViewById(R.id.et_cardpwd);
		mlayPhoneNumber			=	(RelativeLayout)findViewById(R.id.et_phone);
	
		// Every row holds views with the same ids et_clear and et_del, so each lookup runs inside
		// its own row layout rather than on the whole activity.
		metCardNumber			=	(EditText)mlayCarNumber.findViewById(R.id.et_clear);
		metCardPassword			=	(EditText)mlayCarPassword.findViewById(R.id.et_clear);
		metPhoneNumber			=	(EditText)mlayPhoneNumber.findViewById(R.id.et_clear);
		
		mivClearCarNumber		=	(ImageView)mlayCarNumber.findViewById(R.id.et_del);
		mivClearCarNumber.setId(ClearCarNumberID);
		mivClearCarNumber.setOnClickListener(new OnChongzhiClicklistener());
		mivClearCarPassword		=	(ImageView)mlayCarPassword.findViewById(R.id.et_del);
		mivClearCarPassword.setId(ClearCarPasswordID);
		mivClearCarPassword.setOnClickListener(new OnChongzhiClicklistener());
		mivClearPhoneNumber		=	(ImageView)mlayPhoneNumber.findViewById(R.id.et_del);
		mivClearPhoneNumber.setId(ClearPhoneNumberID);
		mivClearPhoneNumber.setOnClickListener(new OnChongzhiClicklistener());
		
		mTitileView		=	(TextView)findViewById(R.id.tv_title);
		mTitileView.setText(getString(R.string.register_info_23));
		
		mbtnBack		=	(ImageView)findViewById(R.id.iv_title_left);
		mbtnBack.setImageResource(R.drawable.ic_back);

		mbtnChongzhi	=	(Button)findViewById(R.id.bt_charge);
	}
	
	private void initListener()
	{
		mbtnBack.setOnClickListener(new OnChongzhiClicklistener());
		mbtnChongzhi.setOnClickListener(new OnChongzhiClicklistener());
		
		// Shows the delete icon while the field holds at least one character and hides it once the
		// field is empty. Emptying also happens when the icon's own click clears the field.
		metCardNumber.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if( 0 < s.length())
				{
					mivClearCarNumber.setVisibility(View.VISIBLE);
				}
				else
				{
					mivClearCarNumber.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}			
		});
		
		// Same show and hide rule for the password row's icon.
		metCardPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if( 0 < s.length())
				{
					mivClearCarPassword.setVisibility(View.VISIBLE);
				}
				else
				{
					mivClearCarPassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}			
		});
		
		// Same show and hide rule for the phone row's icon.
		metPhoneNumber.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if( 0 < s.length())
				{
					mivClearPhoneNumber.setVisibility(View.VISIBLE);
				}
				else
				{
					mivClearPhoneNumber.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}			
		});
	}
	
	/**
	 * Routes clicks by view id. The charge button submits, the title back icon closes the
	 * activity, and the three runtime ids clear their fields, which hides their icons through the
	 * watchers. Other ids fall through the switch and do nothing.
	 */
	private class OnChongzhiClicklistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.bt_charge:
				{
					chongZhi();
					break;
				}
				case R.id.iv_title_left:
				{
					finish();
					break;
				}
				case ClearCarNumberID:
				{
					metCardNumber.setText("");
					break;
				}
				case ClearCarPasswordID:
				{
					metCardPassword.setText("");
					break;
				}
				case ClearPhoneNumberID:
				{
					metPhoneNumber.setText("");
					break;
				}
			}
		}
	}
	
	/**
	 * Checks phone, then card number, then password, and stops at the first empty field with that
	 * field's toast, so one tap shows one message. Lengths are not trimmed, so a field holding
	 * only spaces passes.
	 */
	private void chongZhi()
	{
		msPhoneNumber			=	metPhoneNumber.getText().toString();
		//手机号是否为空
		if( msPhoneNumber.length() == 0)
		{
			Toast.makeText(this, R.string.bangding_7, 3000).show();
			return;
		}
		
		String _CardNumber		=	metCardNumber.getText().toString();
		if( _CardNumber.length() == 0)
		{
			Toast.makeText(this, getString(R.string.chongzhi_4), 3000).show();
			return;
		}

		String _Password		=	metCardPassword.getText().toString();
		if( _Password.length() == 0)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.chongzhi_5), 3000).show();
			return;
		}
	
		// Stored only after every check passes; postExecute reads them later to build the
		// ValidateActivity extras.
		msPassword				=	_Password;
		mCardName				=	_CardNumber;
		
		submitChongzhi(_CardNumber, _Password, msPhoneNumber);
	}
	
	/** 充值请求 */
	private void submitChongzhi(String pCardNumber, String pCardPassword, String pNumber)
	{
		// The fifth argument makes the dialog non-cancelable, and the next line overrides that so
		// the back key can dismiss it while the request runs.
		mProgressDialog	=	ProgressDialog.show(RechargCarRegister.this, 
						getString(R.string.app_progress_title), getString(R.string.app_progress_tip), true, false);
		mProgressDialog.setCancelable(true);
		
		// Parameters are appended straight after the base path. Card id and password go through
		// Uri.encode, so a card number "ab 1" is sent as cardid=ab%201.
		StringBuilder _StringBuilder	=	new StringBuilder(String.valueOf(Common.rechargCarRegisterPath()));
		_StringBuilder.append("action=");
		_StringBuilder.append("pay");
		_StringBuilder.append("&caller=");
		_StringBuilder.append(pNumber);
		_StringBuilder.append("&cardid=");
		_StringBuilder.append(Uri.encode(pCardNumber));
		_StringBuilder.append("&cardpwd=");
		_StringBuilder.append(Uri.encode(pCardPassword));
		
		String _String					=	_StringBuilder.toString();

		// The same URL string goes to both the constructor and execute, with an empty third
		// argument and POST. This activity is passed as the callback that receives postExecute.
		RequestTask	_RequestTask		=	new RequestTask(RechargCarRegister.this, _String, "", "POST", this);
		_RequestTask.execute(_String);		
	}

	@Override
	public void postExecute(String result) {
		if( null						!=	mProgressDialog)
		{
			mProgressDialog.dismiss();
		}
		
		// A null or empty reply counts as failure and ends here.
		if( null						==	result ||
			result.length()				==	0)
		{
			Toast.makeText(RechargCarRegister.this, "\u05e2\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(result						==	null){
			Toast.makeText(RechargCarRegister.this, "\u05e2\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_LONG).show();
		}else if(result.contains("ERR1")){
			Toast.makeText(RechargCarRegister.this, "\ufffd\ufffd\ufffd\u0174\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
		}else if(result.contains("ERR2")){
			Toast.makeText(RechargCarRegister.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
		}else if(result.contains("ERR4")){
			Toast.makeText(RechargCarRegister.this, "\ufffd\ufffd\ufffd\u0471\ufffd\u02b9\ufffd\ufffd", Toast.LENGTH_LONG).show();
		}else if(result.contains("ERR6-1")){
			Toast.makeText(RechargCarRegister.this, "\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\u05e2\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
		}else{
			// On success the reply text itself is shown. The phone number then goes in as both
			// account and number, along with the saved password and card number, in a Bundle under
			// the extra "key". This activity stays open beneath ValidateActivity.
			Toast.makeText(RechargCarRegister.this, result, Toast.LENGTH_LONG).show();
			// 注册成功，验证短信验证码
			Bundle _Bundle				=	new Bundle();
			_Bundle.putString("account", msPhoneNumber);
			_Bundle.putString("number", msPhoneNumber);
			_Bundle.putString("password", msPassword);
			_Bundle.putString("carAccount", mCardName);
			Intent _Intent				=	new Intent(RechargCarRegister.this, ValidateActivity.class);
			_Intent.putExtra("key", _Bundle);
			startActivity(_Intent);
		}
	}
	
}
