/*
 * Shows a shop screen with a banner pager of ad images and a grid of product images, and both are
 * filled only when a broadcast arrives. onCreate registers the receiver and builds a Handler. A
 * broadcast whose "author" extra is "Mall" loads banner bitmaps from Common.shop_image_url3
 * through getAD; any other value loads grid bitmaps from Common.olist through getimage. Handler
 * message 4 builds the banner pages and dots, and message 5 moves to the next page and reposts
 * runTD, which makes a 10-second loop that onDestroy stops along with the receiver. Tapping a grid
 * cell opens that entry's "intenturl", and Back must be pressed twice within three seconds.
 */
package com.garlenia.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.SlideImageLayout1;
import com.garlenia.YaloeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallActivity extends Activity implements AdapterView.OnItemClickListener {

	private Context context;
	private TextView mTitleView;
	private ImageView title_image_left;
	private ViewPager mViewPager;
	private SlideImageLayout1 mSlideImageLayout;
	private ArrayList<View> mImagePageViews = null;
	/**
	 * Banner bitmaps appended by getAD; their count sets how many pages and dots initAdetViews
	 * builds.
	 */
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	private int mScreenHeight;

	private int mScreenWidth;
	private ViewGroup mImageCircleView = null;
	/**
	 * One dot per banner page, with the same index as the page, recoloured in onPageSelected.
	 */
	private ImageView[] mImageCircleViews = null;
	private RelativeLayout mlayTabAD;

	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private GridView gv;

	/**
	 * Grid bitmaps in the same order as Common.olist, so grid position i maps to olist entry i in
	 * onItemClick.
	 */
	private List<Bitmap> shopBitmaps = new ArrayList<Bitmap>();

	private GridViewAdapter adapter;

	private Handler mHandler;

	private IntentFilter intentFilter;

	private MyMallBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_layout);
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		mScreenHeight = currentDisplay.getHeight();
		mScreenWidth = currentDisplay.getWidth();

		Log.i("mScreenWidth = ", mScreenWidth + "");

		myBroadcastReceiver = new MyMallBroadcastReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("cn.mall.action.broadcast");
		// Registered here and unregistered in onDestroy; every matching broadcast triggers another
		// load through getAD or getimage.
		registerReceiver(myBroadcastReceiver, intentFilter);

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("商城");
		title_image_left = (ImageView) findViewById(R.id.iv_title_left);
		title_image_left.setImageResource(R.drawable.lulogo);
		title_image_left.setVisibility(View.GONE);

		// Created in onCreate on the main thread, so both message kinds run on the UI thread and
		// may touch views.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 4:
					initAdetViews();
					break;
				case 5:
					if (null != mViewPager && null != mImagePageViews) {

						// Wraps around after the last page, e.g. with 3 pages the order is 0, 1,
						// 2, 0.
						if (mViewPager.getCurrentItem() == mImagePageViews
								.size() - 1) {
							mViewPager.setCurrentItem(0);
						} else {
							mViewPager.setCurrentItem(mViewPager
									.getCurrentItem() + 1);
						}
						// Reposting keeps the rotation going; the null checks above mean nothing
						// is reposted until initAdetViews has created the pager and pages.
						mHandler.postDelayed(runTD, 10000);
					}
					break;

				default:
					break;
				}

			}

		};

		mlayTabAD = (RelativeLayout) findViewById(R.id.lay_tab_ad);

	}

	@SuppressLint("NewApi")
	private void getimage() {

		// Decodes one bitmap per Common.olist entry from its "image_msg" value before the grid is
		// configured.
		for (int i = 0; i < Common.olist.size(); i++) {

			shopBitmaps.add(Common.getBitmap(
					Common.olist.get(i).get("image_msg"), this));

		}

		// The grid and its adapter are set up only when at least one bitmap was added.
		if (null != shopBitmaps && shopBitmaps.size() > 0) {

			gv = (GridView) findViewById(R.id.GridView1);

			adapter = new GridViewAdapter(this, shopBitmaps, mScreenHeight,
					mScreenWidth);

			gv.setAdapter(adapter);

			gv.setHorizontalSpacing(0);

			gv.setVerticalSpacing(1);

			gv.setOnItemClickListener(this);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(myBroadcastReceiver);
	}

	@SuppressLint("NewApi")
	private void getAD() {
		for (int i = 0; i < Common.shop_image_url3.size(); i++) {

			mBitmaps.add(Common.getBitmap(Common.shop_image_url3.get(i).get(
					"imageurl3"), this));

		}

		// With at least one banner, the ad area is shown, message 4 builds the pages, and the
		// first rotation step is scheduled 10 seconds later.
		if (null != mBitmaps && mBitmaps.size() > 0) {

			mlayTabAD.setVisibility(View.VISIBLE);

			mHandler.sendEmptyMessage(4);

			mHandler.postDelayed(runTD, 10000);
		}

	}

	private void initAdetViews() {

		/** 有广告 **/
		mViewPager = (ViewPager) findViewById(R.id.iv_tab_ad);
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout1(this);

		/** 圆点广告的个数 **/
		mViewPager.setCurrentItem(mBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mBitmaps.size());
		mImageCircleViews = new ImageView[mBitmaps.size()];

		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);

		mImageCircleView.removeAllViews();

		// Each bitmap becomes one page and one dot, and the dot is wrapped in a 10 by 10 layout
		// before it is added to the dot row.
		for (int i = 0; i < mBitmaps.size(); i++) {
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mBitmaps
					.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);

			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(
					mImageCircleViews[i], 10, 10));

			// A new adapter is set on every pass, so the adapter from the last pass reports the
			// full page count.
			mViewPager.setAdapter(new SlideImageAdapter());

		}
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Records the "intenturl3" of the page being scrolled into Common.imageurl1; the size
		 * check skips indexes beyond the URL list.
		 */
		@Override
		public void onPageScrolled(int index, float offset, int offsetPixels) {

			if (Common.shop_image_url3.size() > index) {
				Common.imageurl1 = Common.shop_image_url3
						.get(index).get("intenturl3");
			}

		}

		@Override
		public void onPageSelected(int index) {

			// Marks the selected dot with dot_selected and resets every other dot to dot_none.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index]
						.setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	/**
	 * 首页广告适配器
	 * 
	 */
	private class SlideImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Uses the View-based overload; any exception from addView is ignored, and the page itself
		 * is still returned as the key that isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			try {
				((ViewPager) container).addView(mImagePageViews.get(position));
			} catch (Exception e) {
			}

			return mImagePageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			// Removes a page only when the position is inside the current page list.
			if (mImagePageViews.size() != 0
					&& position < mImagePageViews.size()) {
				((ViewPager) container).removeView(mImagePageViews.get(position));
			}
		}

	}

	public class MyMallBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("cn.mall.action.broadcast")) {

				String ret = intent.getStringExtra("author");
				if ("Mall".equals(ret)) {

					getAD();

				} else {

					getimage();

				}
			}

		}

	}

	/**
	 * Only posts message 5, so the page change itself runs in handleMessage.
	 */
	public Runnable runTD = new Runnable() {

		@Override
		public void run() {

			mHandler.sendEmptyMessage(5);

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes Common.olist, matching the shopBitmaps order; a null or empty URL
		// makes the tap do nothing.
		String url = Common.olist.get(position).get("intenturl");

		if (TextUtils.isEmpty(url)) {

			return;
		}

		Intent intent = new Intent();
		// A VIEW action with the parsed URI lets the system choose an app that can open the link.
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);

	}

	/**
	 * Time of the last Back press that showed the toast; 0 means Back has not been pressed yet.
	 */
	private long mLastSystime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=10000 shows the toast and stores 10000; a press at 12000 (2000
			// ms later) finishes YaloeActivity, while one at 14000 shows the toast again and
			// restarts the window.
			if (mLastSystime == 0
					|| System.currentTimeMillis() - mLastSystime > 3000) {
				Toast.makeText(MallActivity.this, "再点一次退出", 3000).show();
				// 记住这次退出的时间
				mLastSystime = System.currentTimeMillis();

			} else {
				// 距离上次退出的时间不超过3秒
				if (System.currentTimeMillis() - mLastSystime <= 3000) {
					YaloeActivity.getInstance().finish();
				}
			}

			// Back is always consumed here, so the default Back handling never finishes this
			// activity.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

}
