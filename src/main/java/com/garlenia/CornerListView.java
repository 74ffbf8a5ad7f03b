package com.garlenia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list that menu screens lay out as a rounded block. */
public class CornerListView extends ListView {

	/**
	 * Both constructors only pass through. The AttributeSet one is what layout inflation calls.
	 */
	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
