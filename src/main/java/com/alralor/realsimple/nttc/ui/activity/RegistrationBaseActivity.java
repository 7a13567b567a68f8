/*
 * Base for registration screens: it sets an action bar with an up icon and finishes the activity
 * when the clear-registration-history broadcast arrives. The receiver is registered in onCreate
 * and unregistered in onDestroy, and the menu key is consumed.
 */
package com.alralor.realsimple.nttc.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

public class RegistrationBaseActivity extends BaseActivity {
	private BroadcastReceiver mClearHistoryReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionbarWithUpTitleIcon(0, 0, true);

		mClearHistoryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any matching broadcast finishes every live registration screen, closing the
				// whole flow at once.
				finish();
			}
		};
		
		registerReceiver(mClearHistoryReceiver, new IntentFilter("com.alralor.realsimple.nttc.intent.ACTION_CLEAR_REGISTRATION_HISTORY"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mClearHistoryReceiver);
	}

	@Override
	protected String getMyClassname() {
		return RegistrationBaseActivity.class.getSimpleName();
	}
	
	/**
	 * Consumes the menu key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
		    return super.onKeyDown(keyCode, event);
		}
	}
}
