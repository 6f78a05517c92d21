/*
 * Stand-in for the ad SDK's start call. The real SDK is a third-party ad service that is not
 * rebuilt here: this starts nothing and only logs that the app started it.
 */
package com.admedia.s;

import android.content.Context;
import android.util.Log;

public class Action {

    public static void start(Context context, String appKey) {
        Log.d("Action", "ad SDK started (stand-in): " + appKey);
    }
}
