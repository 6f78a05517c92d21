/*
 * Shows the control panel as an overlay window owned by a service. onCreate records the static
 * instance, initializes preferences and the handler, then, while no window manager is held,
 * initState fetches one, initView inflates the layout and wires UnlockIosLayout with this service
 * as its callback, and attachLockScreenView adds the view as a 25 dp strip at the bottom. Through
 * updateDisplay the layout switches the window between that strip and a full-height dimmed panel.
 * closeService or onDestroy detaches the view, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package galnovio.quickcontrol.controlpanel.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import galnovio.quickcontrol.controlpanel.R;
import galnovio.quickcontrol.controlpanel.callbacks.UpdateIkameServiceCallBack;
import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.utils.DpiUtil;
import galnovio.quickcontrol.controlpanel.utils.LockscreenUtil;
import galnovio.quickcontrol.controlpanel.utils.StaticMethod;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

@SuppressLint("HandlerLeak")
public class ControlPanelViewService extends Service implements UpdateIkameServiceCallBack {

	/**
	 * Set in onCreate, cleared in onDestroy and read by CheckPackageNameSONY to close the panel.
	 */
	private static ControlPanelViewService mLockscreenViewService;
	private static Context mContext = null;
	UnlockIosLayout layout;
	RelativeLayout rlt_layout_lock;
	/**
	 * Messages carry a boolean under the key "message": true shows the panel view, false hides it
	 * with GONE.
	 */
	private static SendMassgeHandler mMainHandler = null;
	public WindowManager mWindowManager;
	private final int LOCK_OPEN_OFFSET_VALUE = 50;
	private WindowManager.LayoutParams mParams;
	private LayoutInflater mInflater = null;
	private View mLockscreenView = null;
	private boolean mIsLockEnable = false;
	private boolean mIsSoftkeyEnable = false;
	/**
	 * Holds the id of the latest start command; closeService passes it to stopSelf, which stops
	 * the service only if no newer start has arrived.
	 */
	private int mServiceStartId = 0;

	private class SendMassgeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean aResponse = msg.getData().getBoolean("message");
			changeBackGroundLockView(aResponse);
		}
	}

	/**
	 * Callback from UnlockIosLayout. true switches the attached view to the full-height slide
	 * params, false back to the bottom strip; if the view is not attached, WindowManager throws
	 * and the exception is only printed.
	 */
	@Override
	public void updateDisplay(boolean isTouch) {
		try {
			if (isTouch) {
				mWindowManager.updateViewLayout(mLockscreenView,
						getSlideLayoutParams());
			} else {
				mWindowManager.updateViewLayout(mLockscreenView,
						getCoverLayoutParams());
				Log.e("updateDisplay", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The collapsed strip: not focusable and not touch-modal, so touches outside it reach the
	 * windows below. format is assigned twice and TRANSLUCENT, the later value, is the one used.
	 */
	private WindowManager.LayoutParams getCoverLayoutParams() {
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		localLayoutParams.gravity = Gravity.BOTTOM;
		localLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.height = (int) DpiUtil.dipToPx(mContext, 25.0F);
		localLayoutParams.format = PixelFormat.TRANSPARENT;
		localLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		localLayoutParams.format = PixelFormat.TRANSLUCENT;
		return localLayoutParams;
	}

	/**
	 * The expanded panel is as tall as the display plus the soft key height so it also covers the
	 * navigation bar area. Example: heightPixels 1920 and a soft key height of 144 give 2064. The
	 * content behind is dimmed by 0.1.
	 */
	private WindowManager.LayoutParams getSlideLayoutParams()
	  {
	    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
	    localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	    localLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
	            | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    localLayoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
	    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
	    mWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
	    localLayoutParams.height = (localDisplayMetrics.heightPixels + StaticMethod.getSoftKeyHeight());
	    localLayoutParams.format = PixelFormat.TRANSLUCENT;
	    localLayoutParams.y = 0;
	    localLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
	    localLayoutParams.dimAmount = 0.1F;
	    localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
	    return localLayoutParams;
	  }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Null before onCreate and after onDestroy; CheckPackageNameSONY checks for that before
	 * closing the panel.
	 */
	public static ControlPanelViewService getInstance() {
		return mLockscreenViewService;
	}

	/**
	 * Requires an attached view, because closeService sets mLockscreenView to null.
	 */
	public boolean getVisible() {
		return mLockscreenView.getVisibility()==View.VISIBLE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mLockscreenViewService = this;
		SharedControlpanelPreferencesUtil.init(mContext);
		mMainHandler = new SendMassgeHandler();

		// A fresh instance has no window manager yet, so the view is built and attached.
		// closeService sets the field back to null.
		if (mWindowManager == null) {
			initState();
			initView();
			attachLockScreenView();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		mServiceStartId = startId;
		SharedControlpanelPreferencesUtil.init(this);
		// START_STICKY lets the system restart the service after killing it, which runs onCreate
		// again and reattaches the view.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	private void initState() {

		mIsLockEnable = LockscreenUtil.getInstance(mContext)
				.isStandardKeyguardState();

		// The flags given here are replaced just below. attachLockScreenView only checks mParams
		// for null and attaches the view with getCoverLayoutParams().
		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// These assignments replace every flag given to the constructor rather than adding to
		// them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			mParams.flags = Integer.MIN_VALUE;
		}

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
		}

	}

	private void initView() {

		if (mInflater == null) {
			mInflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Inflated only once. The layout container is handed to UnlockIosLayout, which is opened
		// and given this service as its callback, so its touches reach updateDisplay.
		if (mLockscreenView == null) {
			mLockscreenView = mInflater.inflate(R.layout.layout_lock_screen,
					null);

			rlt_layout_lock=mLockscreenView.findViewById(R.id.rlt_layout_lock);
			layout=UnlockIosLayout.fromXml(mContext,rlt_layout_lock);
			layout.openLayout();
			layout.setUpdateDisplayCallBackListener(this);
		}

	}

	public void hideNavigationBar()
	  {
	    try
	    {
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        this.mLockscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN);
	      } 
	      // setSystemUiVisibility replaces the whole value, so on KitKat and later this flag set
	      // overrides the one just applied.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        this.mLockscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    } 
	  }

	/**
	 * Returns without attaching if any setup step left its field null.
	 */
	private void attachLockScreenView() {
		if (mWindowManager == null || mLockscreenView == null
				|| mParams == null)
			return;

		hideNavigationBar();
		// The view is added with the cover params; mParams is only checked for null and never used
		// for the window.
		mWindowManager.addView(mLockscreenView, getCoverLayoutParams());
		mLockscreenView.setFocusableInTouchMode(true);
	}

	/**
	 * Order matters: the layout is closed and the view removed before the fields are cleared, and
	 * clearing mLockscreenView makes onDestroy skip a second removeView. If a step throws, the
	 * later steps, stopSelf included, do not run.
	 */
	public void closeService() {
		try {
			layout.closeLayout();
			mWindowManager.removeView(mLockscreenView);
			mLockscreenView=null;
			mWindowManager=null;
			stopSelf(mServiceStartId);
			Log.e("CloseLayout", "aaa");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only from SendMassgeHandler; a null view throws and the exception is only printed.
	 */
	private void changeBackGroundLockView(boolean aIsDisplaySoftkey) {

		try {
			if (aIsDisplaySoftkey == true) {
				mLockscreenView.setVisibility(View.VISIBLE);
			} else {
				mLockscreenView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so that CheckPackageNameSONY sees no instance once the service is
		// destroyed.
		mLockscreenViewService = null;

		// Skipped when closeService has already detached the view.
		if (mLockscreenView != null) {
			mWindowManager.removeView(mLockscreenView);
			mLockscreenView = null;
		}

		super.onDestroy();

	}

}
