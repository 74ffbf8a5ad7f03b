/*
 * Lets the user change the account password. The three input rows reuse one included layout, so
 * each text field and clear icon gets its own numeric id, and one click listener dispatches on
 * those ids. Tapping the set button checks the network, changepassword validates the three fields,
 * and submitChangePwd posts the old and new passwords along with the stored account values.
 * postExecute shows the server's info message and, on status "1", saves the new password into
 * Common and closes the screen, with mNewPassword carrying the new value from request to reply.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements
		RequestTaskInterface {
	/**
	 * These ids replace the shared R.id.et_clear and R.id.et_del ids of the included rows so the
	 * switch in OnChangePasswordClickListener can tell the rows apart; they must stay distinct
	 * from each other and from R.id.bt_set and R.id.iv_title_left.
	 */
	private static final int newPasswordTextID = 2;
	private static final int oldPasswordTextID = 3;
	private static final int snewPasswordTextID = 4;
	private static final int clearNewPasswordTextID = 6;
	private static final int clearSNewPasswordTextID = 7;
	private static final int clearOldPasswordTextID = 8;
	private EditText newPasswordText, oldPasswordText, snewPasswordText;
	private ImageView clearNewPasswordText, clearSNewPasswordText,
			clearOldPasswordText;
	private TextView mTitleView;
	private ImageView title_btn_back;
	private Button iv_ok;
	private RelativeLayout mlayOldPassword, mlayNewPassword, mlaySNewPassword;
	private ProgressDialog progressDialog = null;

	/**
	 * Set just before the request is sent and read in postExecute, because the reply handling does
	 * not get the new password back.
	 */
	private String mNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordset);
		initView();
		initEditListener();
	}

	private void initView() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText(R.string.changepassword_title);
		mlayOldPassword = (RelativeLayout) findViewById(R.id.et_opwd);
		mlayNewPassword = (RelativeLayout) findViewById(R.id.et_npwd);
		mlaySNewPassword = (RelativeLayout) findViewById(R.id.et_spwd);
		// Each row's views are looked up inside their own RelativeLayout, since every row reuses
		// the same child ids.
		oldPasswordText = (EditText) mlayOldPassword
				.findViewById(R.id.et_clear);
		oldPasswordText.setId(oldPasswordTextID);
		newPasswordText = (EditText) mlayNewPassword
				.findViewById(R.id.et_clear);
		newPasswordText.setId(newPasswordTextID);
		snewPasswordText = (EditText) mlaySNewPassword
				.findViewById(R.id.et_clear);
		snewPasswordText.setId(snewPasswordTextID);
		clearNewPasswordText = (ImageView) mlayNewPassword
				.findViewById(R.id.et_del);
		clearNewPasswordText.setId(clearNewPasswordTextID);
		clearNewPasswordText
				.setOnClickListener(new OnChangePasswordClickListener());

		clearSNewPasswordText = (ImageView) mlaySNewPassword
				.findViewById(R.id.et_del);

		clearSNewPasswordText.setId(clearSNewPasswordTextID);
		clearSNewPasswordText
				.setOnClickListener(new OnChangePasswordClickListener());
		clearOldPasswordText = (ImageView) mlayOldPassword
				.findViewById(R.id.et_del);
		clearOldPasswordText.setId(clearOldPasswordTextID);
		clearOldPasswordText
				.setOnClickListener(new OnChangePasswordClickListener());
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		title_btn_back = (ImageView)findViewById(R.id.iv_title_left);
		title_btn_back.setImageResource(R.drawable.ic_back);
		iv_ok = (Button)findViewById(R.id.bt_set);
		title_btn_back.setOnClickListener(new OnChangePasswordClickListener());
		// A new listener instance is made for each view, but the listeners hold no state, so they
		// behave the same as one shared instance.
		iv_ok.setOnClickListener(new OnChangePasswordClickListener());
	}

	/**
	 * The watchers only ever show a clear icon once its field has text; hiding happens only when
	 * the icon is clicked, so text deleted from the keyboard leaves the icon visible.
	 */
	private void initEditListener() {
		oldPasswordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0)
					clearOldPasswordText.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		newPasswordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0)
					clearNewPasswordText.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		snewPasswordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0)
					clearSNewPasswordText.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	private void changepassword() {
		String opwd = oldPasswordText.getText().toString();
		// Checks run in the order old, new, confirm, and the first failure shows its toast and
		// stops: empty gives changepassword_5, more than 16 characters gives changepassword_6.
		// Example: old "abc" with a 17-character new password stops at the new field with
		// changepassword_6, and the confirm field is never read.
		if (opwd.length() == 0) {

			Toast.makeText(this, R.string.changepassword_5, 3000).show();
		} else if (opwd.length() > 16) {
			Toast.makeText(this, R.string.changepassword_6, 3000).show();
		} else {
			String npwd = newPasswordText.getText().toString();
			if (npwd.length() == 0) {
				Toast.makeText(this, R.string.changepassword_5, Toast.LENGTH_SHORT).show();
			} else if (npwd.length() > 16) {
				Toast.makeText(getApplicationContext(),
						R.string.changepassword_6, Toast.LENGTH_SHORT).show();
			} else {
				String snpwd = snewPasswordText.getText().toString();
				if (snpwd.length() == 0) {
					Toast.makeText(this, R.string.changepassword_5, 3000)
							.show();
				} else if (snpwd.length() > 16) {
					Toast.makeText(this, R.string.changepassword_6, Toast.LENGTH_SHORT).show();
				} else {
					// New and confirm are compared only after all three lengths pass; a mismatch
					// shows changepassword_7 and nothing is sent.
					if (!npwd.equals(snpwd)) {
						Toast.makeText(this, R.string.changepassword_7, Toast.LENGTH_SHORT)
								.show();
					} else {
						submitChangePwd(opwd, npwd);
					}
				}

			}

		}
	}

	private void submitChangePwd(String pOldPwd, String pNewPwd) {
		mNewPassword = pNewPwd;
		// Shown before the request so it covers the wait; postExecute dismisses it.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		// The dialog can be cancelled with back even though it was created non-cancelable;
		// cancelling does not stop the request, and its reply still reaches postExecute.
		progressDialog.setCancelable(true);
		
		String mUrl = Common.iServiceUrlNormal + "/api/webcall/editPassword";

		// Both passwords pass through Uri.encode so characters such as & or = inside them cannot
		// split the form fields; the other values are inserted as they are.
		String msg = "agent_id="+Common.agent_id+"&username="+ Common.iMyPhoneNumber + "&oldpwd="
				+ Uri.encode(pOldPwd) + "&newpwd=" + Uri.encode(pNewPwd) + "&key=" + Common.iKey;

		RequestTask task = new RequestTask(this, mUrl, msg, "POST", this);
		task.execute(mUrl);
	}

	private class OnChangePasswordClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each clear icon empties its own field and hides itself.
			case clearNewPasswordTextID:
				newPasswordText.setText("");
				clearNewPasswordText.setVisibility(View.GONE);
				break;
			case clearSNewPasswordTextID:
				snewPasswordText.setText("");
				clearSNewPasswordText.setVisibility(View.GONE);
				break;
			case clearOldPasswordTextID:
				oldPasswordText.setText("");
				clearOldPasswordText.setVisibility(View.GONE);
				break;

			case R.id.bt_set:
				// Validation and the request run only when Common.isConnectingToInternet returns
				// 3; any other value shows the no-network toast.
				if (Common.isConnectingToInternet(ChangePasswordActivity.this) == 3) {
					changepassword();
				} else {
					Toast.makeText(ChangePasswordActivity.this,
							R.string.no_network, 3000).show();

				}
				break;
			case R.id.iv_title_left:
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void postExecute(String result) {
		// The dialog is dismissed first so it closes whatever the reply contains.
		if (progressDialog != null)
			progressDialog.dismiss();

		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String info = jsonObject.getString("info");
			// The server's info text is shown for every parsed reply, success or not.
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();

			// Only on status "1" is the new password stored in Common and persisted with
			// saveUserInfo before the screen closes; on any other status the fields keep their
			// contents for another try.
			if (status.equals("1")) {
				Common.iPassword = mNewPassword;
				Common.saveUserInfo(this);
				ChangePasswordActivity.this.finish();
			}
		} catch (JSONException e) {
			// A reply that is not JSON or lacks status or info shows the generic request-failed
			// toast.
			e.printStackTrace();
			Toast.makeText(this, R.string.app_request_fail, 3000).show();
		}

	}

}
