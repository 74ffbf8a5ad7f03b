/*
 * Full-screen "calling" overlay built on a PopupWindow. initCallWindow inflates the layout once;
 * on every call it then refreshes the title, name and area texts, resets the wait animation and
 * shows the window centred on the anchor view's window. The cancel link both dismisses the window
 * and stops MediaPlayService. closeCallWindow only dismisses, so a playback service that is
 * running keeps running.
 */
package com.garlenia.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlenia.R;
import com.garlenia.service.MediaPlayService;

public class CallPopWindowTool {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private LinearLayout waitlayout;
	private View mView;

	public CallPopWindowTool(Context pContext) {
		this.mContext = pContext;
	}

	public void initCallWindow(View pView, String pName, String pArea,
			String pTitle, boolean pAnimation) {
		// The popup and its view are created once per tool instance and then reused, so later
		// calls only rebind the texts and the click listener on the same view.
		if (mPopupWindow == null || mView == null) {// 创建弹出窗口
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_calling3, null);
			mPopupWindow = new PopupWindow(mView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		((TextView) mView.findViewById(R.id.tv_title))
				.setText(pTitle);
		((TextView) mView.findViewById(R.id.tv_name)).setText(pName);
		((TextView) mView.findViewById(R.id.tv_area)).setText(pArea);
		//动画效果
		((ImageView) mView.findViewById(R.id.iv_state))
				.setImageResource(R.anim.callwait_animation);
		// The drawable is cast to AnimationDrawable, so R.anim.callwait_animation must be an
		// animation-list; it runs only when pAnimation is true.
		if (pAnimation) {
			AnimationDrawable animation = (AnimationDrawable) ((ImageView) this.mView
					.findViewById(R.id.iv_state)).getDrawable();
			animation.start();
		}
		mView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						Intent _Intent = new Intent(mContext,
								MediaPlayService.class);
						mContext.stopService(_Intent);
					}
				});

		mPopupWindow.showAtLocation(pView, Gravity.CENTER, 0, 0);
	}

	/*
	 * 关闭弹出窗口
	 */
	public void closeCallWindow() {
		// Safe to call before initCallWindow or twice in a row.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
