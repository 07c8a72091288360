// Stand-in for the ad service that PlatformHandler.initAds starts; it is not rebuilt and shows no ads.
package com.xiaomi.ad;

import android.content.Context;
import android.util.Log;

public class AdService {

    public static void start(Context context) {
        Log.i("AdService", "started");
    }
}
