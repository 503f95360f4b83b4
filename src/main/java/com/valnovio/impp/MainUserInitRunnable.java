package com.valnovio.impp;

import android.util.Log;

import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.crypto.CipherHelper;
import com.valnovio.impp.helper.PasswordVerifier;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.user.UserStore;

class MainUserInitRunnable implements Runnable {
	
	final MainActivity activity;
	
	MainUserInitRunnable(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Log.i("IMPP", "初始化用户数据!");
		// A missing user id gives 0, which is still passed to both stores.
		int userId = IMPP.getInstance().getServiceManager().getInt("USER_ID", 0);
		CipherHelper.getInstance().setUserId(userId);
		UserStore.getInstance().setUserId(userId);
		
		// The user id must be set before this, since assets are unpacked into that user's
		// directory.
		CardAppManager.extractCardAssets(IMPP.getInstance().getApplicationContext(),
				UserStore.getInstance().getUserDir());

		StorageManager.getInstance().init();
		// After a re-login from Bind phone (no main screen) a user with a password gets the idle
		// lock at once; at start it is armed by the unlock.
		if (activity == null && PasswordVerifier.hasPassword(IMPP.getInstance()))
			IMPP.getInstance().startIdleTimer();
		// The flag is set last, so it marks init as done only after storage init has finished.
		IMPP.getInstance().getServiceManager().putBoolean(MainActivity.USER_INIT_KEY, true);
	}
}
