/*
 * Shows the account's phone, name and remaining package time, then queries the server balance once
 * on creation. submitQuery sets request_type, shows a progress dialog and posts agent_id, username
 * and key to the queryAccount endpoint through RequestTask. The result comes back through
 * postExecute, which dismisses the dialog and, on a status of 1, stores the balance in Common and
 * rewrites the days and balance labels. The recharge button opens the recharge screen and closes
 * this one.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends Activity implements
		RequestTaskInterface {

	private String TAG = "BalanceActivity";

	private TextView mTitleView;

	private TextView mtvAccount;
	private TextView mtvPhone;
	private TextView mtvBalance;
	private TextView mtvValidity;
	private TextView mtvDays;//天数

	private Button mbtnRecharge;

	private ProgressDialog mProgressDialog = null;
	private int request_type = 1;
	private ImageView ivLeftLine;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_account);

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText(R.string.balance_title);// 设置标题文字

		mtvAccount = (TextView) findViewById(R.id.tv_account);
		mtvPhone = (TextView) findViewById(R.id.tv_phone);
		mtvBalance = (TextView) findViewById(R.id.tv_balance);
		mtvValidity = (TextView) findViewById(R.id.tv_validay);
		mtvDays = (TextView) findViewById(R.id.tv_date);//天数
		mbtnRecharge = (Button) findViewById(R.id.btn_pay);

		mtvPhone.setText(Common.iMyPhoneNumber);
		mtvAccount.setText(Common.iAccount);

		mtvValidity.setText("");//设置有效期
		// This placeholder from Common.date is replaced once a successful query returns.
		mtvDays.setText(Common.date+"天");//有效期
		
		ivLeftLine = (ImageView)findViewById(R.id.iv_title_line_left);
		ivLeftLine.setVisibility(View.GONE);

		ivBack = (ImageView) findViewById(R.id.iv_title_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setVisibility(View.VISIBLE);

		submitQuery();

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        //充值
		mbtnRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PhoneChongZhiActivity.class);
				BalanceActivity.this.startActivity(intent);
				BalanceActivity.this.finish();
			}
		});
	}

	private void submitQuery() {
		request_type = 1;
		// The dialog is created non-cancelable and then made cancelable, so the back key can
		// dismiss it while the request runs.
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		mProgressDialog.setCancelable(true);

		String baseUrl = Common.iServiceUrlNormal
				+ "api/webcall/queryAccount";

		// The phone number is sent as the username field, alongside agent_id and key from Common.
		String param = "agent_id=" + Common.agent_id + "&"
				+ "username=" + Common.iMyPhoneNumber + "&" + "key="
				+ Common.iKey;

		RequestTask requestTask = new RequestTask(this, baseUrl, param, "POST",
				this);
		requestTask.execute(baseUrl);
		Log.i(TAG, baseUrl);
	}

	@Override
	public void postExecute(String result) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		// Only request type 1 is handled; a null or empty result, a status other than 1, or
		// unparsable JSON each end in the same balance_18 failure toast.
		if (request_type == 1)//查询余额
			if (result == null || result.length() == 0) {
				Toast.makeText(this, R.string.balance_18, 3000).show();
			} else {
				Log.i(TAG, "query return = " + result);

				try {
					Log.i("paramString",result);
					JSONObject jsonObject = new JSONObject(result);

					// 服务处理状态，1:正常
					int istatus = (Integer) jsonObject.get("status");

					// 服务处理出错返回错误信息
					String info = (String) jsonObject.get("info");
					Log.i("info", "status:"+ istatus + "----info:"+ info);
					if (istatus == 1) {// 查询成功
						JSONObject retObject = (JSONObject) jsonObject
								.get("data");
						String balance = (String) retObject.get("balance");
						String expireDate = (String) retObject.get("expiredate");
						String baoyueDays = retObject.getString("baoyueexpire");

						Common.iBalance = balance;
						// For example, baoyueexpire "30" and balance "120" display as "30天+120分钟".
						mtvDays.setText(baoyueDays+"天+"+balance+"分钟");//包月期限后面加上分钟数
						mtvBalance.setText(balance);
						Toast.makeText(this, R.string.balance_17,3000).show();
					} else {
						Toast.makeText(this, R.string.balance_18,3000).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.balance_18,3000).show();
				}
			}
	}

	/**
	 * Parses both strings as yyyy-MM-dd and returns the whole days from sj2 to sj1 as text; if sj1
	 * falls two days after sj2 the result is "2", and it is negative when sj1 is earlier. Any
	 * parse failure returns an empty string.
	 */
	public static String getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		String diffrentDay = "";
		try {
		Date date = myFormatter.parse(sj1);
		Date mydate = myFormatter.parse(sj2);
		// Integer division truncates, so a gap of less than a full day of milliseconds counts as
		// 0.
		day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
		return diffrentDay;
		}
		diffrentDay = day + "";
		return diffrentDay;
	}
}
