/*
 * Maps a "key_start" extra to a system intent and launches it. It then makes three shortcut icons
 * on the panel layout clickable again and finishes at once. The last created instance is kept in a
 * static field for getInstance.
 */
package galnovio.quickcontrol.controlpanel.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import galnovio.quickcontrol.controlpanel.utils.ToastUtil;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

/**
 * Started by the panel's shortcuts with a "key_start" extra. It opens the matching system screen,
 * makes the panel's calculator, timer and camera icons clickable again and finishes; it shows no
 * screen of its own.
 */
public class ActionActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older activity does not wipe a newer one's reference.
     */
    private static ActionActivity mActionActivity;

    public static ActionActivity getInstance() {
        return mActionActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionActivity = this;
        // Any key other than the four named ones, a missing extra (null) included, falls through
        // to the general settings screen.
        String key = getIntent().getStringExtra("key_start");
        Intent intent;
        if ("calculator".equals(key)) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR);
        } else if ("alarm".equals(key)) {
            intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        } else if ("camera".equals(key)) {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else if ("airplane".equals(key)) {
            intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        // When no app handles the intent, a toast names the key, and the activity still re-enables
        // the icons and finishes.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "unable to find " + key + " app");
        }
        // The panel may not exist, so its icons are touched only when getInstance returns a
        // layout.
        UnlockIosLayout layout = UnlockIosLayout.getInstance();
        if (layout != null) {
            layout.imvLayoutSlideupCalculator.setClickable(true);
            layout.imvLayoutSlideupTimmer.setClickable(true);
            layout.imvLayoutSlideupCamera.setClickable(true);
        }
        finish();
    }

    public void onFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mActionActivity == this) {
            mActionActivity = null;
        }
        super.onDestroy();
    }
}
