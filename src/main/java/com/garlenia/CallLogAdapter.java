/*
 * Binds a list of CallLogData to call_log_item rows for a ListView. getView reuses a recycled row
 * when one is passed in, then fills it with the name or number, area, call count and last-call
 * time of the item at that position. The list is held as given, not copied, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.garlenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The call-log rows: name or number, area, how many calls and the date of the last. */
public class CallLogAdapter extends BaseAdapter {
	private List<CallLogData> mList;
	private Context mContext;

	public CallLogAdapter(List<CallLogData> pList, Context pContext) {
		mList = pList;
		mContext = pContext;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.call_log_item, parent, false);
		}
		CallLogData data = mList.get(position);
		// A null or empty name falls back to the number. The count shows only when times is above
		// 1: times of 3 shows "(3)", and 1 shows nothing.
		boolean named = data.name != null && data.name.length() > 0;
		((TextView) convertView.findViewById(R.id.tv_name)).setText(named ? data.name : data.number);
		((TextView) convertView.findViewById(R.id.tv_area)).setText(data.area == null ? "" : data.area);
		((TextView) convertView.findViewById(R.id.tv_times)).setText(data.times > 1 ? "(" + data.times + ")" : "");
		// date holds milliseconds since the epoch as decimal text and is shown as month-day
		// hour:minute in the device's time zone. A null or empty date leaves the field blank.
		String date = "";
		if (data.date != null && data.date.length() > 0) {
			date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(data.date)));
		}
		((TextView) convertView.findViewById(R.id.tv_date)).setText(date);
		return convertView;
	}
}
