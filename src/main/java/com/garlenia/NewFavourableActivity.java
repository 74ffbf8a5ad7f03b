/*
 * Reuses the explain-detail layout as a text page for the offers. The title is set, the left
 * divider is hidden and the left title image becomes a back arrow that finishes the screen.
 * Common.youhui is read once in onCreate, so later updates appear only when the screen is opened
 * again.
 */
package com.garlenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Shows the latest offers (Common.youhui) under its title. */
public class NewFavourableActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_detail);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.explain_newfavourable);
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);

		ImageView ivBack = (ImageView) findViewById(R.id.iv_title_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_content)).setText(Common.youhui);
	}
}
