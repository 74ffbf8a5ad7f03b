/*
 * Shows an explanation screen whose body text comes from Common.shuoming and whose five rows each
 * open a separate intro activity. The activity is the click listener for all rows and the back
 * icon, and onClick picks the target by the clicked view's id; any other id does nothing.
 */
package com.garlenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlenia.setting.ChongzhiIntroActivity;
import com.garlenia.setting.HelpIntroActivity;
import com.garlenia.setting.PaymentIntroActivity;

public class AttentionsActivity extends Activity implements View.OnClickListener {
	
	private ImageView mivBack;
	private TextView mtvTitle;
	private RelativeLayout mlayHelp, mlayNewFavourable, mlayPay, mlayZifei,mlayChongzhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_explain);
		 
		 // initView runs after setContentView, since its findViewById calls need the inflated
		 // layout.
		 initView();
		 // The content text is read from Common.shuoming each time the screen is created, so it
		 // shows whatever value that field holds at that moment.
		 TextView tv_content= (TextView) findViewById(R.id.tv_content);
		 tv_content.setText(Common.shuoming);
	}

	private void initView() {
		mivBack = (ImageView) findViewById(R.id.iv_title_left);
		mivBack.setImageResource(R.drawable.ic_back);
		mivBack.setOnClickListener(this);
		
		// Hides the left title divider; this screen shows only the back icon there.
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);

		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvTitle.setText(R.string.explain_title);

		mlayNewFavourable = (RelativeLayout) findViewById(R.id.explain_lay_newfavourable);
		mlayNewFavourable.setOnClickListener(this);

		mlayZifei = (RelativeLayout) findViewById(R.id.explain_lay_zifei);
		mlayZifei.setOnClickListener(this);
		
		mlayPay = (RelativeLayout) findViewById(R.id.explain_lay_pay);
		mlayPay.setOnClickListener(this);
		
		mlayChongzhi = (RelativeLayout) findViewById(R.id.explain_lay_chongzhi);
		mlayChongzhi.setOnClickListener(this);

		mlayHelp = (RelativeLayout) findViewById(R.id.explain_lay_help);
		mlayHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row case starts one activity and leaves this screen open on the back stack, except
		// the back icon, which finishes it.
		switch (v.getId()) {
		case R.id.explain_lay_newfavourable:
			Intent aboutIntent = new Intent(this, NewFavourableActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.explain_lay_zifei:
			Intent zifeiIntent = new Intent(this, ChargeIntroActivity.class);
			startActivity(zifeiIntent);
			break;
		case R.id.explain_lay_pay:
			Intent payIntent = new Intent(this, PaymentIntroActivity.class);
			startActivity(payIntent);
			break;
		case R.id.explain_lay_chongzhi:
			Intent chongzhiIntent = new Intent(this, ChongzhiIntroActivity.class);
			startActivity(chongzhiIntent);
			break;
		case R.id.explain_lay_help:
			Intent helpIntent = new Intent(this, HelpIntroActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
