package galnovio.quickcontrol.controlpanel.utils;

import android.content.Context;

public class DpiUtil {

    /**
     * Converts density-independent pixels to pixels for the display's density.
     */
    public static float dipToPx(Context pContext, float pDip) {
        return pDip * pContext.getResources().getDisplayMetrics().density;
    }
}
