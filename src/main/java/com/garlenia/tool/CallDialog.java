/*
 * Dialog that shows the customer-service phone number from Common.serviceTel with a cancel button
 * and a call button, and hands each click to a DialogListener the caller supplies. The layout is
 * inflated in onCreate, so the buttons exist only once the dialog is first shown. onClick passes
 * the clicked view's id, which lets the listener tell the two buttons apart and decide whether to
 * dial or dismiss.
 */
package com.garlenia.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlenia.Common;
import com.garlenia.R;

public class CallDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private DialogListener mDialogListener;
	private TextView mTextView;
	private TextView mtvTitle;
	private Button cannel, dialogcall;

	public CallDialog(Context context) {
		super(context);
	}

	public CallDialog(Context context, int theme, DialogListener pDialogListener) {
		super(context, theme);
		this.mContext = context;
		// Only this constructor stores a listener, and onClick calls that listener.
		this.mDialogListener = pDialogListener;
	}
	public CallDialog(Context context, int theme, String gifmin) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.call_dialog);
		mtvTitle = (TextView) this.findViewById(R.id.dialog_title);
		
		mTextView = (TextView) this.findViewById(R.id.dialog_centent);
		mTextView.setText("客服电话："+Common.serviceTel+"(工作时间：早上九点-晚上6点30)");
		cannel = (Button) this.findViewById(R.id.dialog_cannel);
		dialogcall = (Button) this.findViewById(R.id.dialog_call);
		cannel.setOnClickListener(this);
		dialogcall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mDialogListener.OnDialogListener(v.getId());
	}

	public interface DialogListener {
		void OnDialogListener(int id);
	}
}
