/*
 * Shows a payment introduction text, first from a local database cache and then from the server.
 * onCreate reads the cached row for type 4 through getLocalMsg, which also picks up the stored
 * version, and then calls getMsg to post the request. postExecute dismisses the progress dialog,
 * and when Ret is "0" and Msg is present it shows Msg and writes it back to the cache, updating
 * the row if it exists or inserting it otherwise. In both paths, literal backslash-n sequences are
 * turned into real line breaks.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.db.DatabaseHelper;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

public class PaymentIntroActivity extends Activity implements
		RequestTaskInterface {
	private TextView mTitleView;

	private ImageView title_btn_back;
	private static final String tag = "ChargeInfoActivity";
	
	private String introMsg = "";
	private ProgressDialog mProgressDialog;
	private TextView mText;
	private ProgressDialog progressDialog = null;
	private String mInfo = "";
	/**
	 * Key of this screen's row in the message cache table.
	 */
	private int type = 4;
	/**
	 * Starts at "1.0" but is replaced by the cached row's version, which postExecute writes back
	 * with the new text.
	 */
	private String version = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_detail);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("\u05a7\ufffd\ufffd\u02f5\ufffd\ufffd");
		mText = (TextView) findViewById(R.id.tv_content);
		introMsg = getLocalMsg();
		if(introMsg != null && introMsg.length() > 0){
			// Replaces the two characters backslash and n with a newline, e.g. "a\nb" shows on two
			// lines.
			mText.setText(introMsg.replace("\\n", "\n"));
		}
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		title_btn_back = (ImageView) findViewById(R.id.iv_title_left);
		title_btn_back.setImageResource(R.drawable.ic_back);

		title_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after the cached text is shown, so the old text stays visible while the request is
		// in flight.
		getMsg();
	}
	private String getLocalMsg() {
		DatabaseHelper _DatabaseHelper = new DatabaseHelper(PaymentIntroActivity.this, DatabaseHelper.DATA_MSG_DB, null, 1);
		Cursor _Cursor = _DatabaseHelper.getCursor(type);
		String _string = "";
		// Only the first row of the cursor is read, which fills both the version and the text.
		if(_Cursor!=null&&_Cursor.getCount()>0){
			_Cursor.moveToFirst();
			version = _Cursor.getString(_Cursor.getColumnIndex("version"));
			_string = _Cursor.getString(_Cursor.getColumnIndex("string"));
			_Cursor.close();

			_DatabaseHelper.close();
		}else{
			_Cursor.close();
			_DatabaseHelper.close();
		}
		return _string;
		
	}
	private void getMsg() {
		String title = getString(R.string.app_progress_title);
		String tip = getString(R.string.app_progress_tip);
		mProgressDialog = ProgressDialog.show(PaymentIntroActivity.this,
				title, tip, true, false);
		mProgressDialog.setCancelable(true);
		// The phone number goes in the query string, and the request body is empty.
		String mUrl = Common.iServiceUrlNormal + "/api/payintroduce.php?regnum="
				+ Common.iMyPhoneNumber;
		RequestTask _RequestTask = new RequestTask(this, mUrl, "", "POST", this);
		_RequestTask.execute(mUrl);

		
		
	}

	@Override
	public void postExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (result != null && result.length() != 0) {
			String mReturnMsg = AnalysisXML.parseResponseXML(result,
					"Ret");
			// The screen and cache change only when Ret is "0" and Msg is not null; any other
			// reply leaves the cached text on screen.
			if("0".equals(mReturnMsg) && AnalysisXML.parseResponseXML(result,
				"Msg") != null){
			mInfo =  AnalysisXML.parseResponseXML(result,
					"Msg");
				mText.setText(mInfo.replace("\\n", "\n"));
				DatabaseHelper _DatabaseHelper = new DatabaseHelper(PaymentIntroActivity.this, DatabaseHelper.DATA_MSG_DB, null, 1);
				Cursor _Cursor = _DatabaseHelper.getCursor(type);
				// Choosing update or insert from the row count keeps at most one cached row for
				// this type.
				if(_Cursor!=null){
					if(_Cursor.getCount()>0){
						_DatabaseHelper.update(type, version, mInfo);
					}else{
						_DatabaseHelper.insert(type, version, mInfo);
					}
					
				}
				_Cursor.close();

				_DatabaseHelper.close();
					
			}
			
		}
	}
}
