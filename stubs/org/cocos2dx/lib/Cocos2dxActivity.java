// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity that
// loads no native library and has no GL view.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    private boolean mEnableVirtualButton = true;

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }
}
