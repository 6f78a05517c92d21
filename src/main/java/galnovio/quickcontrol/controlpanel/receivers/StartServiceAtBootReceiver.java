/*
 * After boot completes, starts ControlPanelViewService only if the stored enable flag is the
 * string "true", the value ControlPanelActivity saves when the switch is on.
 */
package galnovio.quickcontrol.controlpanel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;

public class StartServiceAtBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are initialised before the action check because getENABLE_SERVICE needs the
        // handle; any other action is ignored.
        SharedControlpanelPreferencesUtil.init(context);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
           if (SharedControlpanelPreferencesUtil.getENABLE_SERVICE().equals("true")){
               Intent serviceLauncher = new Intent(context, ControlPanelViewService.class);
               context.startService(serviceLauncher);
               Log.v("TEST", "Service loaded at start");
           }

        }
    }
}
