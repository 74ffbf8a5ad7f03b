/*
 * Shows a menu of nine rows. Each row opens LifeWebView with a fixed page address and a title
 * passed as intent extras. The activity is the click listener for all rows and picks the page by
 * the clicked row's id. The back icon uses its own listener, which just finishes the activity.
 * Adding a row takes a layout id, a field, a setOnClickListener call and a matching case in
 * onClick.
 */
package com.garlenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LifeTurnsActivity extends Activity implements View.OnClickListener{

	private TextView mtvTitle;
	private ImageView ivBack;
	/**
	 * Each field holds one clickable row from app_lifeturns. The fields are only used to register
	 * this activity as the row's click listener.
	 */
	private RelativeLayout news,xiaohua,kuaidi,jitang,caipu,jiemeng,xingzuo,huochepiao,fanyi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lifeturns);
				
		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvTitle.setText("生活宝典");
		
		ivBack = (ImageView) findViewById(R.id.iv_title_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		news = (RelativeLayout) findViewById(R.id.rl_app_news);
		kuaidi=(RelativeLayout)findViewById(R.id.rl_app_kuaidi);
		xiaohua=(RelativeLayout)findViewById(R.id.rl_app_xiaohua);
		jitang=(RelativeLayout)findViewById(R.id.rl_app_jitang);
		caipu=(RelativeLayout)findViewById(R.id.rl_app_caipu);
		jiemeng=(RelativeLayout)findViewById(R.id.rl_app_jiemeng);
		xingzuo=(RelativeLayout)findViewById(R.id.rl_app_xingzuo);
		huochepiao=(RelativeLayout)findViewById(R.id.rl_app_huochepiao);
		fanyi=(RelativeLayout)findViewById(R.id.rl_app_fanyi);
		
		// Every row shares this activity as its listener, so onClick has to tell the rows apart by
		// view id.
		news.setOnClickListener(this);
		kuaidi.setOnClickListener(this);
		xiaohua.setOnClickListener(this);
		jitang.setOnClickListener(this);
		caipu.setOnClickListener(this);
		jiemeng.setOnClickListener(this);
		xingzuo.setOnClickListener(this);
		huochepiao.setOnClickListener(this);
		fanyi.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case builds an explicit intent for LifeWebView. The "url" and "titleName" keys must
		// match the names LifeWebView reads in onCreate, or the page opens without an address or a
		// title.
		switch (v.getId()) {
		case R.id.rl_app_news:
			Intent intent1=new Intent(getApplicationContext(),LifeWebView.class);
			intent1.putExtra("url","http://toutiao.com/");
			intent1.putExtra("titleName","新闻资讯");
			startActivity(intent1);
			break;
		case R.id.rl_app_xiaohua:
			Intent intent2=new Intent(getApplicationContext(),LifeWebView.class);
			intent2.putExtra("url","http://www.qiushibaike.com/");
			intent2.putExtra("titleName","笑话大全");
			startActivity(intent2);
			break;
		case R.id.rl_app_jitang:
			Intent intent3=new Intent(getApplicationContext(),LifeWebView.class);
			intent3.putExtra("url","http://www.59xihuan.cn/");
			intent3.putExtra("titleName","心灵鸡汤");
			startActivity(intent3);
			break;
		case R.id.rl_app_fanyi:
			Intent intent4=new Intent(getApplicationContext(),LifeWebView.class);
			intent4.putExtra("url","http://www.hao123.com/zxfy");
			intent4.putExtra("titleName","在线翻译");
			startActivity(intent4);
			break;
		case R.id.rl_app_huochepiao:
			Intent intent5=new Intent(getApplicationContext(),LifeWebView.class);
			intent5.putExtra("url","http://bus.ctrip.com/");
			intent5.putExtra("titleName","车票查询");
			startActivity(intent5);
			break;
		case R.id.rl_app_kuaidi:
			Intent intent6=new Intent(getApplicationContext(),LifeWebView.class);
			intent6.putExtra("url","http://www.hao123.com/kdcx");
			intent6.putExtra("titleName","快递查询");
			startActivity(intent6);
			break;
		case R.id.rl_app_caipu:
			Intent intent7=new Intent(getApplicationContext(),LifeWebView.class);
			intent7.putExtra("url","http://www.hao123.com/caipu");
			intent7.putExtra("titleName","家常菜谱");
			startActivity(intent7);
			break;
		case R.id.rl_app_jiemeng:
			Intent intent8=new Intent(getApplicationContext(),LifeWebView.class);
			intent8.putExtra("url","http://www.2280.com/");
			intent8.putExtra("titleName","周公解梦");
			startActivity(intent8);
			break;
		case R.id.rl_app_xingzuo:
			Intent intent9=new Intent(getApplicationContext(),LifeWebView.class);
			intent9.putExtra("url","http://www.hao123.com/xingzuonew.html");
			intent9.putExtra("titleName","星座运势");
			startActivity(intent9);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
		
	}
	

}
