/*
 * Offers a recharge menu with two entries: one opens PhoneChongZhiActivity, the other
 * FlowChongZhiActivity, and the back icon closes this screen. Nothing is passed to either screen.
 */
package com.garlenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChongZhiActivity extends Activity {
	private LinearLayout layout1;
	private LinearLayout layout2;
	private TextView mTitileView;
	private ImageView mbtnBack;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_flowchongzhi);
		layout1 = (LinearLayout)findViewById(R.id.huafei_cz_layout);
		layout2 = (LinearLayout)findViewById(R.id.flow_cz_layout); 
		
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		
		mTitileView = (TextView)findViewById(R.id.tv_title);
		// The title is set from a literal string here, not from resources.
		mTitileView.setText("充值");
		
		
		mbtnBack = (ImageView)findViewById(R.id.iv_title_left);
		mbtnBack.setImageResource(R.drawable.ic_back);
		
		mbtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChongZhiActivity.this.finish();
			}
		});
		
		// Each entry starts its screen without finishing this one, so pressing back returns to
		// this menu.
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChongZhiActivity.this,PhoneChongZhiActivity.class);
				ChongZhiActivity.this.startActivity(intent);
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChongZhiActivity.this,FlowChongZhiActivity.class);
				ChongZhiActivity.this.startActivity(intent);
			}
		});
		 
	}
}
