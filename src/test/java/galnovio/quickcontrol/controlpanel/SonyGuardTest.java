/*
 * Follows the Sony camera guard from start to end. With the Sony flag set, an on.off.service
 * broadcast starts the panel service and then CheckPackageNameSONY. While a process named as the
 * Sony camera is in front, the guard detaches the strip and stops the panel service. Once that
 * process exits, the panel service is started again. After the guard is destroyed, the camera no
 * longer affects the panel.
 */
package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.services.CheckPackageNameSONY;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

@RunWith(RobolectricTestRunner.class)
public class SonyGuardTest {

    @Test
    public void sonyCameraInFrontClosesThePanelAndAnotherAppStartsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedControlpanelPreferencesUtil.init(app);
        // With CHECK_SONY_DEVICE at "1", the broadcast is expected to start the guard right after
        // the panel service.
        SharedControlpanelPreferencesUtil.setCHECK_SONY_DEVICE("1");
        SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
        app.sendBroadcast(new Intent("on.off.service").putExtra("On_Off", "true"));
        Host.idle();
        assertEquals(ControlPanelViewService.class.getName(), Host.nextStartedService().getComponent().getClassName());
        // The guard's start intent is kept so that the same intent can be handed to buildService
        // below.
        Intent guard = Host.nextStartedService();
        assertEquals(CheckPackageNameSONY.class.getName(), guard.getComponent().getClassName());
        Host.startPanel(32 * 1024, 10 * 1024);
        View strip = UnlockIosLayout.getInstance().getRootView();

        Process camera = Host.appInFront("com.sonyericsson.android.camera", "");
        ServiceController<CheckPackageNameSONY> guardService =
                Robolectric.buildService(CheckPackageNameSONY.class, guard).create().startCommand(0, 1);
        // Advancing the main looper by one second of fake time gives the guard a chance to see the
        // camera process in front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(strip.isAttachedToWindow());
        assertEquals(ControlPanelViewService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        camera.destroy();
        // waitFor makes sure the camera process has exited before time is advanced, so the guard
        // cannot still find it in front.
        camera.waitFor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(ControlPanelViewService.class.getName(), Host.nextStartedService().getComponent().getClassName());

        // Once the guard is stopped, the camera no longer closes the panel.
        Host.startPanel(32 * 1024, 10 * 1024);
        strip = UnlockIosLayout.getInstance().getRootView();
        // With the guard destroyed, two seconds with the camera in front must leave the strip
        // attached.
        guardService.destroy();
        camera = Host.appInFront("com.sonyericsson.android.camera", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.destroy();
        assertTrue(strip.isAttachedToWindow());
    }
}
