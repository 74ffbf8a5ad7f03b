/*
 * Shows the about screen: the about title, the text held in Common.guanyu, and a back arrow that
 * finishes the activity. It implements RequestTaskInterface, but it starts no request and its
 * postExecute is empty.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.http.RequestTaskInterface;

/**
 * 关于界面
 * 
 */
public class AbountIntroActivity extends Activity implements RequestTaskInterface {

	private final static String tag = "AbountIntroActivity";
	private String introMsg = "";
	private ProgressDialog progressDialog = null;
	
	private TextView mTitleView;
	private ImageView ivBack;
	private TextView mText;
	private ProgressDialog mProgressDialog;
	private Button title_btn_ok;
	private ImageView title_btn_back;

	private int type = 5;
	private String version = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText(R.string.app_about);

		mText = (TextView) findViewById(R.id.tv_about);
		// The text comes from shared state on Common, so the screen shows whatever value was set
		// before it opened.
		mText.setText(Common.guanyu);

		ivBack = (ImageView) findViewById(R.id.iv_title_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Left empty; it exists only to satisfy RequestTaskInterface.
	 */
	@Override
	public void postExecute(String result) {
		
	}

}
