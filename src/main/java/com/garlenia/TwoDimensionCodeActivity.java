/*
 * Static screen that shows the two_dmiension_code layout under the more_title_17 title. Both title
 * buttons, labelled back and close, simply finish the activity.
 */
package com.garlenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TwoDimensionCodeActivity 	extends 			Activity
{
	private Button 									title_btn_back,
													title_btn_ok;

	private TextView 								mTitleView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.two_dmiension_code);

    	mTitleView							=	(TextView)findViewById(R.id.app_title_center);
    	mTitleView.setText(R.string.more_title_17);
    	
    	title_btn_back						=	(Button)findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    			
		// Made visible and given the close label here; its click does the same as the back button.
		title_btn_ok						=	(Button)findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
