/*
 * Turns battery-changed broadcasts into a whole percentage and a plugged flag, and passes both to
 * the callback given at construction.
 */
package galnovio.quickcontrol.controlpanel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Reports the battery percentage and whether the device is plugged in, on each battery change.
 */
public class InforBatteryReceiver extends BroadcastReceiver {

    public interface BatteryReceiverCallback {
        void onInfoBattery(int percent, boolean isPlug);
    }

    private final BatteryReceiverCallback mCallback;

    public InforBatteryReceiver(BatteryReceiverCallback pCallback) {
        mCallback = pCallback;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(pIntent.getAction())) {
            // The level is scaled against EXTRA_SCALE rather than taken as out of 100. Level 21
            // with scale 50 gives 21*100/50 = 42, and integer division rounds down, so 21 of 55
            // gives 38. Any nonzero EXTRA_PLUGGED value counts as plugged.
            int level = pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = pIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean isPlug = pIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            mCallback.onInfoBattery(level * 100 / scale, isPlug);
        }
    }
}
