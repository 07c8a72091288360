/*
 * Requests, in a single call, only those runtime permissions the activity has not yet been
 * granted, through one lazily created shared instance.
 */
package cn.tallavia.ccgamelibs;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that are not yet granted. Callers check for API 23 first.
 */
public class PermissionManager {

	private static final int REQUEST_CODE = 1;

	private static PermissionManager mInstance;

	public static PermissionManager getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionManager();
		}
		return mInstance;
	}

	public void checkAndRequestPermission(Activity activity, String... permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When every permission is already granted, no request is made and no system prompt
		// appears; otherwise the answer reaches the activity's onRequestPermissionsResult under
		// request code 1.
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}
	}

}
