/*
 * Hosts the game and runs its start-up sequence. One second after creation it checks stored
 * consent and shows the consent dialog if needed; on agreement it requests runtime permissions,
 * reports consent to the game-center SDK, starts ads and begins login. PrivacyManager calls back
 * into agreedPrivacyHandler, so first-time consent and later launches both end up there. A login
 * failure hands off to XMManager's dialog, which can call xmLogin again.
 */
package cn.tallavia.halma.mi;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import cn.tallavia.ccgamelibs.FFPlatformHandler;
import cn.tallavia.ccgamelibs.PermissionManager;
import cn.tallavia.ccgamelibs.PlatformHandler;
import cn.tallavia.ccgamelibs.PrivacyManager;
import cn.tallavia.ccgamelibs.XMManager;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private AppActivity mActivity;
    private Handler mHandler;
    private final int MSG_CHECK_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, setup stops here so the helpers, dialogs
        // and login are not started a second time.
        if (!isTaskRoot()) { return; }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Lets content extend into short-edge display cutouts on Android 9 and later.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PlatformHandler.init(this);
        FFPlatformHandler.init(this);
        XMManager.init(this);
        // Created on the UI thread without a looper argument, so messages run on the main looper;
        // any other message code is consumed and ignored.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != MSG_CHECK_LOGIN) {
                    return true;
                }
                showPrivacyDialog();
                return true;
            }
        });
        Message m = mHandler.obtainMessage();
        m.what = MSG_CHECK_LOGIN;
        // The consent check runs 1000 ms after creation.
        mHandler.sendMessageDelayed(m, 1000);
    }

    @Override
    protected void onDestroy() {
        // A check still pending would show the dialog on this finished activity.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHECK_LOGIN);
        }
        super.onDestroy();
    }

    private void showPrivacyDialog() {
        if (PrivacyManager.getInstance(this).isNeedShowPrivacy()) {
            PrivacyManager.getInstance(this).showPrivacyDialog();
        } else {
            agreedPrivacyHandler();
        }
    }

    public void agreedPrivacyHandler() {
        // Runtime permissions exist only from API 23, so older versions skip the request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionManager.getInstance().checkAndRequestPermission(this,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            );
        }
        // 回传用户已同意协议状态。
        MiCommplatform.getInstance().onUserAgreed(this);

        PlatformHandler.initAds();

        // 进入登录
        xmLogin();
    }


    public void xmLogin() {
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo account) {
                switch (code) {
                    case 0:
                        // 登陆成功。
                        break;
                    default:
                        // 登陆失败
                        XMManager.showLogoutDialog();
                        break;
                }
            }
        });

    }

}
