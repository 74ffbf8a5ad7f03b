/*
 * Shows an outgoing-call waiting screen and asks a web service to set up a callback call between
 * the user's own number and Common.iCallNumber. onCreate fills the display from intent extras,
 * loads the wait image and may start MediaPlayService; callBack2 then sends the POST request, and
 * its reply arrives in postExecute. A successful reply stores the call id and start/end flags in
 * Common and writes an outgoing entry into the system call log. The screen closes on the cancel
 * button, on a "com.garlenia.ring" broadcast, or when no own number is bound; onDestroy
 * unregisters the receiver and stops the music service.
 */
package com.garlenia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.service.MediaPlayService;
import com.garlenia.tool.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallWaitActivity3  extends Activity implements RequestTaskInterface {
	/**
	 * Registered in onCreate and unregistered in onDestroy; that pairing must be kept or the
	 * receiver leaks when the activity goes away.
	 */
	private RingBroadcastReceiver mRingBroadcastReceiver;
	private PreferencesWrapper mPreferencesWrapper;
	private String mPhone;
	private String mPhoneName;

	private TextView mTitle;
	private TextView mName;
	private TextView mArea;
	private ImageView mState;
	private TextView mCancel;
	private LinearLayout wait_layout;
	/**
	 * Holds every bitmap fetched in getwaitimage, though only the first one is ever displayed.
	 */
	private List<Bitmap> waitBitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling3);
		Common.getUserInfo(this);

		wait_layout = (LinearLayout) findViewById(R.id.wiat_image);

		mPreferencesWrapper = new PreferencesWrapper(this);
		// -------------------注册广播------------------

		mRingBroadcastReceiver = new RingBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garlenia.ring");
		// From here on, a "com.garlenia.ring" broadcast can close this screen for as long as the
		// activity exists.
		registerReceiver(mRingBroadcastReceiver, intentFilter);

		mTitle = (TextView) findViewById(R.id.tv_title);
		mName = (TextView) findViewById(R.id.tv_name);
		mArea = (TextView) findViewById(R.id.tv_area);
		mState = (ImageView) findViewById(R.id.iv_state);
		mCancel = (TextView) findViewById(R.id.tv_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing also leads to onDestroy, which stops MediaPlayService again; the
				// explicit stop ends the music without waiting for that.
				CallWaitActivity3.this.finish();
				Intent intent = new Intent(CallWaitActivity3.this,
						MediaPlayService.class);
				stopService(intent);			}
		});
		
		//获取动图
		getwaitimage();

		Intent intent = getIntent();
		mPhone = intent.getStringExtra("phone");
		mPhoneName = intent.getStringExtra("name");
		String area = intent.getStringExtra("area");
		mTitle.setText("正在呼叫");

		// The extras are only for display: a missing or empty name falls back to the phone extra,
		// while the number actually called is taken from Common.iCallNumber in callBack2.
		if (mPhoneName == null || mPhoneName.length() == 0) {
			mName.setText(mPhone);
		} else {
			mName.setText(mPhoneName);
		}
		mArea.setText(area);

		// Music starts only when Common.iCallmusic is 0.
		if (Common.iCallmusic == 0) {
			Intent intent2 = new Intent(CallWaitActivity3.this,
					MediaPlayService.class);
			startService(intent2);
		}

		// Runs after the views are bound, because postExecute writes into mTitle.
		callBack2();
	}
    
	@SuppressLint("NewApi")
	private void getwaitimage() {
		// 获取动图数据
		for (int i = 0; i < Common.callwait_image_url.size(); i++) {  
			// Each entry's "imageurl2" value goes through Common.getBitmap, so the order of
			// Common.callwait_image_url decides which image appears.
			waitBitmaps.add(Common.getBitmap(Common.callwait_image_url.get(i).get(
					"imageurl2"), this));
		}
		// With no URLs, mState keeps the image from the layout.
		if (waitBitmaps.size() > 0) {
			Drawable db = new BitmapDrawable(waitBitmaps.get(0));
			mState.setImageDrawable(db);
			mState.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	private void callBack2() {

		// An empty own number means no account is bound: a hint is shown and the screen closes
		// without sending any request.
		if (Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(getApplicationContext(), R.string.app_tip_bangding, 3000).show();
			finish();
		} else {
			// The cleaned number is written back into Common.iCallNumber, so the call log entry
			// made later stores the same cleaned form.
			Common.iCallNumber = Common.analysePhoneNumber(Common.iCallNumber);
			// 去掉电话号码中的"-"，" "
			Common.iCallNumber = Common.iCallNumber.replace("-", "").replace(
					" ", "");

			// Example: if iCallNumber ends up as "010-1234 5678", stripping gives "01012345678";
			// with CALL_HIDE_PHONE on, the callee sent is "901012345678".
			String calleeNumber = "";
			if (mPreferencesWrapper
					.getPreferenceBooleanValue(PreferencesWrapper.CALL_HIDE_PHONE))
				calleeNumber = "9" + Common.iCallNumber;
			else
				calleeNumber = Common.iCallNumber;

			String mUrl = Common.iServiceUrlNormal + "api/webcall/callback";

			String msg = "agent_id=" + Common.agent_id + "&username="
					+ Common.iMyPhoneNumber + "&callee=" + calleeNumber
					+ "&calltype=1";
			// RequestTask runs in the background and hands the response body back to postExecute
			// on this activity.
			RequestTask task = new RequestTask(this, mUrl, msg, "POST", this);
			task.execute(mUrl);

			if (Common.iCallmusic == 0) {
				Intent intent = new Intent(getApplicationContext(),
						MediaPlayService.class);
				startService(intent);
			}

		}
	}

	@Override
	public void postExecute(String result) {
		try {
			// A null or empty result is treated as a network failure and leaves Common unchanged.
			if (result == null || result.length() == 0) {
				mTitle.setText("呼叫失败，请检查网络");
			} else {
				JSONObject jsonObject = new JSONObject(result);
				
				String status = jsonObject.getString("status");
				String info = (String) jsonObject.get("info");
				
				Log.i("info", "status:"+status+"----info:"+info);

				// Only status "1" counts as success; any other status just shows the server's info
				// text as the title.
				if ("1".equals(status)) {
					
					JSONObject data = jsonObject.getJSONObject("data");
					String callid = data.getString("callid");
					
					Common.callId=callid;
					
					// A callid of "0" clears both iStartCall and iEndCall; any other id sets both.
					if(callid.equals("0")){
	                   Common.iStartCall=false;
	                   Common.iEndCall=false;
					}else{
					   Common.iStartCall=true;
					   Common.iEndCall=true;
					}
					Common.iShowAutoAnswer = true;
					mTitle.setText(info);
					
					// A downloaded wait image replaces the animation.
					if (mState.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) mState.getDrawable()).start();
					}
					
					//保存通话记录 拨出2
					ContentValues values = new ContentValues();
					// The entry uses the cleaned number, zero duration and the outgoing type, so
					// it shows as a call just dialled.
					values.put(CallLog.Calls.NUMBER, Common.iCallNumber);
					values.put(CallLog.Calls.DATE,System.currentTimeMillis());
					values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
					values.put(CallLog.Calls.DURATION, 0);
					values.put(CallLog.Calls.NEW, 1);
					values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
					values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
					
					// The cached name is added only when a non-empty one is known.
					if(Common.iCallName != null && Common.iCallName.length()>0)
						values.put(CallLog.Calls.CACHED_NAME, Common.iCallName);
					
					getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
					// Raised after the insert so code reading this flag can tell the call log has
					// changed.
					Common.iCallLogNeedUpdate = true;
				
				}else {
					mTitle.setText(info);
				}
			}
		} catch (Exception e) {
			// Any parse problem, such as a missing data object or callid, ends up here.
			mTitle.setText("呼叫失败，请重新拨打");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallWaitActivity3.this.unregisterReceiver(mRingBroadcastReceiver);
		Intent intent1 = new Intent(CallWaitActivity3.this, MediaPlayService.class);
		stopService(intent1);
	}

	private class RingBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garlenia.ring")) {
				// Only this action is acted on; finishing leads to onDestroy, which stops the
				// music.
				CallWaitActivity3.this.finish();
			}

		}

	}

	public class MyMallBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cn.callWaitImage.action.broadcast")) {
				intent.getStringExtra("author");
			} 

		}
	}

}
