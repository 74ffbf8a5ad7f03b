/*
 * Shows a dial pad above a list of recent calls, and starts a call screen for a tapped entry or a
 * typed number. Typing filters phone contacts whose number contains the digits; clearing the field
 * brings back the call log. A worker thread reads the call log, with one row per distinct number,
 * and the contacts. The Handler then does all view work on the UI thread, keyed by message codes.
 * State is shared through static Common fields: iCallNumber and iCallName are set before a call,
 * and roll and call_image_url feed the banner and ad pager. RequestTask replies come back to
 * postExecute, which tells them apart only by request_type.
 */
package com.garlenia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.autoanswer.AutoAnswerIntentService;
import com.garlenia.db.DatabaseHelper;
import com.garlenia.db.SearchPhoneNumberInfoHelper;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.service.MediaPlayService;
import com.garlenia.setting.AnalysisXML;
import com.garlenia.tool.PreferencesWrapper;
import com.garlenia.tool.SlideImageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for every dial-pad button and the callback for every
 * RequestTask it starts, so the last request_type written decides how each reply is parsed.
 */
public class LatestActivity extends ListActivity implements YaloeActivity.KeyInterface,View.OnClickListener,RequestTaskInterface{
	/** 拨号键盘提示音长度 ms */
	private static final int DTMF_DURATION_MS = 120;
	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created activity
	 * and is null before the first onCreate.
	 */
	public static LatestActivity INSTANCE = null;
	private static final String TAG = "LatestActivity";
	/**
	 * Column order matters: getPhoneContacts reads index 1 as the name and index 2 as the number.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
        Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Photo.PHOTO_ID,Phone.CONTACT_ID }; //联系人的显式名称,联系人ID
	/**
	 * Handler code for a DTMF tone, chosen so it does not clash with codes 1, 2, 4 and 5 used in
	 * onCreate.
	 */
	private static final int PLAY_TONE = 6;

	/**
	 * Static, so the setting read by initTone is shared by every instance; playTone returns early
	 * when it is false.
	 */
	private static boolean mDTMFToneEnabled;
	/**
	 * Keyed by the same character that onClick appends to the number field, so each key press
	 * looks up its own tone.
	 */
	private static final HashMap<String, Integer> mToneMap = new HashMap<String, Integer>();
	/**
	 * Context-menu item ids handled in onContextItemSelected.
	 */
	public static final int MENU_ITEM_DELETE_CALL = Menu.FIRST;
	public static final int MENU_ITEM_DELETE_ALL = Menu.FIRST + 1;
	TextView			mCenterTextView;
	private TelephonyManager telManager;
	private MyPhoneStateListener mPhoneStateListener;
	private TextView 			mtvDisplayBalance,mtvNsg;//显示余额
	private ImageView title_image_left;
	/** 标题按钮 自主通话、拨号键盘 */
	ImageView btn1 = null, btnStar = null, btn0 = null,
			btnPound = null, btn2 = null, btn3 = null, btn4 = null, btn5 = null,
			btn6 = null, btn7 = null, btn8 = null, btn9 = null, btnAdd = null,
			btnCall = null, btnDel = null, btnHide = null;
	TextView			mtvDelete;
	private View latesView;
	CallLogAdapter mCallLogAdapter = null;
	/**
	 * One entry per distinct number from the call log, rebuilt on the worker thread by
	 * setListItemAdapter; repeats raise times on the kept entry.
	 */
	ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();
	/**
	 * Phone contacts with dashes and spaces stripped, used for search filtering and for name
	 * lookup in sumbitCall2.
	 */
	ArrayList<CallLogData> mContactList = new ArrayList<CallLogData>();

	EditText 	numberTextView = null;
	LinearLayout btn_ly;
	/**
	 * Reused on every keystroke: cleared and refilled by the text watcher before a new adapter
	 * wraps it.
	 */
	ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();
	// 本地参数
	private PreferencesWrapper mPreferencesWrapper;
	/**
	 * 1 marks a balance query (submitQuery) and 3 an advertisement request (getAdvertisement);
	 * postExecute branches on it.
	 */
	private int request_type;

	private AudioManager mAudioManager;
	private ToneGenerator mToneGenerator;
	/**
	 * Guards mToneGenerator across initTone, playTone and onDestroy so a release cannot overlap a
	 * startTone.
	 */
	private Object mToneGeneratorLock = new Object();
	private  Handler mHandler;
	private MyBroadcastReceiver myBroadcastReceiver;      
	// 广告轮动

	private ImageView[] mImageCircleViews;                    // 圆点指示集合
	/**
	 * Ad images filled by getAD, which appends to the list on every call; its size also decides
	 * whether the ad area comes back when the number field is cleared.
	 */
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private ViewGroup mImageCircleView; 
	/**
	 * Pager pages built in initAdetViews; null until then, which is why handler case 5 checks it.
	 */
	private ArrayList<View> mImagePageViews;
	private SlideImageLayout mSlideImageLayout;
	private ViewPager mViewPager;
	private LinearLayout mlayDialpad;
	private RelativeLayout mlayDialerAD;
	// 提示音定义
	static {
		// Map the buttons to the DTMF tone resource id.
		mToneMap.put("1", ToneGenerator.TONE_DTMF_1);
		mToneMap.put("2", ToneGenerator.TONE_DTMF_2);
		mToneMap.put("3", ToneGenerator.TONE_DTMF_3);
		mToneMap.put("4", ToneGenerator.TONE_DTMF_4);
		mToneMap.put("5", ToneGenerator.TONE_DTMF_5);
		mToneMap.put("6", ToneGenerator.TONE_DTMF_6);
		mToneMap.put("7", ToneGenerator.TONE_DTMF_7);
		mToneMap.put("8", ToneGenerator.TONE_DTMF_8);
		mToneMap.put("9", ToneGenerator.TONE_DTMF_9);
		mToneMap.put("0", ToneGenerator.TONE_DTMF_0);
		// The star key maps to TONE_DTMF_S and the pound key to TONE_DTMF_P.
		mToneMap.put("*", ToneGenerator.TONE_DTMF_S);
		mToneMap.put("#", ToneGenerator.TONE_DTMF_P);
	}

	/**
	 * 启动时界面填充
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because every findViewById there reads from it.
		super.onCreate(savedInstanceState);

		latesView = View.inflate(
				getApplicationContext(),
				R.layout.latest, null);
		setContentView(latesView);
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        // Registers the call-state listener that reports call start and end; onDestroy unregisters
        // it with LISTEN_NONE.
        telManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		Common.getUserInfo(this);
		// Published before initView so code elsewhere can reach this activity through getInstance.
		INSTANCE = this;
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mPreferencesWrapper = new PreferencesWrapper(this);

		initView();
		initTone();
		// The advertisement request is sent only when Common.isConnectingToInternet returns 3.
		if(Common.isConnectingToInternet(getApplicationContext()) == 3){
			getAdvertisement();
		}
		//通过消息机制对页面进行轮动设置		
		mHandler = new Handler()
		{
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) 
				{
				case 4:
					initAdetViews();
					break;
				case 5:
					// Advances one page and wraps from the last back to 0; with 3 pages, current
					// item 2 goes to 0. Posting runAD again keeps the rotation going every 10000
					// ms.
					if (null !=mViewPager&& null !=mImagePageViews) // 添加背景切换
					{
						if(mViewPager.getCurrentItem()==mImagePageViews.size() -1){
							mViewPager.setCurrentItem(0);
						}else {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
						}
						mHandler.postDelayed(runAD, 10000);
					}
					break;
				case PLAY_TONE:
					// obj carries the ToneGenerator constant that onClick looked up in mToneMap.
					Integer tone_id = (Integer) msg.obj;
					if (tone_id != null) {
						playTone(tone_id);
					}
					break;
				case 1:
					try {
					// Attaches the adapter built on the worker thread; any exception here is
					// swallowed.
					setListAdapter(mCallLogAdapter);
					}catch(Exception e){
						
					}
					break;
				case 2:
					// Sent by postExecute after an advertisement reply has stored a new
					// Common.roll.
					mtvNsg.setText(Common.roll);
					latesView.invalidate();
					break;
				default:
					break;
				}
			}
		};
		// Call log and contacts are read off the main thread once mHandler exists;
		// setListItemAdapter posts message 1 so the adapter is attached on the UI thread.
		new Thread(runCallLog).start();
		// When the stored APP_NAME preference differs from the app_name string, the hosting
		// YaloeActivity instance is finished; onResume repeats this check.
		if(!mPreferencesWrapper.getPreferenceStringValue(PreferencesWrapper.APP_NAME).equals(getString(R.string.app_name))){
			YaloeActivity.getInstance().finish();
		}

	}
	
	/**
	 * Loads the whole call log with no selection and the default newest-first order. Contacts are
	 * read only while mContactList is empty, so a failed or empty first read is retried on the
	 * next run.
	 */
	public Runnable runCallLog = new Runnable() {

		@Override
		public void run() {
			setListItemAdapter("", null);
			if(mContactList.size() == 0){
				getPhoneContacts();
			}
		}
	};

	/**
	 * 获得广告信息
	 */
	public void getAD(){
		// Fetches one bitmap per Common.call_image_url entry under the key imageurl1; it is called
		// from the broadcast receiver's onReceive.
		for (int i=0;i<Common.call_image_url.size();i++){
			mBitmaps.add(Common.getBitmap(Common.call_image_url.get(i).get("imageurl1"),this));
		}
		// The ad area is shown and the pager built only if at least one bitmap was loaded;
		// rotation then starts after 10000 ms.
		if(mBitmaps.size()>0){
			mlayDialerAD.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(4);
			mHandler.postDelayed(runAD, 10000);
		}
	}
	
	
	/**
	 * Returns the instance stored in onCreate, or null before any has been created.
	 */
	public static LatestActivity getInstance() {
		return INSTANCE;
	}

	/**
	 * 显示或隐藏拨号键盘，type 为 0 时显示
	 */
	public void showOrHideDial(int type){
		// Does nothing until initView has found the dial pad; any type other than 0 hides it.
		if(mlayDialpad!=null){
			if(type==0){
				mlayDialpad.setVisibility(View.VISIBLE);
			}else{
				mlayDialpad.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 接通拨通界面广告信息
	 */
	private void initAdetViews(){

		// 头部拨通界面广告
		
		mViewPager = (ViewPager) findViewById(R.id.iv_dial_ad);
		// Page selection drives the dot indicator and the click target of the slide layout.
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mImagePageViews = new ArrayList<View>();
		mSlideImageLayout = new SlideImageLayout(this);// 背景轮动变换
		mViewPager.setCurrentItem(mBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mBitmaps.size());
		mImageCircleViews = new ImageView[mBitmaps.size()];
		// 添加圆点
		mImageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		// Clears dots from an earlier build before one dot per page is added.
		mImageCircleView.removeAllViews();

		// Pages come from mBitmaps by the same index, so mBitmaps must hold at least as many
		// entries as Common.call_image_url.
		for (int i = 0; i < Common.call_image_url.size(); i++) {
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mBitmaps
					.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);

			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
			mViewPager.setAdapter(new SlideImageAdapter());
		}	


	}

	// 本地广播
	public class MyBroadcastReceiver extends BroadcastReceiver 
	{
		/**
		 * Only the action registered in initView triggers getAD.
		 */
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("cn.abel.action.broadcast"))
			{
				getAD();
			}
		}
	}

	/**
	 * 初始化操作
	 */

	public void initView(){
		// Long-press on a list row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		mCenterTextView=(TextView) findViewById(R.id.tv_title);
		title_image_left = (ImageView) findViewById(R.id.iv_title_left);
		title_image_left.setImageResource(R.drawable.lulogo);
		title_image_left.setVisibility(View.GONE);
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		mCenterTextView.setText(R.string.bar_zjth);
		mCenterTextView.setVisibility(View.VISIBLE);

		// Registered here and unregistered in onDestroy.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		registerReceiver(myBroadcastReceiver, intentFilter);

		mlayDialerAD=(RelativeLayout) findViewById(R.id.lay_dialer_ad);



		btn1 = (ImageView) findViewById(R.id.iv_dial_1);
		btn1.setOnClickListener(this);
		btn2 = (ImageView) findViewById(R.id.iv_dial_2);
		btn2.setOnClickListener(this);
		btn3 = (ImageView) findViewById(R.id.iv_dial_3);
		btn3.setOnClickListener(this);
		btn4 = (ImageView) findViewById(R.id.iv_dial_4);
		btn4.setOnClickListener(this);
		btn5 = (ImageView) findViewById(R.id.iv_dial_5);
		btn5.setOnClickListener(this);
		btn6 = (ImageView) findViewById(R.id.iv_dial_6);
		btn6.setOnClickListener(this);
		btn7 = (ImageView) findViewById(R.id.iv_dial_7);
		btn7.setOnClickListener(this);
		btn8 = (ImageView) findViewById(R.id.iv_dial_8);
		btn8.setOnClickListener(this);
		btn9 = (ImageView) findViewById(R.id.iv_dial_9);
		btn9.setOnClickListener(this);
		btnStar = (ImageView) findViewById(R.id.iv_dial_xin);
		btnStar.setOnClickListener(this);
		btn0 = (ImageView) findViewById(R.id.iv_dial_0);
		btn0.setOnClickListener(this);
		btnPound = (ImageView) findViewById(R.id.iv_dial_jin);
		btnPound.setOnClickListener(this);

		btnCall = (ImageView) findViewById(R.id.iv_dial_call);
		btnCall.setOnClickListener(this);
		btnAdd = (ImageView) findViewById(R.id.iv_dial_add);
		btnAdd.setOnClickListener(this);
		btnDel = (ImageView) findViewById(R.id.iv_dial_del);
		btnDel.setOnClickListener(this);

		mtvDisplayBalance=(TextView) findViewById(R.id.tv_balance);
		mtvDelete = (TextView) findViewById(R.id.tv_del);
		mtvDelete.setOnClickListener(this);
		mlayDialpad=(LinearLayout) findViewById(R.id.dialpad);
		mtvNsg= (TextView) findViewById(R.id.tv_roll);	
		mtvNsg.setText(Common.roll);			
		// The banner shows Common.roll whether or not the TYPE_AD_MSG table has rows.
		DatabaseHelper   dbHelper = new DatabaseHelper(this,DatabaseHelper.DATA_MSG_DB,null);
		Cursor mCursor 	 = dbHelper.getCursor(DatabaseHelper.TYPE_AD_MSG);
		if(mCursor != null){
			mCursor.moveToFirst();
			if(mCursor.getCount()>0){
				mtvNsg.setText(Common.roll);
			}	
		}
		mCursor.close();
		dbHelper.close();
		mtvNsg.setSelected(true);
		mtvNsg.setTextColor(Color.RED);
		mtvNsg.setTextSize(24);
		mtvNsg.setVisibility(View.VISIBLE);
		mtvNsg.setOnClickListener(this);

		mtvDelete.setVisibility(View.GONE);
		numberTextView = (EditText) findViewById(R.id.et_call_num); // 显示号码
		numberTextView.setVisibility(View.GONE);
		// TYPE_NULL keeps the soft keyboard from opening, so digits reach the field only through
		// the dial pad or hardware keys.
		numberTextView.setInputType(InputType.TYPE_NULL);
		// Non-empty text hides the banner and ad, shows the number field and call bar, and lists
		// contacts whose number contains the typed text; typing 138 keeps every contact whose
		// number has 138 anywhere in it.
		numberTextView.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()!=0){
					mtvNsg.setSelected(false);
					mtvNsg.setVisibility(View.GONE);
					numberTextView.setVisibility(View.VISIBLE);
					mtvDelete.setVisibility(View.VISIBLE);
					mlayDialerAD.setVisibility(View.INVISIBLE);
					YaloeActivity.getInstance().mPhone_call_bar.setVisibility(View.VISIBLE);
					searchList.clear();
					for(int i = 0 ;i < mContactList.size() ;i++){
						CallLogData contact =mContactList.get(i);
						if(contact.number == null){

						}else{
							if(contact.number.contains(s)){
								searchList.add(contact);
							}
						}
						// The filtered adapter is set once the last contact has been checked; with
						// no contacts loaded the loop never runs and the list keeps its current
						// adapter.
						if(i >= mContactList.size() -1){
							setListAdapter(new CallLogAdapter(searchList,LatestActivity.this));
							return;
						}
					}
				}else{
					
					// Empty text restores the banner and the full call-log adapter; the ad area
					// returns only if bitmaps were loaded.
					mtvNsg.setSelected(true);
					mtvNsg.setVisibility(View.VISIBLE);
					numberTextView.setVisibility(View.GONE);
					mtvDelete.setVisibility(View.GONE);
					if(mBitmaps.size()>0){
						mlayDialerAD.setVisibility(View.VISIBLE);
					}
					YaloeActivity.getInstance().mPhone_call_bar.setVisibility(View.GONE);
					setListAdapter(mCallLogAdapter);


				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}
			@Override
			public void afterTextChanged(Editable s) {

			}	
		});	
		// 长按退格键清除所有内容
		this.btnDel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 清空
				numberTextView.setText("");
				return false;
			}
		});
	}



	/**
	 * 键盘获取输入数字
	 * @param content
	 */
	private void input(String content) {
		// Existing text is trimmed before the new character is appended.
		String originText = numberTextView.getText().toString().trim();
		numberTextView.setText(originText + content);
	}

	/**
	 * 删除
	 */
	
	private void delete() {
		// Removes the last character; does nothing on empty text.
		String temp = numberTextView.getText().toString();
		if (temp.length() > 0) {
			numberTextView.setText(temp.substring(0, temp.length() - 1));
		}
	}

	/**
	 * 获得本地电话本 
	 */
	private void getPhoneContacts(){

		// Runs on the worker thread from runCallLog and starts from an empty list each time.
		mContactList.clear();

		//得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得手机联系人
        Cursor phoneCursor = cr.query(Phone.CONTENT_URI,PHONES_PROJECTION,null,null,null);//获得通讯录信息
        startManagingCursor(phoneCursor);
        // Returns on a null cursor or zero rows, leaving mContactList empty.
        if(phoneCursor != null && phoneCursor.getCount() != 0)
		{
		}
		else
		{
			return;
		}
        while(phoneCursor.moveToNext()){
			CallLogData phone = new CallLogData();
			String number = phoneCursor.getString(2);
			if(number != null){
				// Normalises so matching ignores separators: 138-1234 5678 becomes 13812345678.
				number = number.replaceAll("-", "");
				number = number.replace(" ", "");
			}

			phone.number = number;

			String name = phoneCursor.getString(1);
			phone.name = name;
			// Contact rows carry an empty date and a null type.
			phone.date = "";
			phone.type = null;
			mContactList.add(phone);
        }
	}

	/**
	 * 初始化铃声
	 */
	private void initTone(){
		try {
			// Reads the system dial-tone setting with a default of 1; the generator is created at
			// most once, at volume 30 on the DTMF stream, and the volume keys then control that
			// stream.
			int dtmfToneWhenDialing = Settings.System.getInt(getContentResolver(), Settings
					.System.DTMF_TONE_WHEN_DIALING, 1);
			mDTMFToneEnabled = dtmfToneWhenDialing == 1;
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 30);
					setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			// Any failure turns tones off instead of aborting onCreate.
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
	}

	/**
	 * 上下文Menu菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Both items go to onContextItemSelected, which resolves the row from the adapter in use.
		menu.add(0, MENU_ITEM_DELETE_CALL, 0, getString(R.string.callLog_delete_entry));
		menu.add(0, MENU_ITEM_DELETE_ALL, 0, getString(R.string.callLog_delete_all));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// A menuInfo of another type throws ClassCastException, which returns false.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The item comes from the adapter in use, which may be the search list, so removal
			// below takes that item out of mCallLogList.
			CallLogData selected = (CallLogData) getListAdapter().getItem(info.position);
			if (selected != null) {				
				switch (item.getItemId()) {
				case MENU_ITEM_DELETE_CALL:
					String number = selected.number;
					if (number != null && number.length() > 0) {
						if (!PhoneUtilsFunction.deleteCallLogByNumber(this, number))
							Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_fail), Toast.LENGTH_LONG).show();
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_success), Toast.LENGTH_LONG).show();
							// Removes by object from the full list and then refreshes the
							// full-list adapter.
							mCallLogList.remove(selected);
							mCallLogAdapter.notifyDataSetChanged();
						}
					}
					break;
				case MENU_ITEM_DELETE_ALL:
					// 删除全部记录时进行一次提示
					new AlertDialog.Builder(this)
					.setTitle(R.string.callLog_delDialog_title)
					.setMessage(R.string.callLog_delDialog_message)
					.setPositiveButton(R.string.callLog_delDialog_yes, new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearCallLog();
						}
					})
					.setNegativeButton(R.string.callLog_delDialog_no, null)
					.show();
					// Returns at once; the log is cleared only if the user confirms, in the dialog
					// callback.
					return true;								
				}
			}
		} catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
		return false;
	}

	/**
	 * 当前号码的点击事件
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Common.iCallName and iCallNumber keep the raw entry, while a normalised copy goes into
		// the intent; without a name, the number also serves as the display name.
		super.onListItemClick(l, v, position, id);
		CallLogData data = (CallLogData)l.getAdapter().getItem(position);
		String phonenumber = data.number;
		String customer = data.name;
		Common.iCallName = data.name; 
		Common.iCallNumber = phonenumber;
		Common.iMyPhoneNumber.length();
		phonenumber = Common.analysePhoneNumber(phonenumber);
		phonenumber = phonenumber.replace("-", "");
		phonenumber = phonenumber.replace(" ", "");
		if(Common.iCallName == null || Common.iCallName.length() == 0){
			customer = phonenumber;
		}

		Intent intent = new Intent(LatestActivity.this, CallWaitActivity3.class);
		intent.putExtra("phone", phonenumber);
		intent.putExtra("name", customer);
		intent.putExtra("area", "");
		startActivity(intent);
	}

	/**
	 * 呼叫记录
	 */

	public void setListItemAdapter(String condition,String sort) {
		// A null sort gives newest first; condition is passed as the selection, and runCallLog
		// passes an empty string.
		if (sort == null) {
			sort = android.provider.CallLog.Calls.DATE + " DESC";
		}
		mCallLogList.clear();
		Cursor phonesCursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID,
				android.provider.CallLog.Calls.DATE, 
				android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.CACHED_NAME,
				android.provider.CallLog.Calls.TYPE },
				condition, null, sort);
		if (phonesCursor != null) {
			// Opened for the area lookups in the loop and closed after it.
			SearchPhoneNumberInfoHelper.openDataBase();
			startManagingCursor(phonesCursor);
			// 逐行遍历历史记录，并提取对应的号码和时间
			for (int i = 0; i < phonesCursor.getCount(); i++) {
				phonesCursor.moveToPosition(i);
				CallLogData data = new CallLogData();
				String number = phonesCursor.getString(phonesCursor.getColumnIndex(CallLog.Calls.NUMBER));

				// 解决两个瑕疵:1, 同一个号码多次出现; 2, 匿名电话也显示在呼叫记录里
				if (number != null && number.length() > 0) {
					
					// 去掉非法字符
					number = number.replace("-", "");
					number = number.replace(" ", "");
					
					// 排除服务号码及匿名号码
					if (number.length() < 7 || number.startsWith("400") || number.equals(getString(R.string.number_private)))
						continue;
					
							data.number = number;
							data.name = phonesCursor.getString(phonesCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
							data.date = phonesCursor.getString(phonesCursor.getColumnIndex(CallLog.Calls.DATE));
									data.type =  phonesCursor.getString(phonesCursor.getColumnIndex(CallLog.Calls.TYPE));
									
									// In_Phone is set to 0 only when the call log has no cached
									// name.
									if(data.name == null || data.name.equals("")){
									data.In_Phone = 0;
									}
									String customerInfo = Common.analysePhoneNumber(number);
									// The area is looked up only when the analysed number has
									// exactly 11 characters.
									if(customerInfo.length() == 11){
										data.area = SearchPhoneNumberInfoHelper.getMoblieAndCityByPhoneNumber(customerInfo);
									}


									boolean isChild = true;
									// A linear scan for an earlier entry with the same number;
									// because rows come newest first, the kept entry holds the
									// latest call's date and type, and each later row only raises
									// its times count.
									for(int j = 0; j < mCallLogList.size() ;j++){

											if(mCallLogList.get(j).number.equals(number)){
												mCallLogList.get(j).times ++;
												isChild = false;
												break;
											}
										
									}
									if(isChild){
										mCallLogList.add(data);
									}
				}
			}			
			SearchPhoneNumberInfoHelper.closeDataBase();
			// A new adapter replaces the old one on each load.
			mCallLogAdapter = new CallLogAdapter(mCallLogList,this);
			mHandler.sendEmptyMessage(1);	
		}
	}

	/**
	 * 清空记录
	 */
    private void clearCallLog() {
		// The list and adapter are cleared only when the provider call reports success.
		if (PhoneUtilsFunction.clearCallLog(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_success), Toast.LENGTH_LONG).show();
			mCallLogList.clear();
			mCallLogAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_fail), Toast.LENGTH_LONG).show();
		}
    }

    /**
     * 提交自主通话
     */
   public void submitCall(){
	  // A call needs a bound own number; otherwise only a hint is shown.
	  if(Common.iMyPhoneNumber.length() == 0){
		  Toast.makeText(this, R.string.app_tip_bangding, Toast.LENGTH_LONG).show();
		}else{
			// Uses the number and name left in Common by sumbitCall2, normalised like the
			// list-click path.
			String phonenumber = Common.analysePhoneNumber(Common.iCallNumber);
			phonenumber = phonenumber.replace("-", "");
			phonenumber = phonenumber.replace(" ", "");
			String customer = Common.iCallName;
			if(customer == null || customer.length() == 0){
				customer = phonenumber;
			}
			Intent intent = new Intent(LatestActivity.this, CallWaitActivity3.class);
			intent.putExtra("phone", phonenumber);
			intent.putExtra("name", customer);
			intent.putExtra("area", "");
			startActivity(intent);
		}
    }

	/**
	 * 查询账户余额
	 */

	private void submitQuery(){
		// The number goes in the query string and the body is empty; the reply is handled by the
		// request_type 1 branch.
		request_type = 1;
		String url = Common.iServiceUrlNormal+"/queryaccount.php"+"?regnum="+Common.iMyPhoneNumber;
		new RequestTask(this,url,"","POST",this).execute(url);
	}
	
	/**
	 * 键盘点击清除对应
	 */

    private void keyPressed(int keyCode) {
		// Forwards the key to the number field as a down event.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		numberTextView.onKeyDown(keyCode, event);
		// The delete key removes the last character of Common.iCallNumber, separate from the
		// text field content.
		int count = Common.iCallNumber.length();
		// Only the delete key changes Common.iCallNumber, shortening it by one character when it
		// is not empty.
		if(count > 0 && keyCode == KeyEvent.KEYCODE_DEL){  
			Common.iCallNumber = Common.iCallNumber.substring(0, count - 1);
		}
    }
    
    @Override
	public void postExecute(String responseValue) {
		try {
		// Empty replies are ignored, and the outer catch swallows every exception. postCall and
		// postCallTime leave request_type unchanged, so their replies go through the branch of the
		// last value set.
		if(responseValue == null || responseValue.length() == 0) return;
		// 账户余额解析获取值
		if (request_type == 1 && AnalysisXML.parseResponseXML(responseValue, "Ret").equals("0")){
			mtvDisplayBalance.setText("余额：" + AnalysisXML.parseResponseXML(responseValue, "Val") + "元");
		}
		if(request_type==3){
			try {
				JSONObject json = new JSONObject(responseValue);
				String status=json.getString("status");
				String info=json.getString("info");
				Log.i("info", "status:"+status+"----info:"+info);
				// With status 1 the data fields are copied into Common, saved, and the banner
				// refreshed through message 2; any other status loads previously saved info
				// instead.
				if("1".equals(status)){					
					JSONObject data = (JSONObject) json.get("data");				
					Common.roll = data.getString("roll");
					Common.tb_huafei = data.getString("tb_huafei");
					Common.tb_liuliang = data.getString("tb_liuliang");
					Common.youhui = data.getString("youhui");
					Common.jiameng = data.getString("jiameng");
					Common.shuoming = data.getString("shuoming");
					Common.guanyu = data.getString("guanyu");
					Common.saveAdvertisementInfo(getApplicationContext());
					mHandler.sendEmptyMessage(2);					
				}else{
					Common.getAdvertisementInfo(getApplicationContext());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		} catch (Exception e) {
		}
	}
	@Override
	public void onClick(View v) {
		// Stays null for non-digit buttons, so only the twelve dial keys produce a tone.
		Integer audio = null;
		switch (v.getId()) {
		case R.id.tv_del:
		case R.id.iv_dial_del:
			delete();
			break;
		case R.id.iv_dial_call:
			sumbitCall2();
			break;
		// 键盘内容
		case R.id.iv_dial_1:
			input("1");
			audio = mToneMap.get("1");
			break;
		case R.id.iv_dial_2:

			input("2");
			audio = mToneMap.get("2");
			break;
		case R.id.iv_dial_3:
			input("3");
			audio = mToneMap.get("3");
			break;
		case R.id.iv_dial_4:
			input("4");
			audio = mToneMap.get("4");
			break;
		case R.id.iv_dial_5:
			input("5");
			audio = mToneMap.get("5");
			break;
		case R.id.iv_dial_6:
			input("6");
			audio = mToneMap.get("6");
			break;
		case R.id.iv_dial_7:
			input("7");
			audio = mToneMap.get("7");
			break;
		case R.id.iv_dial_8:
			input("8");
			audio = mToneMap.get("8");
			break;
		case R.id.iv_dial_9:
			input("9");
			audio = mToneMap.get("9");
			break;
		case R.id.iv_dial_xin:
			input("*");
			audio = mToneMap.get("*");
			break;
		case R.id.iv_dial_0:
			input("0");
			audio = mToneMap.get("0");
			break;

		case R.id.iv_dial_jin:
			input("#");
			audio = mToneMap.get("#");
			break;
		case R.id.iv_dial_add:
			// Opens the system insert-contact screen with the typed number; empty text does
			// nothing, as in insertContact.
			if(numberTextView.getText() == null || numberTextView.getText().toString().equals("")){

			}else{
				String insertNumber = numberTextView.getText().toString();
				Intent _Intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				_Intent.putExtra(android.provider.Contacts.Intents.Insert.PHONE, insertNumber);
				startActivity(_Intent);	
			}
			break;
		default:
			break;
		}

		// The tone is queued on the Handler instead of played here, so playback runs after the
		// click has returned.
		if(audio != null){
			Message msg = mHandler.obtainMessage(PLAY_TONE, audio);
			mHandler.sendMessage(msg);
		}
	}

    private void playTone(int tone) {
        // Skipped when dial tones are off in system settings or Common.iDialerTipSound is 1.
        if (!mDTMFToneEnabled||Common.iDialerTipSound == 1) {
            return;
        }
        // Also do nothing if the phone is in silent mode.
        int ringerMode = mAudioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
            || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            // Each tone lasts DTMF_DURATION_MS, 120 ms.
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }
	/**
	 * 调用系统通讯录界面 手动添加一个
	 */

	public void insertContact() {
		// Does nothing when the field is empty.
		if(numberTextView.getText() == null || numberTextView.getText().toString().equals("")){
			
		}else{
			String insertNumber = numberTextView.getText().toString();
			Intent _Intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			_Intent.putExtra(android.provider.Contacts.Intents.Insert.PHONE, insertNumber);
			startActivity(_Intent);	
		}
	}
	
    public void sumbitCall2() {
		if (numberTextView.getText() == null || numberTextView.getText().toString().equals("")) {
			Toast.makeText(this, R.string.app_msg_phone_number_1, Toast.LENGTH_LONG).show();
		} else {
			// The name is reset first, so a number that matches no contact is called with an empty
			// name and submitCall shows the number instead.
			Common.iCallName = "";
			String phonenumber = numberTextView.getText().toString();
			if (phonenumber != null) {
				Common.iCallNumber = phonenumber;
				// The first contact whose normalised number equals the typed text exactly supplies
				// the name; partial matches do not count.
				for (int i = 0; i < mContactList.size(); i++) {
					CallLogData phone = mContactList.get(i);
					String number = phone.number;
					number = Common.analysePhoneNumber(number);
					number = number.replace("-", "");
					number = number.replace(" ", "");
					if (phonenumber.equals(number)) {
						Common.iCallName = phone.name;
						break;
					}
				}
			}
			submitCall();
			// Clearing the field fires the watcher, which restores the full call log.
			numberTextView.setText("");
		}
	}
    
    @Override
    protected void onResume() {
		super.onResume();
		// A call made since the list was loaded sets the flag; the list is read again.
		if (Common.iCallLogNeedUpdate) {
			Common.iCallLogNeedUpdate = false;
			new Thread(runCallLog).start();
		}
		if(!mPreferencesWrapper.getPreferenceStringValue(PreferencesWrapper.APP_NAME).equals(getString(R.string.app_name))){
			YaloeActivity.getInstance().finish();
		}
	}
    @Override
    protected void onRestart() {

    	super.onRestart();
    }
	
  @Override
  protected void onPause() {
      super.onPause();
  }
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in initView and onCreate; the tone generator is released
		// under its lock.
		unregisterReceiver(myBroadcastReceiver);
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

  /**
   * Reacts to call-state changes using Common flags. Idle with iEndCall reports the call end, and
   * ringing with iStartCall reports the call start. On ringing with iShowAutoAnswer it also sends
   * the com.garlenia.ring broadcast, starts AutoAnswerIntentService and stops MediaPlayService;
   * that flag is cleared so this happens once.
   */
  private class MyPhoneStateListener extends PhoneStateListener{
      /*通话状态改变时的回调函数*/
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
          switch (state) 
          {
          case TelephonyManager.CALL_STATE_IDLE://空闲状态
		if(Common.iEndCall){
			postCallTime();
		}
              break;
          case TelephonyManager.CALL_STATE_OFFHOOK://通话状态
              break;
          case TelephonyManager.CALL_STATE_RINGING://响铃状态
		if(Common.iShowAutoAnswer){
			Intent intent = new Intent();
			intent.setAction("com.garlenia.ring");
			sendBroadcast(intent);
		}
		if(Common.iShowAutoAnswer){
			Common.iShowAutoAnswer = false;
			startService(new Intent(LatestActivity.this,AutoAnswerIntentService.class));
			Intent serviceIntent = new Intent(LatestActivity.this,MediaPlayService.class);
			stopService(serviceIntent);
		}
		if(Common.iStartCall){
			postCall();
		}
              break;
          }
      }
  }
	@Override
	public void popup() {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "按键 ＝ " + keyCode);
		/* 提交 键 */
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			sumbitCall2();
			return true;
		}
		// Any other key shows the number field before the key is forwarded to it.
		mtvNsg.setSelected(false);
		mtvNsg.setVisibility(View.GONE);
		numberTextView.setVisibility(View.VISIBLE);
		mtvDelete.setVisibility(View.VISIBLE);

		keyPressed(keyCode);

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
			super.onBackPressed();	
	}


	// 广告执行程序
	public Runnable runAD= new Runnable(){
		// Only posts code 5; the handler does the page change and schedules the next run.
		@Override
		public void run() {
			mHandler.sendEmptyMessage(5);
		}
		
	};
	public void hiddenlayout() {
	// Hides the ad area without freeing the pager or stopping the rotation.
	mlayDialerAD.setVisibility(View.INVISIBLE);
		

	}
	/*
	 * 广告数据提交
	 */
	public void getAdvertisement(){
		// The reply goes to the request_type 3 branch of postExecute.
		request_type = 3;
		String address=Common.iServiceUrlNormal+"api/imgpush/advert";
		String parms="agent_id="+Common.agent_id+"&username="+Common.iMyPhoneNumber+"&key="+Common.iKey;
		Log.i("rolll", address);
		new RequestTask(this,address,parms,"POST",this).execute(address);
	}

private void postCallTime(){
	// Reports the call end with Common.callId and the callee.
	String address=Common.postEndCall();
		String parms="agent_id="+Common.agent_id+"&username="+Common.iMyPhoneNumber+"&callee="+Common.iCallNumber+"&callid="+Common.callId+"&key="+Common.iKey;
		System.out.println(address);
		new RequestTask(this,address,parms,"POST",this).execute(address);
}
private void postCall(){
	// Reports the call start with the same parameters as postCallTime, sent to
	// Common.postStartCall.
	String address=Common.postStartCall();
		String parms="agent_id="+Common.agent_id+"&username="+Common.iMyPhoneNumber+"&callee="+Common.iCallNumber+"&callid="+Common.callId+"&key="+Common.iKey;
		System.out.println(address);
		new RequestTask(this,address,parms,"POST",this).execute(address);
}


/**
 * ViewPager 适配器
 */
private class SlideImageAdapter extends PagerAdapter 
{
	/**
	 * Serves the views built in initAdetViews; each page object is its own view.
	 */
	@Override  
	public int getCount() 
	{  
		return mImagePageViews.size();  
	}  

	@Override  
	public boolean isViewFromObject(View view, Object object) 
	{  
		return view == object;  
	}    

	@Override  
	public Object instantiateItem(View container, int position) 
	{  
		// Exceptions from addView are swallowed, and the page view is returned anyway.
		try 
		{
			((ViewPager) container).addView(mImagePageViews.get(position));
		} 
		catch (Exception e) 
		{
		}
		return mImagePageViews.get(position); 
	}  

	@Override  
	public void destroyItem(View container, int position, Object object) 
	{  
		// Removal is skipped for positions outside the current page list.
		if (mImagePageViews.size()!=0 && position<mImagePageViews.size()) 
		{
			((ViewPager) container).removeView(mImagePageViews.get(position));  
		}
	}  
}  

/**
 * ViewPager 监听器
 */
private class ImagePageChangeListener implements ViewPager.OnPageChangeListener 
{
	@Override
	public void onPageScrollStateChanged(int state) 
	{

	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) 
	{
		// Sets the slide layout's target to the intenturl1 value of the page index, when
		// call_image_url has that index.
		if (Common.call_image_url.size()>index)
		{
			mSlideImageLayout.setPageImageUrl(Common.call_image_url.get(index).get("intenturl1"));
		}
	}

	@Override
	public void onPageSelected(int index) 
	{
		// Marks the selected index's dot and resets every other dot to the unselected drawable.
		for (int i = 0; i < mImageCircleViews.length; i++)   
		{   
			mImageCircleViews[index].setBackgroundResource(R.drawable.dot_selected);  
			if (index != i) 
			{   
				mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);  
			}   
		}
	}

}

}
