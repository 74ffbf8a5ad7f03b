/*
 * Groups an ImageView and a TextView in one object through package-visible fields.
 */
package com.garlenia.setting;

import android.widget.ImageView;
import android.widget.TextView;

class View_Holder {

	ImageView imageView;
	TextView mtext;

}
