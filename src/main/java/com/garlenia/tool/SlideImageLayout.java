package com.garlenia.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlenia.R;

/** Builds the pages and dots of an advert pager; a tap on a page opens the current page's url. */
public class SlideImageLayout {
	private Activity mActivity;
	private ImageView[] mCircleImages;
	/**
	 * Starts empty, so a tap before any url is set opens nothing.
	 */
	private String mPageImageUrl = "";

	public SlideImageLayout(Activity pActivity) {
		mActivity = pActivity;
	}

	public void setCircleImageLayout(int pSize) {
		mCircleImages = new ImageView[pSize];
	}

	public void setPageImageUrl(String pUrl) {
		mPageImageUrl = pUrl;
	}

	protected String getPageImageUrl() {
		return mPageImageUrl;
	}

	public View getSlideImageLayout(Bitmap pBitmap) {
		ImageView page = new ImageView(mActivity);
		page.setImageBitmap(pBitmap);
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url is read at tap time, not when the page is built. Every page therefore
				// opens whatever setPageImageUrl set last, so the pager has to set it on each page
				// change.
				String url = getPageImageUrl();
				if (!TextUtils.isEmpty(url)) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		return page;
	}

	/** The dot of page i; the first starts selected. */
	public ImageView getCircleImageLayout(int pIndex) {
		ImageView dot = new ImageView(mActivity);
		dot.setBackgroundResource(pIndex == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		// setCircleImageLayout must run first with a size above pIndex. Otherwise the array is
		// null or too short and this throws.
		mCircleImages[pIndex] = dot;
		return dot;
	}

	/** Wraps a view in a w x h dp cell with a small gap after it. */
	public LinearLayout getLinearLayout(View pView, int pWidth, int pHeight) {
		// density turns dp into pixels: 100 dp at density 2.0 gives 200 px. The casts truncate, so
		// the 5 dp gap at density 1.5 is 7 px.
		float density = mActivity.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (pWidth * density), (int) (pHeight * density));
		params.rightMargin = (int) (5 * density);
		layout.addView(pView, params);
		return layout;
	}
}
