package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.time.Duration;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.services.CheckPackageNameSONY;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

@RunWith(RobolectricTestRunner.class)
public class SonyGuardTest {

    /** A process of this machine whose command line is the package name stands for the app in front. */
    static Process appInFront(String packageName, String setup) throws Exception {
        Process process = new ProcessBuilder("bash", "-c", setup + "exec -a " + packageName + " sleep 30").start();
        for (int i = 0; i < 200 && !RulesTest.cmdline(process).startsWith(packageName); i++) {
            Thread.sleep(10);
        }
        return process;
    }

    @Test
    public void sonyCameraInFrontClosesThePanelAndAnotherAppStartsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedControlpanelPreferencesUtil.init(app);
        SharedControlpanelPreferencesUtil.setCHECK_SONY_DEVICE("1");
        SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
        app.sendBroadcast(new Intent("on.off.service").putExtra("On_Off", "true"));
        Host.idle();
        assertEquals(ControlPanelViewService.class.getName(), Host.nextStartedService().getComponent().getClassName());
        Intent guard = Host.nextStartedService();
        assertEquals(CheckPackageNameSONY.class.getName(), guard.getComponent().getClassName());
        Host.startPanel(32 * 1024, 10 * 1024);
        View strip = UnlockIosLayout.getInstance().getRootView();

        Process camera = appInFront("com.sonyericsson.android.camera", "");
        Robolectric.buildService(CheckPackageNameSONY.class, guard).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(strip.isAttachedToWindow());
        assertEquals(ControlPanelViewService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        camera.destroy();
        camera.waitFor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(ControlPanelViewService.class.getName(), Host.nextStartedService().getComponent().getClassName());
    }
}
