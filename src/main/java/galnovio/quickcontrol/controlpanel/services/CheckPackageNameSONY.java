/*
 * Polls the foreground app's package name once a second and uses it to take the control panel down
 * while the Sony camera is in front. When that package is seen and ControlPanelViewService has a
 * live instance, the panel is closed and its service is stopped. A later poll that sees another
 * package restarts the panel when the ENABLE_SERVICE preference is "true". The polling runnable is
 * posted from onStartCommand, reposts itself after each run and is removed in onDestroy.
 */
package galnovio.quickcontrol.controlpanel.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.receivers.ControlPanelReceivers;
import galnovio.quickcontrol.controlpanel.utils.ForegroundAppUtil;
import galnovio.quickcontrol.controlpanel.utils.ToastUtil;

public class CheckPackageNameSONY extends Service {
	public static final String TAG = "FindPackageNameService";
	private ActivityManager mActivityManager;
	private View mLayoutTest;
	public WindowManager mWindowManager;
	private LayoutInflater mInflater;
    private Button button;
	private Handler mHandler = new Handler();
	/**
	 * Set when this service stopped the panel for the camera; it makes the restart happen once
	 * after the camera leaves the foreground instead of on every poll.
	 */
	private boolean closedForCamera;
	private boolean runThread = true;

	/**
	 * Assigned in onCreate; getInstance returns it, so it is null until the service has been
	 * created.
	 */
	public static CheckPackageNameSONY checkSonyService;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		checkSonyService=this;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The window manager and inflater are fetched once, but the activity manager is refetched
		// on each start command.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		if (mInflater == null) {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// mLayoutTest is never assigned here, so every start command schedules the check.
		if (mLayoutTest == null) {
			startCheck();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The check stops with the service.
		mHandler.removeCallbacks(mCheckForegroundTask);
		super.onDestroy();
	}

	public static CheckPackageNameSONY getInstance() {
		return checkSonyService;
	}
	
	@SuppressLint("NewApi")
	Runnable mCheckForegroundTask=new Runnable() {

		@Override
		public void run() {
			String[] activePackages = null;

			// KITKAT_WATCH is API 20: newer systems ask ForegroundAppUtil, older ones read the top
			// running task.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				activePackages = getActivePackages();
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				activePackages = getActivePackagesCompat();
			}
			if (activePackages != null) {
				for (String activePackage : activePackages) {
					Log.d(TAG, activePackage);
					try {
						if (activePackage != null) {
							// Close the panel while the Sony camera is in the foreground, restore it afterwards
							if(activePackage.equals("com.sonyericsson.android.camera")){
								// Nothing is stopped if the panel service has no instance, and
								// closedForCamera stays false, so no restart follows.
								if(ControlPanelViewService.getInstance()!=null){
									closedForCamera = true;
									ControlPanelViewService.getInstance().closeService();
									ControlPanelReceivers.startLockscreenIntent = new Intent(CheckPackageNameSONY.this, ControlPanelViewService.class);
									stopService(ControlPanelReceivers.startLockscreenIntent);
								}
							}else{
								// Example: one poll sees the camera and sets the flag; the next
								// poll sees any other package, the preference reads "true", so the
								// panel service starts and the flag clears. With the preference
								// off the flag stays set and the restart waits.
								if (SharedControlpanelPreferencesUtil.getENABLE_SERVICE().equals("true")
										&& closedForCamera == true) {
									ControlPanelReceivers.startLockscreenIntent = new Intent(CheckPackageNameSONY.this, ControlPanelViewService.class);
									startService(ControlPanelReceivers.startLockscreenIntent);
									closedForCamera = false;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
			
			// Reached when no package was reported: the top running task is read directly and its
			// package shown in a toast.
			if (activePackages.length == 0) {
				ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);
				String foregroundTaskPackageName = info.topActivity.getPackageName();

				PackageManager pm = getPackageManager();
				PackageInfo foregroundAppPackageInfo = null;
				try {
					foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String foregroundTaskAppName = foregroundAppPackageInfo.applicationInfo.packageName;
				Log.d(TAG, foregroundTaskAppName);
				ToastUtil.showToast(CheckPackageNameSONY.this, "bbbb" + foregroundTaskAppName);
			}
			// Rescheduling here keeps the loop running every 1000 ms until onDestroy removes the
			// callback.
			mHandler.postDelayed(this, 1000);
		}
		
	};

	public void startCheck() {
		// The first check runs one second after scheduling, not immediately.
		mHandler.postDelayed(mCheckForegroundTask, 1000);
	}

	@SuppressWarnings("deprecation")
	String[] getActivePackagesCompat() {
		final List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
		final ComponentName componentName = taskInfo.get(0).topActivity;
		final String[] activePackages = new String[1];
		activePackages[0] = componentName.getPackageName();
		return activePackages;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	String[] getActivePackages() {
		final Set<String> activePackages = new HashSet<String>();
		final String packageName = ForegroundAppUtil.getForegroundApp();
		activePackages.add(packageName);
		return activePackages.toArray(new String[activePackages.size()]);
	}
}
