/*
 * Shows a static page: a fixed title, a back icon that finishes the activity, and body text taken
 * from Common.jiameng.
 */
package com.garlenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JoinActivity extends Activity {
	
	private TextView mTitleView;
	private ImageView ivBack;
	private TextView tv_join;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_join);
		
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("招商加盟");
		
		ivBack = (ImageView) findViewById(R.id.iv_title_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_join=(TextView)findViewById(R.id.tv_app_join);
		// The text is read once in onCreate, so a later change to Common.jiameng appears only when
		// the activity is created again.
		tv_join.setText(Common.jiameng);

	}
}
