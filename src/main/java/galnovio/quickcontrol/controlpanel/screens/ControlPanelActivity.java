/*
 * Settings screen that switches the control centre on or off. Tapping the switch or its row writes
 * the enable flag through SharedControlpanelPreferencesUtil, shows a toast and sends the
 * "on.off.service" broadcast, which ControlPanelReceivers turns into starting or stopping the
 * services. The preferences must be initialised in onCreate before any flag is read or written,
 * and both onCreate and onResume set the switch from the stored flag. Pressing back opens a rating
 * dialog instead of closing at once.
 */
package galnovio.quickcontrol.controlpanel.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.admedia.o.IAds;
import com.admedia.s.Action;
import com.kyleduo.switchbutton.SwitchButton;

import galnovio.quickcontrol.controlpanel.R;
import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.utils.SystemUtil;
import galnovio.quickcontrol.controlpanel.utils.ToastUtil;

public class ControlPanelActivity extends Activity implements View.OnClickListener {


    private ImageButton btnBack;

    private SwitchButton btnSwOnOff;

    Intent startLockscreenIntent;

    private RelativeLayout rltCach;
    private RelativeLayout rltTitleSetting;
    private RelativeLayout rltOnOffService;

    /**
     * Must run after setContentView, since the lookups search the inflated layout; the back
     * button, the switch and the row all use this activity as their click listener.
     */
    private void findViews() {
        rltTitleSetting = findViewById(R.id.rlt_title_setting);
        btnBack = findViewById(R.id.btn_back);
        rltCach = findViewById(R.id.rlt_cach);
        rltOnOffService = findViewById(R.id.rlt_on_off_service);
        btnSwOnOff = findViewById(R.id.btn_sw_on_off);

        btnBack.setOnClickListener(this);
        btnSwOnOff.setOnClickListener(this);
        rltOnOffService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnSwOnOff) {
            // The switch has already flipped itself before this runs, so an unchecked switch
            // turns the centre off and a checked one turns it on; the state is saved and broadcast.
            if (!btnSwOnOff.isChecked()) {
                // A null instance means no service is running, so only the flag, the toast and the
                // broadcast are updated.
                ControlPanelViewService lock = ControlPanelViewService.getInstance();
                if (lock != null) {
                    lock.closeService();
                }
                btnSwOnOff.setChecked(false);
                SharedControlpanelPreferencesUtil.setENABLE_SERVICE("false");
                ToastUtil.showToast(ControlPanelActivity.this, "Control Center Is OFF");
                broadcastIntent("on.off.service", "false");
                IAds.showAds("close_service_setting", this);
            } else {
                btnSwOnOff.setChecked(true);
                SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
                ToastUtil.showToast(ControlPanelActivity.this, "Control Center Is ON");
                broadcastIntent("on.off.service", "true");
            }
        } else if (v == rltOnOffService) {
            // The row does not toggle itself, so the current state decides. For example, a checked
            // switch (service on) is turned off, and an unchecked one is turned on.
            if (btnSwOnOff.isChecked()) {
                ControlPanelViewService lock = ControlPanelViewService.getInstance();
                if (lock != null) {
                    lock.closeService();
                }
                btnSwOnOff.setChecked(false);
                SharedControlpanelPreferencesUtil.setENABLE_SERVICE("false");
                ToastUtil.showToast(ControlPanelActivity.this, "Control Center Is OFF");
                broadcastIntent("on.off.service", "false");
                IAds.showAds("close_service_setting", this);
            } else {
                btnSwOnOff.setChecked(true);
                SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
                ToastUtil.showToast(ControlPanelActivity.this, "Control Center Is ON");
                broadcastIntent("on.off.service", "true");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        Action.start(this,"smart_control");


        // Must come before the flag writes below and before getENABLE_SERVICE, because both use
        // the static handle that init sets.
        SharedControlpanelPreferencesUtil.init(this);

        // Stores "1" or "0" for the device-name check; a name containing the checked substring
        // stores "1". ControlPanelReceivers reads this flag to decide whether to start
        // CheckPackageNameSONY.
        if (SystemUtil.getDeviceName().contains("Sony")) {
            SharedControlpanelPreferencesUtil.setCHECK_SONY_DEVICE("1");
        } else {
            SharedControlpanelPreferencesUtil.setCHECK_SONY_DEVICE("0");
        }

        if (SharedControlpanelPreferencesUtil.getENABLE_SERVICE().equals("true")) {
            btnSwOnOff.setChecked(true);
        } else btnSwOnOff.setChecked(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the stored flag whenever the screen comes back to the front, so the switch
        // follows the saved value rather than its last drawn state.
        if (SharedControlpanelPreferencesUtil.getENABLE_SERVICE().equals("true")) {
            btnSwOnOff.setChecked(true);
        } else btnSwOnOff.setChecked(false);
    }

    /**
     * Tries the store app's market URI first. If no activity handles it, falls back to the web
     * store page, and if that also fails, shows a toast.
     */
    public void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e2) {
                Toast.makeText(this, "unable to find market app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back is intercepted: the activity finishes only from one of the two dialog buttons, so
        // cancelling the dialog without a button keeps the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please, rate this apps 5 star!!");
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                IAds.showAds("back_apps", ControlPanelActivity.this);
                finish();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                launchMarket();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends an implicit broadcast carrying the value under the extra key "On_Off", the same action
     * and key ControlPanelReceivers reads; pOnnOff must be exactly "true" for the services to
     * start there.
     */
    public void broadcastIntent(String pAction, String pOnnOff) {
        Intent intent = new Intent();
        intent.setAction(pAction);
        intent.putExtra("On_Off", pOnnOff);
        sendBroadcast(intent);
    }


}
