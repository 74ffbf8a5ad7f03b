/*
 * Changes the bound phone number. The change button checks connectivity and rejects an empty
 * field. It then posts the current number, password and new number as query parameters through
 * RequestTask while a progress dialog is shown. postExecute closes the dialog and reads the "Ret"
 * element. On "0", it clears and saves the stored number and password, opens LoginActivity, and
 * finishes both this screen and the YaloeActivity instance.
 */
package com.garlenia.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.YaloeActivity;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

/**
 * 修改绑定号码
 * 
 */
public class ChangeBangdingActivity extends Activity implements View.OnClickListener,
		RequestTaskInterface {

	private TextView mTitleView;
	private ImageView mivBack;
	private EditText metNewPhoneNumber;
	private Button mbtnChange;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_bangding);
		metNewPhoneNumber = (EditText) findViewById(R.id.et_clear);

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText(R.string.changebangding_title);

		mivBack = (ImageView) findViewById(R.id.iv_title_left);
		mivBack.setImageResource(R.drawable.ic_back);
		mivBack.setOnClickListener(this);

		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);

		mbtnChange = (Button) findViewById(R.id.bt_change);
		mbtnChange.setOnClickListener(this);

	}

	/**
	 * The password and new number are URI-encoded before going into the URL; the current number is
	 * added as it is. The request body is empty.
	 */
	private void sunbitChangeBangding(String newPhoneNumber) {
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		// This overrides the false passed to show, so the back key can close the dialog. The
		// request keeps running, and postExecute still handles the reply.
		mProgressDialog.setCancelable(true);

		String urlRequest = Common.iServiceUrlNormal
				+ "/api/editbindtel.php?regnum=" + Common.iMyPhoneNumber
				+ "&regpwd=" + Uri.encode(Common.iPassword) + "&newtel="
				+ Uri.encode(newPhoneNumber);

		RequestTask mRequestTask = new RequestTask(this, urlRequest, "",
				"POST", this);
		mRequestTask.execute(urlRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		case R.id.bt_change:

			// Only a result of 3 lets the request go out; any other value shows the no-network
			// toast.
			if (Common.isConnectingToInternet(ChangeBangdingActivity.this) == 3) {
				String newPhoneNumber = metNewPhoneNumber.getText().toString();

				// Only an empty field is rejected here; the number is not checked in any other
				// way.
				if (newPhoneNumber.length() > 0) {
					sunbitChangeBangding(newPhoneNumber);
				} else {
					Toast.makeText(ChangeBangdingActivity.this,
							R.string.bangding_7, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ChangeBangdingActivity.this, R.string.no_network,
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void postExecute(String message) {
		// The dialog is closed first so it goes away on every outcome, success or failure.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// A null or empty reply is treated as a failure and shows the same toast as a non-zero
		// Ret.
		if (message == null || message.equals("")) {
			Toast.makeText(this, R.string.changebangding_2, Toast.LENGTH_LONG)
					.show();
		} else {
			String ret = AnalysisXML.parseResponseXML(message, "Ret"); 
			if (ret != null && ret.equals("0")) {
				Toast.makeText(this, R.string.changebangding_1,
						Toast.LENGTH_LONG).show();
				
				// The credentials are cleared before saveUserInfo, so the saved state holds no
				// login.
				Common.iMyPhoneNumber = "";
				Common.iPassword = "";
				Common.saveUserInfo(ChangeBangdingActivity.this);
				Intent intent = new Intent(ChangeBangdingActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				// Also closes the main screen. getInstance must return a non-null activity here,
				// or this line throws.
				YaloeActivity.getInstance().finish();
			} else {
				Toast.makeText(this, R.string.changebangding_2,
						Toast.LENGTH_LONG).show();
			}

		}
	}

}
