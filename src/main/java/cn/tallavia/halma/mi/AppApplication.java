/*
 * Initializes the game-center SDK once per process, before any activity starts, with the app's id
 * and key. The init callback only logs, whatever the status, and the splash-end callback does
 * nothing.
 */
package cn.tallavia.halma.mi;

import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_APP_ID");
        appInfo.setAppKey("YOUR_APP_KEY");
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> newFeatures, int status) {
                Log.i("Sudoku","Init success");
            }

            @Override
            public void onMiSplashEnd() {
            }
        });

    }
}
