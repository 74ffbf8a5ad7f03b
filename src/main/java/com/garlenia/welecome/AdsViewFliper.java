/*
 * Subclasses ViewFlipper without adding behaviour; its one constructor only passes the context to
 * the parent.
 */
package com.garlenia.welecome;

import android.content.Context;
import android.widget.ViewFlipper;

public class AdsViewFliper extends ViewFlipper {

	public AdsViewFliper(Context context) {
		super(context);

	}

}
