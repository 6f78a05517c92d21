/*
 * Static helpers that read and switch device state for the panel: Wi-Fi, Bluetooth, auto-rotation,
 * ringer mode, brightness and flash support. They also give the device name and the data
 * partition's size, plus a formatter for byte counts. Each call goes straight to a system service,
 * the settings table or StatFs and keeps no state. setBrightness alone depends on a live
 * ControlPanelViewService instance.
 */
package galnovio.quickcontrol.controlpanel.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;

public class SystemUtil {

    /**
     * Manufacturer and model, "Sony G8341", or the model alone when it already starts with the
     * manufacturer; first letter upper case.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive, so a model that starts with the manufacturer in
        // different letter case still gets the manufacturer prepended.
        String name = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static boolean isWifiEnble(Context pContext) {
        return getWifiManager(pContext).isWifiEnabled();
    }

    public static void toggleWiFi(Context pContext, boolean pEnable) {
        getWifiManager(pContext).setWifiEnabled(pEnable);
    }

    private static WifiManager getWifiManager(Context pContext) {
        return (WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A device without Bluetooth reads as off.
     */
    public static boolean isBluetoothEnble() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetooth(boolean pEnable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the call does nothing. enable and disable only start the change, so
        // isBluetoothEnble can still report the old state right after.
        if (adapter == null) {
            return;
        }
        if (pEnable) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static boolean isAutoOrientaitonEnable(Context pContext) {
        // A missing setting reads as 0, so auto-rotation counts as on only when the stored value
        // is exactly 1.
        return Settings.System.getInt(pContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setAutoOrientationEnabled(Context pContext, boolean pEnable) {
        // Writing a system setting needs the write-settings permission; putInt throws a
        // SecurityException without it.
        Settings.System.putInt(pContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, pEnable ? 1 : 0);
    }

    public static boolean isSilentEnable(Context pContext) {
        return getAudioManager(pContext).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static void setSilentEnable(Context pContext, boolean pEnable) {
        // Turning silent off always goes to normal ringing, never to vibrate, whatever mode was
        // set before.
        getAudioManager(pContext).setRingerMode(pEnable
                ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }

    private static AudioManager getAudioManager(Context pContext) {
        return (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The screen brightness, 0-255.
     */
    public static int getBrightness(Context pContext) {
        return Settings.System.getInt(pContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * Writes the screen brightness (0-255) in manual mode, through the live
     * ControlPanelViewService, which the caller checks first.
     */
    public static void setBrightness(int pBrightness) {
        ContentResolver resolver = ControlPanelViewService.getInstance().getContentResolver();
        // Switching to manual mode first makes the written level stick; in automatic mode the
        // system would keep adjusting the brightness itself.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, pBrightness);
    }

    public static boolean isFlashSupported(PackageManager pPackageManager) {
        return pPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Bytes of the data partition.
     */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long comes before the multiply so that large partitions do not overflow int:
        // 8,388,608 blocks of 4096 bytes is 32 GB.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * Bytes free on the data partition.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Bytes as KB or MB, with a comma every three digits: "31,250MB".
     */
    public static String formatSize(long pSize) {
        String suffix = null;
        // Each step divides by 1024 and truncates. 32,768,000,000 bytes becomes 32,000,000 KB and
        // then 31,250 MB. A value under 1024, such as 500, keeps no suffix and gives "500".
        if (pSize >= 1024) {
            suffix = "KB";
            pSize /= 1024;
            if (pSize >= 1024) {
                suffix = "MB";
                pSize /= 1024;
            }
        }
        StringBuilder result = new StringBuilder(Long.toString(pSize));
        // Commas go in from the right end leftward, so each insert leaves the earlier positions in
        // place. For "1234567" the first comma goes at index 4, giving "1234,567", then at index
        // 1, giving "1,234,567". The loop stops above 0, so no comma leads the number.
        for (int comma = result.length() - 3; comma > 0; comma -= 3) {
            result.insert(comma, ',');
        }
        if (suffix != null) {
            result.append(suffix);
        }
        return result.toString();
    }
}
