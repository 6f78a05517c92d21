package galnovio.quickcontrol.controlpanel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;

import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

/**
 * The host's and the device's part for the tests: the data partition's size, async tasks run in
 * line, services started as the system starts them, touches, and the app in front.
 */
final class Host {

    /** StatFs blocks in one MB. */
    static final int MB = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the panel service as the system does, on a device with the given data partition. */
    static ControlPanelViewService startPanel(int totalMb, int availableMb) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalMb * MB, availableMb * MB, availableMb * MB);
        ControlPanelViewService service = Robolectric.buildService(ControlPanelViewService.class)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    static <T extends View> T panelView(int id) {
        return UnlockIosLayout.getInstance().findViewById(id);
    }

    /** The next service start the app asked for, or null. */
    static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** A finger put down at (x, y) of the window that holds the view, moved to each further y, then lifted. */
    static void touch(View view, float x, float... ys) {
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, ys[i], 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        idle();
    }

    /** A tap on the middle of the view, through its window. */
    static void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        touch(view, location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    /** A process of this machine whose command line is the package name stands for the app in front. */
    static Process appInFront(String packageName, String setup) throws Exception {
        Process process = new ProcessBuilder("bash", "-c", setup + "exec -a " + packageName + " sleep 30").start();
        for (int i = 0; i < 200 && !cmdline(process).startsWith(packageName); i++) {
            Thread.sleep(10);
        }
        return process;
    }

    private static String cmdline(Process process) throws Exception {
        return new String(Files.readAllBytes(Paths.get("/proc", Long.toString(process.pid()), "cmdline")));
    }
}
