/*
 * Lazily creates one shared wrapper around the keyguard service. It reports whether the lock
 * screen lacks a secure credential.
 */
package galnovio.quickcontrol.controlpanel.utils;

import android.app.KeyguardManager;
import android.content.Context;

public class LockscreenUtil {

    private static LockscreenUtil mLockscreenUtil;
    private final KeyguardManager mKeyguardManager;

    private LockscreenUtil(Context pContext) {
        mKeyguardManager = (KeyguardManager) pContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static synchronized LockscreenUtil getInstance(Context pContext) {
        if (mLockscreenUtil == null) {
            // The application context is kept rather than the caller's, so this long-lived
            // singleton does not hold on to an activity. The synchronized getter creates a single
            // instance across threads.
            mLockscreenUtil = new LockscreenUtil(pContext.getApplicationContext());
        }
        return mLockscreenUtil;
    }

    /**
     * True when the keyguard is a plain one, secured by no PIN, pattern or password.
     */
    public boolean isStandardKeyguardState() {
        return !mKeyguardManager.isKeyguardSecure();
    }
}
