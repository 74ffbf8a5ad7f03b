/*
 * Call settings screen with five checkboxes. Four map to int flags on Common, and the hide-phone
 * box maps to a boolean in PreferencesWrapper. Each box takes its state from its setting before
 * its listener is attached. Every later toggle writes the new value and then calls
 * Common.saveUserInfo.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.tool.PreferencesWrapper;

public class CallSettingActivity extends Activity  implements CompoundButton.OnCheckedChangeListener {


	private ImageView title_btn_back;
	private TextView mTitleView;
	
	private CheckBox mcbAutoanswer;
	private CheckBox mcbDisplayFloat,mcCallTip;
	private CheckBox mcbHidePhone,mcbVideo;	
	private PreferencesWrapper mPreferencesWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_dial_set);
		mPreferencesWrapper = new PreferencesWrapper(this);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText(R.string.more_hjsz);
		
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		
		title_btn_back = (ImageView) findViewById(R.id.iv_title_left);
		title_btn_back.setImageResource(R.drawable.ic_back);		
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		mcbDisplayFloat = (CheckBox) findViewById(R.id.cb_float);			
		// For the float, tip-sound and call-tip flags, 0 means on, so a checked box corresponds to
		// 0. Auto-answer uses the opposite rule: checked corresponds to 1.
		mcbDisplayFloat.setChecked(Common.iDesktopFloat == 0);
		// The listener is attached after setChecked, so setting the initial state does not trigger
		// a write and save.
		mcbDisplayFloat.setOnCheckedChangeListener(this);
		
		mcbVideo = (CheckBox) findViewById(R.id.cb_video);			
		// This box, cb_video, drives Common.iDialerTipSound.
		mcbVideo.setChecked(Common.iDialerTipSound == 0);
		mcbVideo.setOnCheckedChangeListener(this);
		
		mcCallTip = (CheckBox) findViewById(R.id.cb_calltip);
		mcCallTip.setChecked(Common.iCallTip == 0);
		mcCallTip.setOnCheckedChangeListener(this);
		
		mcbAutoanswer = (CheckBox) findViewById(R.id.cb_autoring);
		mcbAutoanswer.setChecked(Common.iAutoanswerSate == 1);
		mcbAutoanswer.setOnCheckedChangeListener(this);
		
		mcbHidePhone = (CheckBox) findViewById(R.id.cb_hidephone);	
		mcbHidePhone.setChecked(mPreferencesWrapper.getPreferenceBooleanValue(PreferencesWrapper.CALL_HIDE_PHONE));	
		mcbHidePhone.setOnCheckedChangeListener(this);
		

	
	}
	@Override
	public void onCheckedChanged(CompoundButton cBtn, boolean isChecked) {	
		// Example: unchecking cb_float sets iDesktopFloat to 1; checking cb_autoring sets
		// iAutoanswerSate to 1.
		switch (cBtn.getId())
		{
			case R.id.cb_float:
				Common.iDesktopFloat = (isChecked)?0:1;
				break;
			case R.id.cb_video:
				Common.iDialerTipSound = (isChecked)?0:1;
				break;	
			case R.id.cb_calltip:
				Common.iCallTip = (isChecked)?0:1;
				break;	
			case R.id.cb_hidephone:
				mPreferencesWrapper.setPreferenceBooleanValue(PreferencesWrapper.CALL_HIDE_PHONE,isChecked);
				break;											
			case R.id.cb_autoring:
				Common.iAutoanswerSate =(isChecked)?1:0;
				break;	
						
		}
		// Runs for every box, including hide-phone, whose value PreferencesWrapper has already
		// stored.
		Common.saveUserInfo(CallSettingActivity.this);
	}
}
