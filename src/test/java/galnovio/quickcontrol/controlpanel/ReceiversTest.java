/*
 * Checks the app's broadcast receivers under Robolectric. A boot broadcast starts
 * ControlPanelViewService only when the saved ENABLE_SERVICE flag is the string "true".
 * ControlPanelReceivers starts nothing for an action it does not handle.
 */
package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.receivers.ControlPanelReceivers;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsThePanelOnlyWhenTheCentreIsOn() {
        SharedControlpanelPreferencesUtil.init(app);
        SharedControlpanelPreferencesUtil.setENABLE_SERVICE("false");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The looper is idled before the started-service queue is read, so the receiver has had
        // its chance to run; without this, an empty queue would prove nothing.
        Host.idle();
        assertNull(Host.nextStartedService());

        SharedControlpanelPreferencesUtil.setENABLE_SERVICE("true");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(ControlPanelViewService.class.getName(), Host.nextStartedService().getComponent().getClassName());
    }

    @Test
    public void controlPanelReceiverIgnoresOtherActions() {
        // The extra that would turn the centre on is attached, so the null result shows that the
        // action alone decides, not a missing extra.
        new ControlPanelReceivers().onReceive(app, new Intent("other.action").putExtra("On_Off", "true"));
        assertNull(Host.nextStartedService());
    }
}
