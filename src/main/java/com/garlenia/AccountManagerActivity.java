/*
 * Shows an account menu of three rows built from two parallel resource arrays, and routes each
 * tapped row by its position. Rows 0 and 2 first check Common.iMyPhoneNumber and show only a
 * binding tip when it is empty, while row 1 always opens password recovery. Row 2 logs out by
 * blanking the shared Common credentials, saving them, stopping SysMsgNtfService and returning to
 * LoginActivity. Both title buttons simply finish the screen.
 */
package com.garlenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.service.SysMsgNtfService;
import com.garlenia.setting.FindPasswordActivity;
import com.garlenia.setting.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountManagerActivity extends Activity {
	TextView mTitleView;private Button title_btn_back;
	private Button title_btn_ok;

	EditText oldPasswordText,passwordText,passwordText2,numberText;

	private CornerListView cornerListView1 = null;

	/**
	 * Row order here fixes the positions tested in the click handler: 0 is change password, 1 is
	 * find password and 2 is switch account, so keep it in step with menu_name_array1.
	 */
	int[] menu_image_array1 = {R.drawable.more_updatepwd,
			R.drawable.more_findpwd, R.drawable.more_change_accout1};

	int[] menu_name_array1 = { R.string.more_title_4,
			R.string.more_title_5, R.string.more_title_7};

	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanager);

		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.more_title_15);

		title_btn_back = (Button) findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 账户菜单列表
		createListView1();
	}

	/**
	 * 创建listView适配器
	 *
	 * @param menuNameArray 菜单标题字符串资源ID
	 * @param imageResourceArray 菜单图像资源ID
	 * @return
	 */
	private SimpleAdapter getMenuAdapter(int[] menuNameArray, int[] imageResourceArray) {
		// 将资源文件转换为列表数据返回给ListView控件
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Walks the name array, so the image array must be at least as long or the index throws;
		// each row is a map whose "title" and "img" keys are bound in order to R.id.title and
		// R.id.img below.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", getApplicationContext().getString(menuNameArray[i]));
			map.put("img", imageResourceArray[i]);// 添加图像资源的ID
			data.add(map);
		}
		return new SimpleAdapter(this, data,R.layout.more_list_item, new String[]{"title", "img"},new int[]{R.id.title, R.id.img});
	}

	/**
	 * 动态创建界面
	 */
	private void createListView1() {
		cornerListView1 = (CornerListView) findViewById(R.id.account_list1);
		cornerListView1.setAdapter(getMenuAdapter(menu_name_array1, menu_image_array1));
		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty phone number means no account is bound, so the password change screen
				// is not opened.
				if (position == 0) {
					if (Common.iMyPhoneNumber.length()==0) {
						Toast.makeText(AccountManagerActivity.this, R.string.app_tip_bangding, 3000).show();
					} else {
						Intent intent = new Intent(AccountManagerActivity.this, ChangePasswordActivity.class);
						startActivity(intent);
					}
				}
				if (position == 1) {
					Intent intent = new Intent(AccountManagerActivity.this, FindPasswordActivity.class);
					startActivity(intent);
				}
				if (position == 2) {

					if (Common.iMyPhoneNumber.length()==0) {
						Toast.makeText(AccountManagerActivity.this, R.string.app_tip_bangding, 3000).show();
					} else {
						// The fields are blanked before saveUserInfo, so the stored user info is
						// overwritten with empty values rather than the old account.
						Common.iMyPhoneNumber = "";
						Common.iAccount = "";
						Common.iPassword = "";
						Common.saveUserInfo(AccountManagerActivity.this);

						Intent intentServer = new Intent(AccountManagerActivity.this,
								SysMsgNtfService.class);
						stopService(intentServer);

						Intent intent2 = new Intent();
						intent2.setClass(AccountManagerActivity.this,LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// LoginActivity in the task, and finish() then drops this screen as well.
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						finish();
					}
				}
			}
		});
	}



	private void logout_ok() {
		Common.iMyPhoneNumber = "";
		Common.iPassword = "";
	}
}
