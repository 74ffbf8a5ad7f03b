package com.garlenia;

import android.app.Activity;

import com.garlenia.tool.SlideImageLayout;

/** The mall's advert pager: a tap opens Common.imageurl1, which the mall keeps on the page shown. */
public class SlideImageLayout1 extends SlideImageLayout {

	public SlideImageLayout1(Activity pActivity) {
		super(pActivity);
	}

	@Override
	protected String getPageImageUrl() {
		// Read afresh on every call, so it returns the last url the mall stored.
		return Common.imageurl1;
	}
}
