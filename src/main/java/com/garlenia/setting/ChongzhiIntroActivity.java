/*
 * Shows the recharge explanation text from resources, with the left title line hidden and a back
 * arrow that finishes the activity.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenia.R;

/**
 * 充值说明显示界面
 * 
 *
 */
public class ChongzhiIntroActivity extends Activity {

	private final static String tag = "ChargeInfoActivity";
	private String introMsg = "";
	
	private TextView mTitleView;
	private ImageView title_btn_back;
	private TextView mText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_detail);

		mTitleView = (TextView) findViewById(R.id.tv_title);
		// The title is an inline literal while the body comes from R.string.explain_chongzi_info.
		// Only the body therefore changes with the resource locale.
		mTitleView.setText("\ufffd\ufffd\u05b5\u02f5\ufffd\ufffd");

		mText = (TextView) findViewById(R.id.tv_content);
		mText.setText(R.string.explain_chongzi_info);

		// Hides the view with ID iv_title_line_left, next to the back arrow.
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);

		title_btn_back = (ImageView) findViewById(R.id.iv_title_left);
		title_btn_back.setImageResource(R.drawable.ic_back);	
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
