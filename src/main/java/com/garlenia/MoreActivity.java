/*
 * Builds the more tab's menu from two parallel arrays. Each string in menu_name_array becomes one
 * row with the same icon, shown in a CornerListView through a SimpleAdapter. Tapping row n starts
 * the activity at index n of menu_activity_array, so both arrays must keep the same length and
 * order.
 */
package com.garlenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garlenia.setting.AbountIntroActivity;
import com.garlenia.setting.CallSettingActivity;
import com.garlenia.setting.ChangeBangdingActivity;

import java.util.ArrayList;
import java.util.HashMap;

/** The "more" tab: a menu that opens the account, recharge, settings and info screens. */
public class MoreActivity extends Activity {

	/** Row titles and the screens they open, read by the same index. */
	int[] menu_name_array = { R.string.balance_title, R.string.more_cz, R.string.more_title_15,
			R.string.changebangding_title, R.string.more_hjsz, R.string.explain_title,
			R.string.more_shbd, R.string.more_zsjm, R.string.more_title_17, R.string.app_about };

	/**
	 * Must match menu_name_array entry for entry; both arrays hold 10 items. If this array were
	 * shorter, tapping the last rows would throw an index error.
	 */
	Class<?>[] menu_activity_array = { BalanceActivity.class, ChongZhiActivity.class,
			AccountManagerActivity.class, ChangeBangdingActivity.class, CallSettingActivity.class,
			AttentionsActivity.class, LifeTurnsActivity.class, JoinActivity.class,
			TwoDimensionCodeActivity.class, AbountIntroActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanager);
		((TextView) findViewById(R.id.app_title_center)).setText(R.string.bar_more);

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menu_name_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(menu_name_array[i]));
			map.put("img", R.drawable.more);
			data.add(map);
		}
		// Cast to CornerListView, so account_list1 in the accountmanager layout must be of that
		// class.
		CornerListView listView = (CornerListView) findViewById(R.id.account_list1);
		// The keys "title" and "img" map in order onto R.id.title and R.id.img in more_list_item.
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.more_list_item,
				new String[] { "title", "img" }, new int[] { R.id.title, R.id.img }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MoreActivity.this, menu_activity_array[position]));
			}
		});
	}
}
