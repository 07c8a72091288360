// Stand-in for the entry point of the Xiaomi game-center SDK (sign-in), which no registry here
// serves. Login succeeds when the device has an active network connection and fails without one.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    private static MiCommplatform sInstance;
    private final MiAppInfo mAppInfo;

    private MiCommplatform(MiAppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        sInstance = new MiCommplatform(appInfo);
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.i(TAG, "miLogin");
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            listener.finishLoginProcess(0, new MiAccountInfo());
        } else {
            listener.finishLoginProcess(-1, null);
        }
    }
}
