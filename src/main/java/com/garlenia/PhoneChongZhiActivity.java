package com.garlenia;

import android.os.Bundle;
import android.widget.TextView;

/** Phone-credit recharge: the card recharge of FlowChongZhiActivity under its own title. */
public class PhoneChongZhiActivity extends FlowChongZhiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class sets no layout of its own, so tv_title can be found only after
		// super.onCreate.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("话费充值");
	}
}
