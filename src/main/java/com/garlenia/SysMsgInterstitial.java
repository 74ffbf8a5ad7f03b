/*
 * Shows the system message passed in the SYS_MSG intent extra and offers two buttons: one opens
 * YaloeActivity and closes this screen, the other only closes it. The extra must be present,
 * because it is read and then dereferenced with toString.
 */
package com.garlenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SysMsgInterstitial extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sys_msg_tip);
        
        Button _btnNotifyApp 		=	 (Button) findViewById(R.id.notify_app);
        _btnNotifyApp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switchToApp();
            }
        });
        
        Button _btnNotifyCancel		=	 (Button) findViewById(R.id.notify_cancel);
        _btnNotifyCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView _SysMsg			=	(TextView) findViewById(R.id.tv_sys_msg);
        _SysMsg.setText(getIntent().getStringExtra("SYS_MSG").toString());
    }
    
    /**
     * Starts YaloeActivity and then finishes, so this screen does not stay on the back stack
     * beneath it.
     */
    void switchToApp(){
    	Intent _Intent				=	new Intent(SysMsgInterstitial.this,YaloeActivity.class);
		startActivity(_Intent);
        finish();
    }
}
