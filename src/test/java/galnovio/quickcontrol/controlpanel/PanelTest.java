/*
 * Robolectric tests of the panel window run by ControlPanelViewService. They cover dragging the
 * bottom strip, the toggles and sliders and the device state they write, and the flash icon. They
 * also cover the shortcut icons through ActionActivity and the battery, memory and storage
 * figures. Each test starts the panel through Host with a fake data partition sized in MB before
 * it touches any view.
 */
package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import galnovio.quickcontrol.controlpanel.screens.ActionActivity;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dragUpExpandsThePanelAndATouchCollapsesIt() {
        Host.startPanel(32 * 1024, 10 * 1024);
        // 4000 MB total with 1000 MB free is 3000/4000 used, which the panel shows as "75%" once
        // it expands.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000L * 1024 * 1024;
        memory.availMem = 1000L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        View strip = UnlockIosLayout.getInstance().getRootView();

        // The finger goes down at y 20, moves to 10, then to -300 above the strip's top, and
        // lifts. That upward drag grows the window to the full display height.
        Host.touch(strip, 100, 20, 10, -300);

        assertEquals(app.getResources().getDisplayMetrics().heightPixels,
                ((WindowManager.LayoutParams) strip.getLayoutParams()).height);
        assertEquals("75%", Host.<TextView>panelView(R.id.txt_param_memory).getText().toString());

        // A single touch at y 5 on the expanded window collapses it back to a 25-pixel strip.
        Host.touch(strip, 100, 5);

        assertEquals(25, ((WindowManager.LayoutParams) strip.getLayoutParams()).height);
    }

    @Test
    public void togglesShowAndSwitchTheDeviceState() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on before the panel starts, so the checkbox must come up checked from
        // the real device state.
        wifi.setWifiEnabled(true);
        Host.startPanel(32 * 1024, 10 * 1024);
        CheckBox wifiBox = Host.panelView(R.id.ckb_layout_slideup_wifi);
        assertTrue(wifiBox.isChecked());

        // Each click flips the matching state: Wi-Fi goes off, the ringer goes silent and
        // auto-rotation is written as 1.
        wifiBox.performClick();
        Host.<CheckBox>panelView(R.id.ckb_layout_slideup_mute).performClick();
        Host.<CheckBox>panelView(R.id.ckb_layout_slideup_orientation).performClick();

        assertFalse(wifi.isWifiEnabled());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void slidersWriteBrightnessAndVolumeAndFollowOutsideVolumeChanges() {
        Host.startPanel(32 * 1024, 10 * 1024);
        SeekBar brightness = Host.panelView(R.id.skb_layout_slideup_brightness);
        // Progress goes to 200 and then to 5; only 200 reaches the brightness setting, and the
        // second value leaves it unchanged.
        brightness.setProgress(200);
        brightness.setProgress(5);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        SeekBar volume = Host.panelView(R.id.skb_layout_slideup_volume);
        volume.setProgress(7);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume change made outside the panel and announced by the volume-changed broadcast
        // moves the slider to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Host.idle();
        assertEquals(3, volume.getProgress());
    }

    @Test
    public void flashIconSwitchesTheTorchOrTellsThereIsNoFlash() {
        // With the flash feature present, the first click opens the static camera in torch mode
        // and the second releases it to null. With the feature removed, a click shows the "No
        // Camera Flash" dialog instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Host.startPanel(32 * 1024, 10 * 1024);
        ImageView flash = Host.panelView(R.id.imv_layout_slideup_flash);

        flash.performClick();
        Host.idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, UnlockIosLayout.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_slide_flash_pressed, shadowOf(flash.getDrawable()).getCreatedFromResId());

        flash.performClick();
        Host.idle();
        assertNull(UnlockIosLayout.camera);
        assertEquals(R.drawable.ic_slide_flash_normal, shadowOf(flash.getDrawable()).getCreatedFromResId());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        flash.performClick();
        assertEquals("No Camera Flash", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void shortcutsOpenTheirSystemScreensAndTheIconsWorkAgain() {
        Host.startPanel(32 * 1024, 10 * 1024);
        UnlockIosLayout panel = UnlockIosLayout.getInstance();
        // Parallel arrays give each shortcut its expected key and system action. Each click
        // records a start of ActionActivity with the key. Building that activity from the recorded
        // intent must then start the system action, finish, and leave the three icons clickable.
        int[] ids = {R.id.imv_layout_slideup_calculator, R.id.imv_layout_slideup_timmer, R.id.imv_layout_slideup_camera,
                R.id.imv_layout_slideup_settings, R.id.ckb_layout_slideup_plane};
        String[] keys = {"calculator", "alarm", "camera", "settings", "airplane"};
        String[] actions = {Intent.ACTION_MAIN, AlarmClock.ACTION_SHOW_ALARMS, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                Settings.ACTION_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS};
        for (int i = 0; i < ids.length; i++) {
            Host.panelView(ids[i]).performClick();
            Intent toAction = shadowOf(app).getNextStartedActivity();
            assertEquals(keys[i], toAction.getStringExtra("key_start"));

            ActionActivity action = Robolectric.buildActivity(ActionActivity.class, toAction).setup().get();

            assertEquals(actions[i], shadowOf(action).getNextStartedActivity().getAction());
            assertTrue(action.isFinishing());
            assertTrue(panel.imvLayoutSlideupCalculator.isClickable() && panel.imvLayoutSlideupTimmer.isClickable()
                    && panel.imvLayoutSlideupCamera.isClickable());
        }
    }

    @Test
    public void statsShowBatteryAndStorage() {
        Host.startPanel(32 * 1024, 10 * 1024);
        // Level 21 on a scale of 50 gives 21*100/50 = 42%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Host.idle();
        assertEquals("42%", Host.<TextView>panelView(R.id.txt_param_battery).getText().toString());
        // 32768 MB total with 10240 MB free leaves 22528 MB used, shown as "22/32 G".
        assertEquals("22/32 G", Host.<TextView>panelView(R.id.txt_param_storage).getText().toString());
    }

    @Test
    public void storageUnderOneGigabyteFreeCountsAsAllButOneUsed() {
        // With 512 MB free, less than one gigabyte, the used figure reads 31 of 32 rather than 32
        // of 32.
        Host.startPanel(32 * 1024, 512);
        assertEquals("31/32 G", Host.<TextView>panelView(R.id.txt_param_storage).getText().toString());
    }
}
