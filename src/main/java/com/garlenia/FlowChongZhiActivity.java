/*
 * Lets a user recharge with a card number and password and shows the server's reply. onCreate
 * binds the views and listeners. The charge button runs chongZhi, which validates the input and
 * hands off to submitChongzhi. submitChongzhi opens a progress dialog and starts a RequestTask.
 * The task's response comes back through postExecute, which closes that same dialog and turns the
 * JSON reply into a toast. mProgressDialog is the only state shared between sending and receiving.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowChongZhiActivity extends Activity implements RequestTaskInterface {
	/**
	 * These ids replace et_del on the two clear icons at runtime, so one shared click listener can
	 * tell the icons apart in its switch. They must differ from every R.id value used in that
	 * switch.
	 */
	private final static int ClearCarNumberID = 123;
	private final static int ClearCarPasswordID = 124;

	private ImageView mbtnBack;
	private TextView mTitileView;
	private EditText metCardNumber;
	private EditText metCardPassword;
	private EditText metChongZhiAcount;
	private ImageView mivClearCarNumber;
	private ImageView mivClearCarPassword;
	private Button mbtnChongzhi;
	private Button bt_TBCharge;
	private TextView mtvPhoneNumber;
	private TextView mtvChongZhiTip;
	private TextView mtvChongZhiText;
	
	private RelativeLayout mlayCarNumber;
	private RelativeLayout mlayCarPassword;
	private RelativeLayout mlayCarAccout;
	
	private String TAG = "ChongZhiActivity";
	private int miType = 10;
	private String mCardName;
	private String mCardIntro;

	/**
	 * Created by submitChongzhi and dismissed by postExecute; it stays null until the first
	 * submission.
	 */
	private ProgressDialog mProgressDialog = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_card);

		initVarible();
		initView();
		initListener();
	}
	
	private void initVarible(){
	}
	
	private void initView(){
		mtvPhoneNumber = (TextView) findViewById(R.id.tv_phone);
		// The prompt has the bound phone number appended. An empty Common.iMyPhoneNumber shows the
		// bare prompt, and chongZhi then rejects any charge.
		mtvPhoneNumber.setText(getString(R.string.app_telephone_tip) + Common.iMyPhoneNumber);

		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		
		mlayCarNumber = (RelativeLayout) findViewById(R.id.et_carnum);
		mlayCarPassword = (RelativeLayout)findViewById(R.id.et_cardpwd);
		mlayCarAccout = (RelativeLayout)findViewById(R.id.et_money);
				
		// Each of the three containers holds its own et_clear field, so the lookup is scoped to
		// the container to get the right EditText.
		metCardNumber = (EditText) mlayCarNumber.findViewById(R.id.et_clear);
		metCardPassword = (EditText) mlayCarPassword.findViewById(R.id.et_clear);
		metChongZhiAcount = (EditText) mlayCarAccout.findViewById(R.id.et_clear);
		
		mivClearCarNumber = (ImageView)mlayCarNumber.findViewById(R.id.et_del);
		// After this, the icon is matched by ClearCarNumberID, not by its layout id.
		mivClearCarNumber.setId(ClearCarNumberID);
		mivClearCarNumber.setOnClickListener(new OnChongzhiClicklistener());
		
		mivClearCarPassword = (ImageView)findViewById(R.id.et_del);		
		mivClearCarPassword.setId(ClearCarPasswordID);
		mivClearCarPassword.setOnClickListener(new OnChongzhiClicklistener());

		mTitileView = (TextView) findViewById(R.id.tv_title);
		mTitileView.setText("流量充值");

		mbtnBack = (ImageView) findViewById(R.id.iv_title_left);
		mbtnBack.setImageResource(R.drawable.ic_back);
		mbtnBack.setVisibility(View.VISIBLE);

		mbtnChongzhi = (Button) findViewById(R.id.bt_charge);
		
		mtvChongZhiTip = (TextView) findViewById(R.id.tv_cardpro);
		mtvChongZhiTip.setText(mCardIntro);
		
		
		bt_TBCharge=(Button)findViewById(R.id.bt_TBCharge);
	}

	private void initListener() {
		mbtnBack.setOnClickListener(new OnChongzhiClicklistener());
		mbtnChongzhi.setOnClickListener(new OnChongzhiClicklistener());
		bt_TBCharge.setOnClickListener(new OnChongzhiClicklistener());

		// Each clear icon is visible only while its field has text. Clearing through the icon
		// calls setText(""), which fires this watcher again and hides the icon.
		metCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mivClearCarNumber.setVisibility(View.VISIBLE);
				} else {
					mivClearCarNumber.setVisibility(View.GONE);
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

		metCardPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mivClearCarPassword.setVisibility(View.VISIBLE);
				} else {
					mivClearCarPassword.setVisibility(View.GONE);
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
	 * The listener keeps no state; each view gets its own instance, and behaviour is chosen only
	 * by the clicked view's id.
	 */
	private class OnChongzhiClicklistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ClearCarNumberID:
				metCardNumber.setText("");
				break;
			case ClearCarPasswordID:
				metCardPassword.setText("");
				break;
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.bt_charge:
				chongZhi();
				break;
			case R.id.bt_TBCharge:
				Intent intent=new Intent(getApplicationContext(),Weishop.class);
				startActivity(intent);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	private void chongZhi() {
		// The checks run in order: bound phone number, then card number, then password. The first
		// empty value shows its toast and returns without any request; with no bound number, the
		// binding prompt appears even if both fields are filled.
		if(Common.iMyPhoneNumber.length() == 0){
			Toast.makeText(this, getString(R.string.app_tip_bangding), 3000).show();
			return;
		}
		
		String _CardNumber = metCardNumber.getText().toString();
		if (_CardNumber.length() == 0) {
			Toast.makeText(this, getString(R.string.chongzhi_4), 3000).show();
			return;
		}

		String _Password = metCardPassword.getText().toString();
		if (_Password.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.chongzhi_5), 3000).show();
			return;
		}

		// The amount field is not read here; the third argument is always null.
		submitChongzhi(_CardNumber, _Password, null);
	}

	private void submitChongzhi(String pCardNumber, String pCardPassword,String pAcount) {
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		// The dialog is created non-cancelable and then made cancelable, so the back key can close
		// it while the request is still pending.
		mProgressDialog.setCancelable(true);

		String url = Common.iServiceUrlNormal + "api/webcall/lcardPay";
		// The body is form-encoded. Only the card number and password go through Uri.encode, so a
		// password like "a&b" is sent as "a%26b" and does not split into a separate field.
		String msg="agent_id="+Common.agent_id+"&username="+Common.iMyPhoneNumber+"&cardname="+Uri.encode(pCardNumber)+"&cardpwd="+Uri.encode(pCardPassword)+"&key="+Common.iKey;

		// The activity is both the context and the RequestTaskInterface callback, so the task's
		// response arrives in postExecute.
		RequestTask _RequestTask = new RequestTask(this, url, msg, "POST", this);
		_RequestTask.execute(url);
	}

	@Override
	public void postExecute(String result) {
		// The dialog is dismissed before the result is checked, so it also closes when the reply
		// is null or empty. Those replies return with no toast at all.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		if (result == null || result.length() == 0){
			return;
		}

		try {
			Log.i("paramString",result);
			JSONObject jsonObject = new JSONObject(result);

			// Both "status" and "info" must be present. If either is missing, the JSONException
			// shows the failure toast.
			String status = jsonObject.getString("status");
			String info = (String) jsonObject.get("info");
			
			Log.i("info", "status:"+status+"----info:"+info);
			// Whatever the status is, the server's info text is shown as a long toast.
			if ("1".equals(status)) {
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.app_request_fail, Toast.LENGTH_LONG).show();
		}
	}

}
