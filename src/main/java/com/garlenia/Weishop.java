/*
 * Shows the page at Common.tb_huafei in a WebView with JavaScript, DOM storage and zoom enabled,
 * and keeps link navigation inside that view. A progress bar appears when a link is followed and
 * hides when loading reaches 100. The back key steps back through the WebView history first. Once
 * there is none, a first press shows a hint and records the time. A second press within 3000 ms
 * finishes this activity and the one returned by YaloeActivity.getInstance().
 */
package com.garlenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Weishop extends Activity{
	private ImageView mBack;
	private ProgressBar mpProgressBar;
	private String TAG = "WeishopActivity";
	private WebView			myWebView	;
	private TextView mtvTitle;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long mLastSystime		=	0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        
        myWebView				= (WebView)findViewById(R.id.webView1);
        mpProgressBar			= (ProgressBar) findViewById(R.id.progressBar11);
        mBack	= (ImageView)findViewById(R.id.iv_title_left);
        mBack.setImageResource(R.drawable.ic_back);
        mtvTitle						=	(TextView)findViewById(R.id.tv_title);
		mtvTitle.setText("");
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(Common.tb_huafei);
        
        mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			mpProgressBar.setVisibility(View.VISIBLE);
			return true;
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if(newProgress==100){
				mpProgressBar.setVisibility(View.GONE);
			}			
		}
	}
	
	/**
	 * 重写返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) 
		{
			myWebView.goBack();
		} 
		else if( (keyCode == KeyEvent.KEYCODE_BACK) && 
				!myWebView.canGoBack())
		{
			// Example: a hint at 1000 ms and a press at 3500 ms exits; a press at 4500 ms shows
			// the hint again and restarts the window from then.
			if( 0	!=	mLastSystime &&
				System.currentTimeMillis() - mLastSystime <= 3000)
			{
				if(System.currentTimeMillis() - mLastSystime <= 3000)
				{
					finish();
					YaloeActivity.getInstance().finish();
				}
			}
			else
			{
				Toast.makeText(this, "再点一次退出", 3000).show();
				mLastSystime				=	System.currentTimeMillis();
			}
		}
		else 
		{
			// Keys other than back get the default handling; both back branches above fall through
			// to return true, consuming the key.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
