/*
 * Hosts the app's main screen: four tabs for recharge, recent calls, contacts and more, switched
 * by four bottom text views. It also checks for a new app version, shows an occasional system
 * message popup, and puts a caller overlay on screen while the phone rings. On creation it stores
 * itself in a static field so other screens can reach it, fetches user and advert data through
 * Common, and starts background services. Every network reply arrives in postExecute, which picks
 * its branch from the single requestType field. Each request overwrites that field, so the branch
 * follows the most recently started request.
 */
package com.garlenia;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.garlenia.autoanswer.AutoAnswerIntentService;
import com.garlenia.http.DownLoadAPK;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.http.UpdateProcessInterface;
import com.garlenia.service.GetAdertService;
import com.garlenia.service.MediaPlayService;
import com.garlenia.service.SysMsgNtfService;
import com.garlenia.setting.AnalysisXML;
import com.garlenia.setting.MallActivity;
import com.garlenia.tool.CallPopWindowTool;
import com.garlenia.tool.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

// Tab view
public class YaloeActivity extends TabActivity implements OnClickListener,
		RequestTaskInterface, UpdateProcessInterface {
	private static final String TAG = "YaloeActivity";
	public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";
	private TabHost mHost;
	private ImageView mtabSelected;

	public TextView mtvTabRecharge;

	private Intent mGRSCIntent; // personal recharge center
	private Intent mZJTHIntent; // recent calls
	private Intent mTXLIntent; // contacts
	private Intent mMoreIntent;

	public View mContentView; // tab view

	private DisplayMetrics displayMetrics;
	private ProgressBar mProgressBar;
	private AlertDialog mProgressDialog;

	private String apk_file = "";
	private String apk_url = "";

	private PopupWindow mCallWindow;
	private CallPopWindowTool mCallPopWindowTool;

	public LinearLayout mPhone_call_bar;
	private ImageButton mAdd_contact;
	private LinearLayout mCall_bar;
	private ImageButton mHide_call_bar;
	/**
	 * Holds the last value passed to LatestActivity.showOrHideDial, so each dial tab click can
	 * switch to the opposite value. init sets it to 1, so the first dial click after creation goes
	 * to the else branch and passes 0.
	 */
	private int mShowOrHideDialpadFlag = 0;
	/**
	 * Set whenever another tab is chosen. The next dial click then resets the dialpad flag to 1
	 * before toggling, so coming back to the dial tab always passes 0 and shows the
	 * sl_tab_dial_show icon.
	 */
	private boolean misFirstClickDial = false;
	private PopupWindow mSysTipWindow;
	private PreferencesWrapper mPreferencesWrapper;
	private String mAPKUrlPath = "";
	/**
	 * postExecute compares this value to decide how to parse the reply, so it must be set before
	 * the request is executed.
	 */
	private int requestType = 0; // 1:check update ; 2:update; 3:checkurl;
									// 4:askservicemsg

	private View mCallPhoneWidget;

	/**
	 * The tag given here is the key that onClick and initView pass to setCurrentTabByTag, so the
	 * two must match exactly.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, Intent content) {
		return mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * setContentView must run first, because getTabHost and every findViewById below depend on the
	 * inflated layout. instance is assigned before any other step so that other screens can
	 * already reach this activity. The call-state listener registered here is removed in
	 * onDestroy.
	 */
	public void init() {
		setContentView(R.layout.activity_tab_main);
		mPreferencesWrapper = new PreferencesWrapper(this);
		instance = this;
		mContentView = getTabHost().getRootView();

		initView();
		Common.getUserInfo(this);
		Common.getAdvertisementInfo(this);
		Common.androidOsInfo();
		mShowOrHideDialpadFlag = 1;
		checkUpdateAPK();
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new MobliePhoneStateListener();
		telManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		MobclickAgent.updateOnlineConfig(this);

		Intent mIntent = new Intent(getApplicationContext(),
				GetAdertService.class);
		startService(mIntent);
		startService(new Intent(getApplicationContext(), SysMsgNtfService.class));
	}

	/**
	 * Returns null before init has run, while instance() throws in that case.
	 */
	public static YaloeActivity getInstance() {
		return instance;
	}

	/**
	 * Points at the most recently created activity; it is not cleared in onDestroy.
	 */
	private static YaloeActivity instance;

	/**
	 * Initialises the views and tabs
	 */
	private void initView() {
		// The screen size is copied into Common; showTopWindow later uses the height to place the
		// caller overlay.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Common.iWidthPixels = displayMetrics.widthPixels;
		Common.iheightPixels = displayMetrics.heightPixels;
		mGRSCIntent = new Intent(this, MallActivity.class);
		mZJTHIntent = new Intent(this, LatestActivity.class);
		mTXLIntent = new Intent(this, ContactsActivity.class);
		mMoreIntent = new Intent(this, MoreActivity.class);

		mtvTabRecharge = (TextView) findViewById(R.id.tv_recharge);

		findViewById(R.id.tv_dial).setOnClickListener(this);
		findViewById(R.id.tv_contact).setOnClickListener(this);
		findViewById(R.id.tv_recharge).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);

		mtabSelected = (ImageView) findViewById(R.id.iv_tab_selected);
		mPhone_call_bar = (LinearLayout) findViewById(R.id.lay_show_call);
		// The call bar starts hidden, and the hide button below hides it again. Its two buttons
		// forward their work to the LatestActivity instance.
		mPhone_call_bar.setVisibility(View.GONE);
		mHide_call_bar = (ImageButton) findViewById(R.id.ibtn_dial);
		mCall_bar = (LinearLayout) findViewById(R.id.dialcall);
		mAdd_contact = (ImageButton) findViewById(R.id.ibtn_add_contact);
		mAdd_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LatestActivity.getInstance().insertContact();

			}
		});
		mHide_call_bar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhone_call_bar.setVisibility(View.GONE);

			}
		});
		mCall_bar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LatestActivity.getInstance().sumbitCall2();

			}
		});
		// Tabs are added in this order, and each tag must match those used in onClick.
		mHost = getTabHost();
		mHost.addTab(buildTabSpec("mgrsc_tab", R.string.bar_grsc,
				R.drawable.grsc, mGRSCIntent));
		mHost.addTab(buildTabSpec("mzjth_tab", R.string.bar_zjth,
				R.drawable.zjth, mZJTHIntent));
		mHost.addTab(buildTabSpec("mtxl_tab", R.string.bar_txl,
				R.drawable.txl, mTXLIntent));
		mHost.addTab(buildTabSpec("more_tab", R.string.bar_more,
				R.drawable.more, mMoreIntent));

		// set the default tab
		mHost.setCurrentTabByTag("mzjth_tab");
		// show it as selected
		findViewById(R.id.tv_dial).setSelected(true);

	}

	/**
	 * Clears all four indicators so that onClick can then mark only the chosen one as selected.
	 */
	private void setTextViewCheckedToFalse() {
		findViewById(R.id.tv_dial).setSelected(false);
		findViewById(R.id.tv_contact).setSelected(false);
		findViewById(R.id.tv_recharge).setSelected(false);
		findViewById(R.id.tv_more).setSelected(false);
	}

	public static final boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Unlike getInstance, this fails fast with a RuntimeException instead of returning null.
	 */
	public static final YaloeActivity instance() {
		if (instance == null) {
			throw new RuntimeException("YaloeActivity not instantiated yet");
		}
		return instance;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Every click first clears all indicators, then switches the tab host and selects the clicked
	 * view. The dial tab also toggles the dialpad in LatestActivity.
	 */
	@Override
	public void onClick(View v) {
		setTextViewCheckedToFalse();
		switch (v.getId()) {
		case R.id.tv_dial:
			mHost.setCurrentTabByTag("mzjth_tab");
			if (misFirstClickDial) {
				misFirstClickDial = false;
				mShowOrHideDialpadFlag = 1;
			}
			// Worked trace: at flag 0 it calls showOrHideDial(1), stores 1 and shows the
			// sl_tab_dial_gone icon. The next click sees 1, calls showOrHideDial(0), stores 0 and
			// shows sl_tab_dial_show. Bounds must be set by hand because setCompoundDrawables
			// draws nothing without them.
			if (mShowOrHideDialpadFlag == 0) {
				LatestActivity.getInstance().showOrHideDial(1);
				mShowOrHideDialpadFlag = 1;
				Drawable top = getResources().getDrawable(
						R.drawable.sl_tab_dial_gone);
				top.setBounds(0, 0, top.getMinimumWidth(),
						top.getMinimumHeight());
				((TextView) findViewById(R.id.tv_dial)).setCompoundDrawables(
						null, top, null, null);
				findViewById(R.id.tv_dial).setSelected(true);
			} else {
				LatestActivity.getInstance().showOrHideDial(0);
				mShowOrHideDialpadFlag = 0;
				Drawable top = getResources().getDrawable(
						R.drawable.sl_tab_dial_show);
				top.setBounds(0, 0, top.getMinimumWidth(),
						top.getMinimumHeight());
				((TextView) findViewById(R.id.tv_dial)).setCompoundDrawables(
						null, top, null, null);
				findViewById(R.id.tv_dial).setSelected(true);
			}
			break;
		case R.id.tv_contact:
			// Leaving the dial tab arms misFirstClickDial, so the dialpad state is reset on
			// return.
			mHost.setCurrentTabByTag("mtxl_tab");
			findViewById(R.id.tv_contact).setSelected(true);
			misFirstClickDial = true;
			break;
		case R.id.tv_recharge:
			mHost.setCurrentTabByTag("mgrsc_tab");
			findViewById(R.id.tv_recharge).setSelected(true);
			misFirstClickDial = true;
			break;
		case R.id.tv_more:
			mHost.setCurrentTabByTag("more_tab");
			findViewById(R.id.tv_more).setSelected(true);
			misFirstClickDial = true;
			break;
		default:
			break;
		}
	}

	public interface KeyInterface {
		public void popup();
	}

	/* ---------------- check whether the service address changed ---- */
	private void checkUrlChange() {
		requestType = 3;
		String url = "http://api.example:8868/phoneapi/extapi.php";
		String param = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>"
				+ "<productid>"
				+ Common.iAgentId
				+ "</productid>"
				+ "<agentid>"
				+ Common.iAgentId + "</agentid>" + "</request>";
		RequestTask request = new RequestTask(this, url, param, "POST", this);
		request.execute();
	}

	/* ---------------- fetch system messages ---- */
	private void getNewMsg() {
		// Builds the query from Common.iServiceUrlNormal, the phone number and the agent id, and
		// sends an empty body. Its reply is handled as type 4.
		requestType = 4;
		String url = Common.iServiceUrlNormal + "/api/news.php?regnum="
				+ Common.iMyPhoneNumber + "&productid=" + Common.iAgentId;
		RequestTask request = new RequestTask(this, url, "", "POST", this);
		request.execute(url);
	}

	/* ---------------- check for a new version ---- */
	private void checkUpdateAPK() {
		// Sends the current version code and agent id as an XML body. Its reply is handled as type
		// 1 in postExecute.
		requestType = 1;
		String url = Common.updatePath();
		String param = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>"
				+ "<version>" + Common.iVersionCode + "</version>"
				+ "<platform>Android</platform><productid>" + Common.iAgentId
				+ "</productid>" + "</request>";
		System.out.println(url + param + "\u7248\u672c\u66f4\u65b0---------------");
		RequestTask request = new RequestTask(this, url, param, "POST", this);
		request.execute();
	}

	/* ---------------- ask whether to update ---- */
	private void showUpdateVersionDialog() {
		// Choosing yes creates the progress dialog before the download starts. This order matters
		// because processUpate writes into mProgressBar and the type 2 reply dismisses
		// mProgressDialog, and both are only set by showUpdateDialog.
		new AlertDialog.Builder(this).setTitle(R.string.soft_update_tip)
				.setMessage(R.string.soft_update_msg)
				.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showUpdateDialog();
						downloadAPK();
					}
				}).setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/* ---------------- download the apk ---- */
	private void downloadAPK() {
		// requestType becomes 2 even when no download URL was received; in that case nothing is
		// started.
		requestType = 2;
		if (mAPKUrlPath.length() > 0) {
			DownLoadAPK download = new DownLoadAPK(this, mAPKUrlPath, this, this);
			download.execute();
		}
	}

	/* ---------------- show the download progress ---- */
	private void showUpdateDialog() {
		// A new progress bar and dialog are built on each call, replacing the fields that
		// processUpate and postExecute use.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.update_probar, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.updateing).setView(v);
		mProgressDialog = builder.create();
		mProgressDialog.show();
	}

	@Override
	public void postExecute(String response) {
		// Null or empty replies are ignored entirely, so no follow-up request is made from them.
		if ((response != null && response.length() != 0)) {
			/* ---------------- version check result ---- */
			if (requestType == 1) {
				// A code of "0" means an update is offered; the download URL is kept for
				// downloadAPK before the user is asked.
				String code = AnalysisXML.parseResponseXML(response, "code");
				if (code != null && code.equals("0")) {
					mAPKUrlPath = AnalysisXML.parseResponseXML(response, "url");
					showUpdateVersionDialog();
				}
			}

			/* ---------------- download finished, install ---- */
			if (requestType == 2) {
				// For type 2 the reply is the local path of the downloaded file. If it equals the
				// external storage path plus Common.iAPKName, the installer is opened directly.
				// Otherwise the file is first set to mode 644, readable by every user, so the
				// package installer can open it.
				mProgressDialog.dismiss();
				String savePath = Environment.getExternalStorageDirectory()
						+ "/" + Common.iAPKName;
				if (response.equals(savePath)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(response)),
							"application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					String command[] = { "chmod", "644", response };
					ProcessBuilder builder = new ProcessBuilder(command);
					try {
						builder.start();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(response)),
								"application/vnd.android.package-archive");
						startActivity(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			/* ---------------- service address check result ---- */
			if (requestType == 3) {
				// A zero rcode together with a non-empty wholeurl replaces
				// Common.iServiceUrlNormal. getNewMsg then builds its URL from that field, so the
				// message request goes to the new address.
				String Ret = AnalysisXML.parseResponseXML(response, "rcode");
				if (Ret.equals("0")) {
					String AppServrAdr = AnalysisXML.parseResponseXML(response,
							"wholeurl");
					if (AppServrAdr != null && AppServrAdr.length() > 0) {
						Common.iServiceUrlNormal = AppServrAdr;
					}
				}
				getNewMsg();
			}

			/* ---------------- system message result ---- */
			if (requestType == 4) {
				// Whatever the result, this branch ends by calling checkUpdateAPK, so the message
				// check is followed by the version check.
				String Ret = AnalysisXML.parseResponseXML(response, "Ret");
				if (Ret.equals("0")
						&& AnalysisXML.parseResponseXML(response, "Msg") != null) {

					String mCurrentTime = mPreferencesWrapper
							.getPreferenceStringValue(PreferencesWrapper.SYSMSGTIPTIME);
					if (AnalysisXML.parseResponseXML(response, "Msg").length() > 0) {
						// show the message at most once every 12 hours
						if (mCurrentTime == null || mCurrentTime.length() == 0
								|| System.currentTimeMillis()
										- Long.valueOf(mCurrentTime) >= 12 * 1000 * 60 * 60) {
							String Msg = AnalysisXML.parseResponseXML(response,
									"Msg");
							initWindow(Msg);
							mSysTipWindow.showAtLocation(mContentView,
									Gravity.TOP, 0, 0);
							mPreferencesWrapper.setPreferenceStringValue(
									PreferencesWrapper.SYSMSGTIPTIME,
									String.valueOf(System.currentTimeMillis()));
						}
					}
					checkUpdateAPK();
				} else {
					checkUpdateAPK();
				}

			}
		}
	}

	// download progress
	@Override
	public void processUpate(int pValue) {
		// Receives progress from DownLoadAPK and passes the value straight to the bar built in
		// showUpdateDialog.
		mProgressBar.setProgress(pValue);
	}

	/* ---------------- system message popup ---- */
	private void initWindow(String pMsg) {
		// Builds a fresh full-screen popup for each message. Both the cancel image and the back
		// key dismiss it. onKey returns false, so the back key event is not consumed here.
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_notice_pop, null);
		mSysTipWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mSysTipWindow.setAnimationStyle(R.style.popup_style);
		((TextView) view.findViewById(R.id.tv_msg)).setText(pMsg);
		ImageView cannel = (ImageView) view.findViewById(R.id.tv_cancel);
		cannel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSysTipWindow.dismiss();
			}
		});
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mSysTipWindow.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * IDLE removes the caller overlay and clears Common.iIsCalling. RINGING acts only while
	 * Common.iShowAutoAnswer is set, and clears it at once, so one armed ring produces one
	 * overlay. OFFHOOK clears the flag without showing anything.
	 */
	private final class MobliePhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				clearTopWindow();
				Common.iIsCalling = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (Common.iShowAutoAnswer) {
					Common.iShowAutoAnswer = false;
					Common.iIsCalling = true;
					// When Common.iAutoanswerSate is 1, the auto-answer service is started. The
					// media playback service is stopped in either case before the overlay appears.
					if (Common.iAutoanswerSate == 1) {

						Intent mIntent = new Intent(YaloeActivity.this,
								AutoAnswerIntentService.class);
						startService(mIntent);
					}
					Intent m = new Intent(YaloeActivity.this,
							MediaPlayService.class);
					stopService(m);
					showTopWindow();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Common.iShowAutoAnswer = false;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The widget is kept between calls and inflated only when absent. The isShown check stops the
	 * same view from being added to the window manager twice.
	 */
	public void showTopWindow() {
		if (mCallPhoneWidget == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			mCallPhoneWidget = layoutInflater.inflate(
					R.layout.widget_callphone, null);
		}
		mCallPhoneWidget.findViewById(R.id.ic_cha).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						clearTopWindow();
					}
				});
		if (!mCallPhoneWidget.isShown()) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams mLayoutParams = new LayoutParams();
			// TYPE_PRIORITY_PHONE lets the overlay sit above the ringing screen.
			// FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows below.
			mLayoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
			mLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mLayoutParams.width = LayoutParams.WRAP_CONTENT;
			mLayoutParams.height = LayoutParams.WRAP_CONTENT;
			mLayoutParams.x = 0;
			// Shifts the overlay up by half the screen height from the centre; for example, a
			// height of 1920 gives y = -960.
			mLayoutParams.y = -(Common.iheightPixels / 2);

			// Shows the caller's name when Common holds a non-empty one, otherwise the raw number.
			if (Common.iCallName != null && Common.iCallName.length() > 0) {
				((TextView) mCallPhoneWidget.findViewById(R.id.tv_callphone))
						.setText(Common.iCallName);
			} else {
				((TextView) mCallPhoneWidget.findViewById(R.id.tv_callphone))
						.setText(Common.iCallNumber);
			}
			windowManager.addView(mCallPhoneWidget, mLayoutParams);
		}
	}

	/**
	 * Nulling the widget after removal means the next showTopWindow inflates a new view.
	 */
	public void clearTopWindow() {
		if (mCallPhoneWidget != null && mCallPhoneWidget.isShown()) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mCallPhoneWidget);
			mCallPhoneWidget = null;
		}
	}

	private TelephonyManager telManager;
	private MobliePhoneStateListener mPhoneStateListener;

	@Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
		if (mSysTipWindow != null) {
			mSysTipWindow.dismiss();
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		if (mSysTipWindow != null) {
			mSysTipWindow.dismiss();
		}
	}

	/**
	 * Stops call-state updates by re-registering the same listener with LISTEN_NONE. It also
	 * clears the auto-answer flag, so a later ring does not show the overlay.
	 */
	protected void onDestroy() {
		super.onDestroy();
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (mSysTipWindow != null) {
			mSysTipWindow.dismiss();
		}
		Common.iShowAutoAnswer = false;
	}

}
