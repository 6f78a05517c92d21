/*
 * Shows a short toast with the given message in the given context.
 */
package galnovio.quickcontrol.controlpanel.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context pContext, String pMessage) {
        Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT).show();
    }
}
