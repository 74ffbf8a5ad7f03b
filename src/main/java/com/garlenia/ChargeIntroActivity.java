/*
 * Shows the tariff introduction text. A copy cached in the message database under type 2 is shown
 * at once, then a request fetches the current text, which replaces the display and is written back
 * to the database. The cached row also supplies the version stored with the new text.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenia.db.DatabaseHelper;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.setting.AnalysisXML;

public class ChargeIntroActivity extends Activity implements RequestTaskInterface{
	private static final String tag = "ChargeInfoActivity";
	private TextView mText;
	private TextView mTitleView;
	private String mInfo;
	private ProgressDialog mProgressDialog;
		private String introMsg = "";
		private ImageView title_btn_back;
		private ProgressDialog progressDialog = null;
		
		/**
		 * Selects this screen's row in the message database; version stays "1.0" unless a cached
		 * row supplies its own.
		 */
		private int type = 2;//匹配消息来源
		private String version = "1.0";
	
		
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_explain_detail);
			mTitleView = (TextView)findViewById(R.id.tv_title);
			mTitleView.setText(R.string.app_chargeintro);
			mText = (TextView) findViewById(R.id.tv_content);
			introMsg = getLocalMsg();
			// Stored text holds literal backslash-n pairs, which are turned into real line breaks
			// for display.
			if(introMsg != null && introMsg.length()>0)//则把本地的消息内容展现出来
				mText.setText(introMsg.replace("\\n", "\n"));
			findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
			title_btn_back = (ImageView)findViewById(R.id.iv_title_left);
			title_btn_back.setImageResource(R.drawable.ic_back);
			title_btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChargeIntroActivity.this.finish();
				}
			});
			
			getMsg();
		}
		
		private String getLocalMsg() {
			String content = "";
			DatabaseHelper dbHelper = new
					DatabaseHelper(this,DatabaseHelper.DATA_MSG_DB,null,1);
			Cursor cursor = dbHelper.getCursor(type);
			// Only the first row for the type is read.
			if(cursor != null && cursor.getCount()>0) {
				cursor.moveToFirst();
				version = cursor.getString(cursor.getColumnIndex("version"));
				content = cursor.getString(cursor.getColumnIndex("string"));
				cursor.close();
				dbHelper.close();
			}
			else
			{
				cursor.close();
				dbHelper.close();
			}
			
			return content;
		}
		
		private void getMsg() {
			
			mProgressDialog = ProgressDialog.show(ChargeIntroActivity.this, getString(R.string.app_progress_title), getString(R.string.app_progress_tip), true, false);
			mProgressDialog.setCancelable(true);
			// regnum is carried in the query string, so the POST body stays empty.
			String mUrl = Common.iServiceUrlNormal + "/api/tariffintroduce.php?regnum="+Common.iMyPhoneNumber;
			
			String msg = "";

			RequestTask task = new RequestTask(this, mUrl, msg, "POST", this);
			task.execute(mUrl);
		}
		
		
		@Override
		public void postExecute(String xmlString) {
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
			
			if(xmlString == null || xmlString.length() == 0)
				return ;
			    // The reply is XML, and it is used only when Ret is "0" and a Msg element exists;
			    // otherwise the cached text stays on screen.
			    String returnCode = AnalysisXML.parseResponseXML(xmlString, "Ret");
				if("0".equals(returnCode) && AnalysisXML.parseResponseXML(xmlString, "Msg")!=null) {
					mInfo = AnalysisXML.parseResponseXML(xmlString, "Msg");
					
					mText.setText(mInfo.replace("\\n", "\n"));	
					//存入数据库
					DatabaseHelper dbHelper = new DatabaseHelper(ChargeIntroActivity.this,DatabaseHelper.DATA_MSG_DB,null,1);
					Cursor cursor = dbHelper.getCursor(type);
					
					// An existing row for the type is updated, otherwise a new one is inserted, so
					// this code adds a row only when none exists yet.
					if(cursor != null){
						if(cursor.getCount() > 0){
							dbHelper.update(type,version,mInfo);
						}
						else{
							dbHelper.insert(type, version, mInfo);
						}
					}
					cursor.close();
					dbHelper.close();
				}
		}
	}
