/*
 * Drives ControlPanelActivity through its real lifecycle under Robolectric and checks its effects
 * on shared preferences, services, toasts, the panel strip and dialogs. Each test opens a fresh
 * activity after setUp points the preferences at the test application. A tap on the switch is
 * expected to flip ENABLE_SERVICE and show a toast. Through the receiver, that tap then starts or
 * stops ControlPanelViewService and CheckPackageNameSONY. The back tests cover the arrow, which
 * finishes at once, and the back key, which asks for a rating first.
 */
package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.services.CheckPackageNameSONY;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;
import galnovio.quickcontrol.controlpanel.screens.ControlPanelActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's preference setters and getters work on this run's
        // application.
        SharedControlpanelPreferencesUtil.init(RuntimeEnvironment.getApplication());
    }

    private ControlPanelActivity open() {
        // setup() takes the activity through create, start and resume, so whatever the screen
        // reads at start-up has already run when a test looks at it.
        return Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
    }

    @Test
    public void opensWithTheSavedFlagAndSavesTheSonyFlag() {
        SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
        // The build is faked as a Sony maker and model; opening the screen is then expected to
        // store CHECK_SONY_DEVICE as "1".
        ShadowBuild.setManufacturer("Sony");
        ShadowBuild.setModel("G8341");

        SwitchButton onOff = open().findViewById(R.id.btn_sw_on_off);

        assertTrue(onOff.isChecked());
        assertEquals("1", SharedControlpanelPreferencesUtil.getCHECK_SONY_DEVICE());
    }

    @Test
    public void tapOnTheSwitchTurnsTheCentreOnAndTheReceiverStartsThePanel() {
        ControlPanelActivity activity = open();

        Host.tap(activity.findViewById(R.id.btn_sw_on_off));

        assertEquals("true", SharedControlpanelPreferencesUtil.getENABLE_SERVICE());
        assertEquals("Control Center Is ON", ShadowToast.getTextOfLatestToast());
        // The first service started after the tap must be the panel service.
        Intent started = Host.nextStartedService();
        assertEquals(ControlPanelViewService.class.getName(), started.getComponent().getClassName());
        // Once the panel is started, its strip must be attached to the window with a layout height
        // of 25.
        Host.startPanel(32 * 1024, 10 * 1024);
        View strip = UnlockIosLayout.getInstance().getRootView();
        assertTrue(strip.isAttachedToWindow());
        assertEquals(25, ((WindowManager.LayoutParams) strip.getLayoutParams()).height);
    }

    @Test
    public void tapOnTheSwitchWhenOnClosesThePanelAndStopsBothServices() {
        SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
        // The centre starts on, with the panel and the Sony guard running, so the tap is expected
        // to detach the strip and stop both services.
        Host.startPanel(32 * 1024, 10 * 1024);
        Robolectric.buildService(CheckPackageNameSONY.class).create();
        View strip = UnlockIosLayout.getInstance().getRootView();
        ControlPanelActivity activity = open();

        Host.tap(activity.findViewById(R.id.btn_sw_on_off));

        assertEquals("false", SharedControlpanelPreferencesUtil.getENABLE_SERVICE());
        assertEquals("Control Center Is OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(strip.isAttachedToWindow());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stopped services come out in the order they were stopped: the panel service first, then
        // the guard.
        assertEquals(ControlPanelViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(CheckPackageNameSONY.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        // A click on the switch itself, as accessibility gives it, turns the centre on again.
        activity.findViewById(R.id.btn_sw_on_off).performClick();
        assertEquals("true", SharedControlpanelPreferencesUtil.getENABLE_SERVICE());
        assertEquals("Control Center Is ON", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backArrowFinishesAndBackKeyAsksForARating() {
        ControlPanelActivity activity = open();
        // The back arrow finishes at once, with no dialog.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        // The back key shows a rating dialog instead. Its positive button opens this package's
        // store page and finishes the activity; the neutral button only finishes it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please, rate this apps 5 star!!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("market://details?id=galnovio.quickcontrol.controlpanel",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        // Null shows that the neutral button starts nothing, while the activity still finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
