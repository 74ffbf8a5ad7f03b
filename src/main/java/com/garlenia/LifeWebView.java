/*
 * Hosts a WebView that loads the page given by the "url" intent extra and shows the "titleName"
 * extra as the title. MyWebViewClient keeps links inside this view and shows the progress bar, and
 * MyWebChromeClient hides the bar once loading reaches 100. onKeyDown uses the back key to step
 * through page history first. When there is no history left, two presses within three seconds
 * close this screen and the YaloeActivity instance.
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

public class LifeWebView extends Activity{

	private ProgressBar mpProgressBar;
	private WebView myWebView;
	private ImageView mBack;
	private TextView mtvTitle;
	
	private String TAG = "WeishopActivity";
	/**
	 * Time of the last back press that showed the exit toast; 0 means no press is pending.
	 */
	private long mLastSystime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
        myWebView = (WebView)findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar)findViewById(R.id.progressBar11);
		
		mBack = (ImageView)findViewById(R.id.iv_title_left);
		mBack.setImageResource(R.drawable.ic_back);
		
		mtvTitle=(TextView)findViewById(R.id.tv_title);
		String titleName=getIntent().getStringExtra("titleName");
		mtvTitle.setText(titleName);

        String url = getIntent().getStringExtra("url"); 
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        // Zoom, DOM storage and JavaScript are switched on before loadUrl, so they apply to the
        // first page loaded.
        myWebView.getSettings().setSupportZoom(true);  
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        
        myWebView.loadUrl(url);
        
        mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key presses are always consumed, so the default back handling never runs. Only
		// other keys go to super.
		boolean isConsumed = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()){
			myWebView.goBack();
		}else if((keyCode == KeyEvent.KEYCODE_BACK && !myWebView.canGoBack()) ){
			// a second back press within 3 seconds closes the page and the main activity
			if( mLastSystime == 0 || (System.currentTimeMillis() - mLastSystime) > 3000)
			{
				Toast.makeText(this, "再点一次退出", 3000).show();
				mLastSystime = System.currentTimeMillis();
			}
			else if (( System.currentTimeMillis() - mLastSystime) <= 3000)
			{
				finish();
				// The activity held by YaloeActivity.getInstance() is finished too, so the exit
				// also leaves that screen.
				YaloeActivity.getInstance().finish();
			}
			
		}else{
			isConsumed = super.onKeyDown(keyCode, event);
		}
		
		return isConsumed;
	}
	
	private class MyWebViewClient extends WebViewClient{
        @Override
        //如果不需要其他对点击链接事件的处理返回true，否则返回false
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	view.loadUrl(url);
        	// The bar is made visible for every link followed in the page and stays visible until
        	// MyWebChromeClient sees progress 100.
        	mpProgressBar.setVisibility(View.VISIBLE);
			return true;
        }
    }
	
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is hidden only at exactly 100, so any value below that leaves it showing.
			if(newProgress == 100)
			{
				mpProgressBar.setVisibility(View.GONE);
			}
		}
	}

}
