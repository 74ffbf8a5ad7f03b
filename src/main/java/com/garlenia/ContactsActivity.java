/*
 * Shows the device's phone contacts in a sorted list with letter sections, filters that list as
 * the user types, and starts a callback call over HTTP when a row is tapped. onCreate loads
 * contacts from the contacts provider into the application's shared list, builds an adapter that
 * also fills the letter index, and wires up the side letter bar, the search box and the add
 * button. A tap stores the call details in Common, opens a calling popup and posts a callback
 * request. postExecute reads the reply, updates the popup, on success writes a call-log entry, and
 * schedules runCall to close the popup. A phone-state listener then reports the start and end of
 * the call using flags set from that reply, and request_type marks which request was sent last so
 * postExecute can ignore replies to those reports.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.autoanswer.AutoAnswerIntentService;
import com.garlenia.contacts.HanziToPinyin;
import com.garlenia.contacts.HanziToPinyin.Token;
import com.garlenia.contacts.KaguPhones;
import com.garlenia.contacts.MyLetterListView;
import com.garlenia.contacts.MyLetterListView.OnTouchingLetterChangedListener;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.service.MediaPlayService;
import com.garlenia.tool.CallDialog;
import com.garlenia.tool.CallPopWindowTool;
import com.garlenia.tool.HanzhiToPinyin;
import com.garlenia.tool.PreferencesWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives replies to its HTTP requests through postExecute and button clicks from the
 * customer-service dialog through OnDialogListener.
 */
public class ContactsActivity extends Activity implements RequestTaskInterface,
		CallDialog.DialogListener {
	private String TAG = ContactsActivity.class.getSimpleName();

	private ProgressDialog mProgressDialog;
	/**
	 * This field is replaced in onCreate by the application's shared list, so the clear and the
	 * refill in getPhoneContacts change that shared list as well.
	 */
	private List<KaguPhones> mContactList = new ArrayList<KaguPhones>();
	private BaseAdapter mAdapter;
	private MyLetterListView mLetterListView;
	/**
	 * Maps a section letter to the position of its first row in the list of the current adapter;
	 * each new ListAdapter rebuilds it.
	 */
	private HashMap<String, Integer> mAlphaIndexer;
	private ListView mListView;
	private EditText metSearchContact;
	private TextView mOverLay;
	private OverlayThread mOverlayThread;
	private Handler mHandler;
	/**
	 * Holds search results and is reused: each search clears it and refills it, so an adapter
	 * built on it sees the newest results.
	 */
	private List<KaguPhones> mSearchList;
	/**
	 * Has the same length as the adapter's list and holds a letter only at positions where a new
	 * section starts; every other slot stays null.
	 */
	private String[] mSections;
	private TextView mCenterTextView;

	private ImageView mlyAddPerson;

	private RelativeLayout service_layout;

	/**
	 * 
	 * 添加联系人标记
	 */
	private boolean mAddContactPerson = false;

	private PreferencesWrapper mPreferencesWrapper;

	// 拨号弹窗Window工具类
	public CallPopWindowTool mCallPopWindowTool;

	private CallDialog mCallDialog;

	private TelephonyManager telManager;

	private MyPhoneStateListener mPhoneStateListener;

	/**
	 * Set to 1 for the callback request, 2 for the start report and 3 for the end report;
	 * postExecute acts only when it is 1.
	 */
	private int request_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		mContactList = YaloeApplication.getInstance().contactList;
		mPreferencesWrapper = new PreferencesWrapper(this);
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new MyPhoneStateListener();
		// The listener stays registered for the activity's lifetime and is removed in onDestroy.
		telManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// initView must run first, because initListener and setAdapter use the views it finds, and
		// the letter listener needs the handler made in initVarible.
		initView();
		initVarible();
		initListener();
		getPhoneContacts();
		// getPhoneContacts already sets an adapter when it finds rows; this call also covers an
		// empty or null cursor, so the list always gets an adapter.
		setAdapter(mContactList);

		service_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallDialog = new CallDialog(ContactsActivity.this,
						R.style.custom_dialog, ContactsActivity.this);
				mCallDialog.show();

			}
		});

	}

	/**
	 * getPhoneContacts reads these columns by index 0 to 5, so their order must match the reads
	 * there; "sort_key" is a raw column name.
	 */
	private final static String[] PHONES_PROJECTION = new String[] {
			Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key",
			Phone.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Builds one KaguPhones per row of the phone table, ordered by sort key with localized
	 * collation, so a contact with two numbers yields two entries. Each entry carries the cleaned
	 * number, the sort key, a lowercase pinyin form of the name, and a photo when one exists.
	 */
	private void getPhoneContacts() {
		mContactList.clear();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null,
				"sort_key COLLATE LOCALIZED asc");
		// Ties the cursor to the activity's lifecycle, so it is not closed here.
		startManagingCursor(cursor);
		if (cursor == null || cursor.getCount() <= 0) {

		} else {
			ContentResolver cr = getContentResolver();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String string_id = cursor.getString(0);// id
				String str_displayName = cursor.getString(1);
				if (str_displayName == null) {
					str_displayName = "";
				}
				String str_phoneNum = cursor.getString(2); // 手机号码
				if (str_phoneNum != null) {
					// Strips dashes and spaces, so "138-0013 8000" becomes "13800138000".
					str_phoneNum = str_phoneNum.replace("-", "").replace(" ",
							"");
				}

				if (str_displayName == null) {
					str_phoneNum = "";
				}
				String str_sortKey = cursor.getString(3); // 排序键
				if (str_displayName == null) {
					str_sortKey = "";
				}
				// 头像ID
				Long photoid = cursor.getLong(4);
				// 根据联系人ID，拼接头像所在的uri位置
				Long contactid = cursor.getLong(5);

				Bitmap mContactIcon = null;

				// A photo is loaded only when the row has a positive photo id; otherwise the icon
				// stays null.
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							contactid);
					InputStream input = Contacts.openContactPhotoInputStream(
							cr, uri);
					mContactIcon = BitmapFactory.decodeStream(input);
				}
				KaguPhones kaguPhones = new KaguPhones(str_displayName, string_id,
						str_phoneNum, str_sortKey, getPinYin(str_displayName),
						mContactIcon);
				mContactList.add(kaguPhones);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			setAdapter(mContactList);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Concatenates the tokens from HanziToPinyin, using the pinyin of tokens typed as pinyin and
	 * the source text of all the others, then lowercases the result. A null name returns null, and
	 * an empty token list returns an empty string.
	 */
	private String getPinYin(String pString) {
		if (pString == null) {
			return null;
		}
		ArrayList<Token> tokens = HanziToPinyin.getInstance().get(pString);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (Token token : tokens) {
				// 类型2为拼音
				if (Token.PINYIN == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only redraws the existing list and does not query the provider again; both flags are
		// reset so the next restart does not redraw without a reason.
		if (Common.deleteContactFlag || mAddContactPerson) {
			mAdapter.notifyDataSetChanged();
			Common.deleteContactFlag = false;
			mAddContactPerson = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Removes the overlay that initView added straight to the window manager.
		windowManager.removeView(mOverLay);
	}

	/**
	 * Every call builds a new ListAdapter, which recomputes mAlphaIndexer and mSections for this
	 * list, so jumps from the letter bar match the rows on screen.
	 */
	private void setAdapter(List<KaguPhones> pList) {
		mAdapter = new ListAdapter(pList);
		mListView.setAdapter(mAdapter);
	}

	private void initVarible() {
		mSearchList = new ArrayList<KaguPhones>();
		mHandler = new Handler();
		mOverlayThread = new OverlayThread();
	}

	private void initView() {
		service_layout = (RelativeLayout) findViewById(R.id.servicelayout);
		mListView = (ListView) findViewById(R.id.contactsView);
		// Inflated without a parent, because it is added to the window manager as its own window
		// rather than to the layout.
		mOverLay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		metSearchContact = (EditText) findViewById(R.id.ev_search);

		mCenterTextView = (TextView) findViewById(R.id.tv_title);
		mCenterTextView.setText(R.string.bar_txl);
		mlyAddPerson = (ImageView) findViewById(R.id.iv_title_right);
		mlyAddPerson.setVisibility(View.VISIBLE);
		mlyAddPerson.setImageResource(R.drawable.index_add_contact_selector);
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);

		// The overlay window takes neither focus nor touches, so input still reaches the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mOverLay, lp);
		mLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
	}

	private void initListener() {
		mListView.setOnItemClickListener(new OnContactItemClickListner());
		mLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		metSearchContact.addTextChangedListener(new OnSearchTextChanged());
		mlyAddPerson.setOnClickListener(new OnAddContactClickListener());
	}

	/**
	 * Shows a tip when the number equals the private-number string. Otherwise it stores the name
	 * and number in Common for CallWaitActivity3 and opens that screen. pCallNumber must not be
	 * null.
	 */
	public void switchToDetail(String pCallName, String pCallNumber) {
		if (pCallNumber.equals(getString(R.string.number_private))) {
			String str = getString(R.string.app_net_tip1);
			Toast.makeText(this, str, 3000).show();
		} else {
			Common.iCallName = pCallName;
			Common.iCallNumber = pCallNumber;
			Intent intent = new Intent();
			 intent.setClass(this, CallWaitActivity3.class);
			startActivity(intent);
		}
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String pAlpha) {
			// Letters with no contacts get no entry in the index and are ignored.
			if (pAlpha != null && mAlphaIndexer != null
					&& mAlphaIndexer.size() > 0) {
				Integer index = mAlphaIndexer.get(pAlpha);
				if (index != null && mSections[index] != null) {
					mListView.setSelection(index);
					mOverLay.setText(mSections[index]);

					mOverLay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide before posting a new one restarts the timer, so
					// the overlay stays up until 1.5 seconds after the last letter is touched.
					mHandler.removeCallbacks(mOverlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					mHandler.postDelayed(mOverlayThread, 1500);

				}
			}

		}

	}

	/**
	 * Returns the trimmed key's first character in upper case when it is an ASCII letter,
	 * otherwise "#". For example, "zhang" gives "Z", while "123", a key that starts with a Chinese
	 * character, null and blank all give "#".
	 */
	private String getAlpha(String pAlpha) {
		if (pAlpha == null) {
			return "#";
		}

		if (pAlpha.trim().length() == 0) {
			return "#";
		}

		String alpha = pAlpha.trim().substring(0, 1);
		// 正则表达式，判断首个字符是否是字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher matcher = pattern.matcher(alpha);
		if (matcher.matches()) {
			return alpha.toUpperCase();
		}
		return "#";
	}

	private class ListAdapter extends BaseAdapter {
		private List<KaguPhones> list;
		private LayoutInflater inflater;

		/**
		 * Walks the list once and compares each row's letter with the one before it. Keys "Adam",
		 * "Amy", "Bob" give the index {A:0, B:2} and sections ["A", null, "B"]. If a letter
		 * appears again after a different one, put overwrites its position with the later one.
		 */
		public ListAdapter(List<KaguPhones> pList) {
			this.list = pList;
			this.inflater = LayoutInflater.from(ContactsActivity.this);
			mAlphaIndexer = new HashMap<String, Integer>();
			mSections = new String[list.size()];
			if (list != null) {

				for (int i = 0; i < list.size(); i++) {
					KaguPhones kaguPhones = list.get(i);
					String currentStr = getAlpha(kaguPhones.getSort_key());
					if (i == 0) {
						// 获取首个字符
						mSections[0] = currentStr;
						mAlphaIndexer.put(currentStr, i);
					} else {
						KaguPhones preContact = list.get(i - 1);
						String preStr = getAlpha(preContact.getSort_key());
						if (!currentStr.equals(preStr)) {
							/**
							 * 当前索引来判断是否显示,如果当前显示的首字母与上一个首字母不一样
							 * 即表示此item需要显示alpha，并且记录这个特殊的位置，同时获取需要显示
							 */
							mSections[i] = currentStr;
							mAlphaIndexer.put(currentStr, i);
						}
					}
				}
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through Holder and shows a letter header on the first row and wherever the
		 * letter differs from the row above, the same rule the constructor uses for mSections.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.contact_item, null);
				holder.tvAlpha = (TextView) convertView
						.findViewById(R.id.tv_letters);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvPhoneNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.rltAlpha = convertView.findViewById(R.id.linearLayout8);
				holder.tvKaInfo = (TextView) convertView
						.findViewById(R.id.tv_kainfo);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			KaguPhones kaguPhones = (KaguPhones) getItem(position);
			// A recycled row may still show its header from an earlier position, so the header is
			// hidden before it is decided again.
			holder.rltAlpha.setVisibility(View.GONE);
			String currentStr = getAlpha(kaguPhones.getSort_key());

			boolean display = false;
			if (position > 0) {
				KaguPhones preKaguPhones = (KaguPhones) getItem(position - 1);
				String preSortKey = getAlpha(preKaguPhones.getSort_key());
				if (preSortKey.equals(currentStr)) {
					display = false;
				} else {
					display = true;
				}
			}
			if (display || position == 0) {
				holder.rltAlpha.setVisibility(View.VISIBLE);
				TextView alphaTextView = (TextView) holder.rltAlpha
						.findViewById(R.id.tv_letters);
				alphaTextView.setText(currentStr);
			}

			holder.tvName.setText(kaguPhones.getDisplayName());
			holder.tvPhoneNumber.setText(kaguPhones.getPhoneNum());
			holder.tvKaInfo.setText(kaguPhones.getKaInfo());

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class Holder {
		TextView tvAlpha;
		TextView tvName;
		TextView tvPhoneNumber;
		TextView tvKaInfo;

		View rltAlpha;
		ImageView ivPhone;
	}

	/**
	 * Fills mSearchList according to getInputType. A null or empty query, or an empty contact
	 * list, returns before the clear, so mSearchList keeps its earlier contents.
	 */
	private void getSearchUser(String info) {
		if (info == null || mContactList.size() <= 0 || info.length() == 0) {
			return;
		}

		String lowerInfo = info.toLowerCase();
		// Type 2 (Chinese first character) and type 3 (two or more characters not starting with a
		// letter) match the lowercased query as a substring of the name or the number, so "138"
		// matches "13800138000".
		mSearchList.clear();
		// 判断输入的东西类型
		if (getInputType(info) == 2 || getInputType(info) == 3) {

			for (int i = 0; i < mContactList.size(); i++) {
				ArrayList<KaguPhones> list = new ArrayList<KaguPhones>();
				KaguPhones kaguPhones = mContactList.get(i);
				String name = kaguPhones.getDisplayName();
				String number = kaguPhones.getPhoneNum();

				if (name.contains(lowerInfo) || number.contains(lowerInfo)) {
					list.add(kaguPhones);
					mSearchList.addAll(list);
				}
			}
			return;
		}

		if (getInputType(info) == 1) {
			// Type 1 compares the query in upper case against the full pinyin and the initials
			// that HanzhiToPinyin gives for the name.
			for (int i = 0; i < mContactList.size(); i++) {
				ArrayList<KaguPhones> list = new ArrayList<KaguPhones>();
				KaguPhones contactsInfo = mContactList.get(i);
				String name = contactsInfo.getDisplayName();
				String namePinyin = HanzhiToPinyin.getPinyinName(name);
				String namePinyinHead = HanzhiToPinyin.getFirstSpell(name);

				if (namePinyin.toUpperCase()
						.contains(info.toUpperCase())
						|| namePinyinHead.toUpperCase().contains(
								info.toUpperCase())) {
					list.add(contactsInfo);
					mSearchList.addAll(list);
				}
			}
		} else if (getInputType(info) == 4) {
			// Type 4, a single character, matches when it equals the first character of the name's
			// initials; this comparison keeps case.
			for (int i = 0; i < mContactList.size(); i++) {
				ArrayList<KaguPhones> list = new ArrayList<KaguPhones>();
				KaguPhones contactsInfo = mContactList.get(i);
				String name = contactsInfo.getDisplayName();
				String namePinyinHead = HanzhiToPinyin.getFirstSpell(name);

				char infoT[] = info.toCharArray();
				char nameT[] = namePinyinHead.toCharArray();
				if (infoT[0] == nameT[0]) {
					list.add(contactsInfo);
					mSearchList.addAll(list);
				}
			}
		}
	}

	/**
	 * Classifies by the first character after trimming and upper-casing. "ab" gives 1, "张" gives
	 * 2, "13" gives 3, a single character such as "a" or "1" gives 4, and only spaces give 0.
	 */
	private int getInputType(String str) {
		// Upper-casing happens first, so the letter test below only ever sees capitals; a lone
		// letter fails its length check and falls through to type 4.
		str = str.trim().toUpperCase();
		if (str.length() == 0) {
			return 0;
		}
		char chart = str.charAt(0);
		if (Character.toString(chart).matches("[A-Za-z]") && str.length() > 1) {
			return 1;
		} else if (Character.toString(chart).matches("[\\u4E00-\\u9FA5]+")) {
			return 2;
		} else {
			if (str.length() == 1) {
				return 4;
			}
			return 3;
		}
	}

	/**
	 * A Runnable posted to the main-thread handler, not a separate thread; it hides the letter
	 * overlay.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			if (mOverLay != null) {
				mOverLay.setVisibility(View.GONE);
			}
		}

	}

	private class OnSearchTextChanged implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke rebuilds the adapter, and with it the letter index. A search with no
			// matches shows the full list rather than an empty one.
			if (s.length() > 0) {
				getSearchUser(s.toString());
				if (mSearchList.size() > 0) {
					setAdapter(mSearchList);
				} else {
					setAdapter(mContactList);
				}
			} else {
				setAdapter(mContactList);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	private class OnContactItemClickListner implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Takes the item from the list's current adapter, so a tap resolves correctly whether
			// the full list or the search results are shown.
			Adapter adapter = adapterView.getAdapter();
			KaguPhones kaguPhones = (KaguPhones) adapter.getItem(position);
			Common.iCallName = kaguPhones.getDisplayName();
			Common.iCallNumber = kaguPhones.getPhoneNum();
			Common.iCallPhoneArea = kaguPhones.getKaInfo();
			// An earlier call's pending close must not close this call's popup.
			mHandler.removeCallbacks(runCall);
			// runCall and postExecute use this field, so they always act on the popup from the
			// most recent tap.
			mCallPopWindowTool = new CallPopWindowTool(ContactsActivity.this);
			mCallPopWindowTool.initCallWindow(YaloeActivity.getInstance().mContentView, kaguPhones.getDisplayName(),
					kaguPhones.getKaInfo(), "正在呼叫...", false);
			callBack();
		}

	}

	/**
	 * Closes the calling popup and clears the auto-answer flag, so a later ring is not answered
	 * automatically. It also stops the media service that callBack may have started.
	 */
	private Runnable runCall = new Runnable() {

		@Override
		public void run() {
			mCallPopWindowTool.closeCallWindow();
			Common.iShowAutoAnswer = false;
			Intent stopplayintent = new Intent(ContactsActivity.this,
					MediaPlayService.class);
			stopService(stopplayintent);

		}

	};

	/**
	 * Requires the user's own number to be set, otherwise the popup is closed and a toast is shown.
	 * The callee number is normalized before it is sent.
	 */
	private void callBack() {
		// An empty own number stops here, before any request is sent.
		if (Common.iMyPhoneNumber.length() == 0) {
			mCallPopWindowTool.closeCallWindow();
			Toast.makeText(this, R.string.app_tip_bangding, 3000).show();
		} else {
			// Common.analysePhoneNumber runs first, and the dashes and spaces are stripped from
			// its result.
			Common.iCallNumber = Common.analysePhoneNumber(Common.iCallNumber);
			Common.iCallNumber = Common.iCallNumber.replace("-", "");
			Common.iCallNumber = Common.iCallNumber.replace(" ", "");
			String callNumber = "";

			if (mPreferencesWrapper.getPreferenceBooleanValue(PreferencesWrapper.CALL_HIDE_PHONE)) {
				// With the hide-number preference on, "13800138000" is sent as "913800138000".
				callNumber = "9" + Common.iCallNumber;
			} else {
				callNumber = Common.iCallNumber;
			}

			// Must be set before the task runs so that postExecute treats the reply as the
			// callback's.
			request_type = 1;
			String url = Common.iServiceUrlNormal + "api/webcall/callback";
			String msg = "agent_id=" + Common.agent_id + "&username="
					+ Common.iMyPhoneNumber + "&callee=" + callNumber
					+ "&calltype=1&key=" + Common.iKey;
			RequestTask task = new RequestTask(this, url, msg, "POST", this);
			task.execute(url);

			// The media service starts only when Common.iCallmusic is 0.
			if (Common.iCallmusic == 0) {
				Intent startServiceintent = new Intent(this, MediaPlayService.class);
				startService(startServiceintent);
			}
		}

	}

	/**
	 * Handles only callback replies. An empty reply, or a status other than "1", shows the failure
	 * or the server's message and closes the popup after 3 seconds. Status "1" keeps the popup for
	 * 15 seconds, turns on auto-answer for the expected incoming ring, and logs an outgoing call.
	 */
	@Override
	public void postExecute(String result) {
		// Replies to the start and end reports need nothing here.
		if (request_type != 1) {
			return;
		}
		if (result == null || result.length() == 0) {
			Common.iShowAutoAnswer = false;
			mCallPopWindowTool.initCallWindow(YaloeActivity.getInstance().mContentView,
					Common.iCallName, Common.iCallPhoneArea, "呼叫失败,请重新拨打",
					false);
			mHandler.postDelayed(runCall, 3000);
			return;
		}

		try {
			JSONObject response = new JSONObject(result);
			// getString throws when "status" or "info" is missing, which leads to the catch and
			// the failure path.
			String status = response.getString("status");
			String message = response.getString("info");
			if ("1".equals(status)) {
				JSONObject data = response.getJSONObject("data");
				String callid = data.getString("callid");
				Common.callId = callid;
				// A callid of "0" turns off the start and end reports in the phone-state listener;
				// any other value turns both on.
				if (callid.equals("0")) {
					Common.iStartCall = false;
					Common.iEndCall = false;
				} else {
					Common.iStartCall = true;
					Common.iEndCall = true;
				}

				Common.iShowAutoAnswer = true;
				mCallPopWindowTool.initCallWindow(YaloeActivity.getInstance().mContentView,
						Common.iCallName, Common.iCallPhoneArea, message,
						true);
				mHandler.postDelayed(runCall, 15000);

				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, Common.iCallNumber);
				values.put(CallLog.Calls.DATE, System.currentTimeMillis());
				values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
				values.put(CallLog.Calls.DURATION, 0);
				values.put(CallLog.Calls.NEW, 1);
				values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
				values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
				// The cached name is written only when a name is known.
				if (Common.iCallName != null && Common.iCallName.length() > 0)
					values.put(CallLog.Calls.CACHED_NAME, Common.iCallName);
				// 写入通话记录
				ContentResolver resolver = getContentResolver();
				// Adds an outgoing entry with zero duration to the system call log; the shared
				// update flag below is set after it.
				resolver.insert(CallLog.Calls.CONTENT_URI, values);

				Common.iCallLogNeedUpdate = true;

			} else {
				Common.iShowAutoAnswer = false;
				mCallPopWindowTool.initCallWindow(YaloeActivity.getInstance().mContentView,
						Common.iCallName, Common.iCallPhoneArea, message,
						false);
				mHandler.postDelayed(runCall, 3000);
			}
		} catch (JSONException e) {
			// request_type is still 1 here, so the call below runs the empty-reply branch.
			e.printStackTrace();
			// A reply that cannot be read is shown as a failed call.
			postExecute("");
		}

	}

	@Override
	public void OnDialogListener(int id) {
		// Cancel only closes the dialog. Call fills Common with the service number and opens
		// CallWaitActivity3, also passing the number, name and area as extras.
		switch (id) {
		case R.id.dialog_cannel:
			mCallDialog.dismiss();
			break;
		case R.id.dialog_call:
			mCallDialog.dismiss();
			Common.iCallName = "客服";
			Common.iCallNumber = Common.serviceTel;
			Common.iCallPhoneArea = "";
			Intent intent=new Intent(this,CallWaitActivity3.class);
			 intent.putExtra("phone", Common.serviceTel);
			 intent.putExtra("name", "客服");
			 intent.putExtra("area", "");
			 startActivity(intent);
			break;

		default:
			break;
		}

	}

	private class MyPhoneStateListener extends PhoneStateListener {

		/**
		 * Reacts to the flags set by postExecute: the end report on idle, and auto-answer plus the
		 * start report on ringing.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// 标识空闲状态，可以进行通话
			case TelephonyManager.CALL_STATE_IDLE:
				// The end report is sent only when the callback reply carried a callid other than
				// "0".
				if (Common.iEndCall) {
					Common.postEndCall();
					postCallTime();
				}
				break;
			// 标识电话通话的状态,无论是呼入呼出都会有真正开始通话后的状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			// 接收到新的呼入电话
			case TelephonyManager.CALL_STATE_RINGING:
				// 正在振铃
				if (Common.iShowAutoAnswer) {
					// Broadcasts the "com.garlenia.ring" action while auto-answer is enabled.
					Intent intent = new Intent();
					intent.setAction("com.garlenia.ring");
					sendBroadcast(intent);
				}
				if (Common.iShowAutoAnswer) {
					// Clearing the flag first means only the first ring after a callback starts
					// the auto-answer service and stops the media service.
					Common.iShowAutoAnswer = false;
					Intent mAutoAnswerIntent = new Intent(ContactsActivity.this,
							AutoAnswerIntentService.class);
					startService(mAutoAnswerIntent);
					Intent stopplayintent = new Intent(ContactsActivity.this,
							MediaPlayService.class);
					stopService(stopplayintent);
				}
				if (Common.iStartCall) {
					Common.postStartCall();
					postCall();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 发送挂断时间
	 */

	private void postCallTime() {
		// Type 3 makes postExecute ignore the reply; the URL comes from Common.postEndCall().
		request_type = 3;
		String url = Common.postEndCall();
		String msg = "agent_id=" + Common.agent_id + "&username="
				+ Common.iMyPhoneNumber + "&callee=" + Common.iCallNumber
				+ "&callid=" + Common.callId + "&key=" + Common.iKey;
		System.out.println(url);
		RequestTask task = new RequestTask(this, url, msg, "POST", this);
		task.execute(url);
	}

	/**
	 * 发送接通时间
	 */
	private void postCall() {
		// Type 2 makes postExecute ignore the reply. The body carries the same fields as the end
		// report, including the callid from the callback reply.
		request_type = 2;
		String url = Common.postStartCall();
		String msg = "agent_id=" + Common.agent_id + "&username="
				+ Common.iMyPhoneNumber + "&callee=" + Common.iCallNumber
				+ "&callid=" + Common.callId + "&key=" + Common.iKey;
		System.out.println(url);
		RequestTask task = new RequestTask(this, url, msg, "POST", this);
		task.execute(url);
	}

	private class OnAddContactClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the system screen for inserting a contact; the flag set below makes onRestart
			// redraw the list on return.
			Intent intent = new Intent(Intent.ACTION_INSERT,
					Contacts.CONTENT_URI);

			mAddContactPerson = true;
			startActivity(intent);
		}

	}

}
