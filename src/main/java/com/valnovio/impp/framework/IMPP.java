/*
 * Application object that other code reaches through the static getInstance(); onCreate sets it up
 * once. Base activities register here in onCreate and leave in onDestroy, so exitApp can finish
 * them before it kills the process. It also holds the navigator, the data store, the map manager
 * and the handler. It runs an idle lock as well: a 5-minute timer that user input in the base
 * activities restarts. When the timer fires, UnlockTask opens the unlock screen and stops the
 * timer until onUnlocked arms it again.
 */
package com.valnovio.impp.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Process;

import com.baidu.mapapi.BMapManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.DataStore;
import com.valnovio.impp.map.MapErrorListener;
import com.valnovio.impp.net.ApiClient;

import java.util.ArrayList;

public class IMPP extends Application {
	private static IMPP instance = null;

	private ArrayList activities = null;

	private BMapManager mapManager;

	private ActivityNavigator navigator = null;

	private DataStore serviceManager;

	private Handler handler = null;
	
	private Activity currentActivity = null;

	private Runnable idleTask;

	/**
	 * True only between startIdleTimer and stopIdleTimer; this stops the task being posted twice
	 * and keeps restartIdleTimer from arming a stopped timer.
	 */
	private boolean idleTimerActive = false;

	protected void addActivity(Activity activity) {
		activities.add(activity);
	}

	public ActivityNavigator getNavigator() {
		return navigator;
	}

	protected void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exitApp() {
		if (activities != null) {
			for (int i = 0; i < activities.size(); i++) {
				Activity activity = (Activity) activities.get(i);
				if(activity != null && !activity.isFinishing())
					activity.finish();
			}
		}
		Process.killProcess(Process.myPid());
	}

	public void setCurrentActivity(Activity newActivity) {
		currentActivity = newActivity;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public static IMPP getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}
	
	public BMapManager getMapManager() {
		return mapManager;
	}

	protected void restartIdleTimer() {
		if (idleTimerActive) {
			handler.removeCallbacks(idleTask);
			// Removing before reposting leaves at most one pending task, so the 5 * 60 * 1000 =
			// 300000 ms count starts again from the latest interaction.
			handler.postDelayed(idleTask, 5 * 60 * 1000);
		}
	}

	public void startIdleTimer() {
		if (!idleTimerActive) {
			handler.postDelayed(idleTask, 5 * 60 * 1000);
			idleTimerActive = true;
		}
	}

	/** After a successful unlock the 5-minute lock is armed again. */
	public void onUnlocked() {
		startIdleTimer();
	}

	public void stopIdleTimer() {
		if (idleTimerActive) {
			handler.removeCallbacks(idleTask);
			idleTimerActive = false;
		}
	}
	
	public DataStore getServiceManager() {
		return serviceManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, so getInstance() returns this object for every call made later in this
		// method.
		instance = this;
		AppConfig.init();
		ApiClient.getInstance().init(this);

		// Created here on the main thread, so the idle task and the upgrade messages both run on
		// that thread.
		handler = new UpgradeHandler();

		navigator = new ActivityNavigator();

		activities = new ArrayList();
		
		serviceManager = new DataStore();
		
		mapManager = new BMapManager(this);
		mapManager.init(
				"YOUR_BAIDU_MAP_KEY", new MapErrorListener(
						this.getApplicationContext()));

		// 设置定位数据提示
		mapManager.getLocationManager()
				.setNotifyInternal(10, 5);
		mapManager.start();

		idleTask = new UnlockTask();
	}
	
	public void onTerminate() {
        if (mapManager != null) {
        	mapManager.destroy();
        	mapManager = null;
        }
        super.onTerminate();
    }
}
