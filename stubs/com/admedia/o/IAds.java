/*
 * Stand-in for the ad SDK's interstitial call. The real SDK is a third-party ad service that is
 * not rebuilt here: this shows nothing and only logs where the app asks for an ad.
 */
package com.admedia.o;

import android.content.Context;
import android.util.Log;

public class IAds {

    public static void showAds(String placement, Context context) {
        Log.d("IAds", "ad asked for (stand-in, none shown): " + placement);
    }
}
