/*
 * Reacts to the "on.off.service" broadcast by starting or stopping ControlPanelViewService and
 * CheckPackageNameSONY. When the "On_Off" extra equals "true", the view service starts, and the
 * checker also starts but only when the stored device-check flag is "1". Any other value stops
 * both services. The static intent fields keep the last intent built for each service.
 */
package galnovio.quickcontrol.controlpanel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.services.CheckPackageNameSONY;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;

public class ControlPanelReceivers extends BroadcastReceiver {
    public static String TAG = "ControlPanelReceivers";
    public static Intent startLockscreenIntent;
    public static Intent startCheckSonyServiceIntent;

    @Override
    public void onReceive(Context pContext, Intent pIntent) {

        if (pContext != null) {
            // Initialised on every receive because the preference getters read a static handle
            // that stays null until init runs.
            SharedControlpanelPreferencesUtil.init(pContext);

            if (pIntent.getAction().equals("on.off.service")) {
                String state = pIntent.getExtras().getString("On_Off");
                Log.d(TAG, state);
                // Any value other than exactly "true", such as "false" or "TRUE", falls through to
                // the stop branch.
                if (state.equals("true")) {
                    //+ start control panel service
                    startControlService(pContext);
                    if (SharedControlpanelPreferencesUtil.getCHECK_SONY_DEVICE().equals("1")) {
                        startCheckSONYService(pContext);
                    }
                } else {
                    stopService(pContext);
                    stopCheckSONYService(pContext);
                }
            }
        }
    }


    private void startControlService(Context pContext) {
        startLockscreenIntent = new Intent(pContext,
                ControlPanelViewService.class);
        pContext.startService(startLockscreenIntent);
    }

    /**
     * Exceptions from closing or stopping are caught and printed, so the receive call still
     * completes if shutdown fails.
     */
    public void stopService(Context pContext) {
        try {
            // Nothing is stopped when no live instance exists. closeService runs before the
            // system stopService call.
            if (ControlPanelViewService.getInstance() != null) {
                ControlPanelViewService.getInstance().closeService();
                startLockscreenIntent = new Intent(pContext,
                        ControlPanelViewService.class);
                pContext.stopService(startLockscreenIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service without checking for an existing instance; the caller decides through the
     * stored flag.
     */
    private void startCheckSONYService(Context pContext) {
        try {
            startCheckSonyServiceIntent = new Intent(pContext, CheckPackageNameSONY.class);
            pContext.startService(startCheckSonyServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void stopCheckSONYService(Context pContext) {
        try {
            // Only a live instance leads to stopService, and unlike stopService above, no close
            // method is called first.
            if (CheckPackageNameSONY.getInstance() != null) {
                startCheckSonyServiceIntent = new Intent(pContext, CheckPackageNameSONY.class);
                pContext.stopService(startCheckSonyServiceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
