package galnovio.quickcontrol.controlpanel.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class StaticMethod {

    // Height of the on-screen navigation keys found by the last hasSoftKeys call, 0 when none.
    private static int mSoftKeyHeight;

    /**
     * True when the display's real size is larger than its usable size, that is when on-screen
     * navigation keys take part of it. The height difference is kept for getSoftKeyHeight.
     */
    public static boolean hasSoftKeys(Context pContext, WindowManager pWindowManager) {
        Display display = pWindowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics usableMetrics = new DisplayMetrics();
        display.getMetrics(usableMetrics);
        mSoftKeyHeight = realMetrics.heightPixels - usableMetrics.heightPixels;
        return mSoftKeyHeight > 0 || realMetrics.widthPixels > usableMetrics.widthPixels;
    }

    public static int getSoftKeyHeight() {
        return mSoftKeyHeight;
    }
}
