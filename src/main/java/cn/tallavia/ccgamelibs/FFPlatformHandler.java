/*
 * Stores the activity given to init in a static field, replacing any earlier one.
 */
package cn.tallavia.ccgamelibs;

import cn.tallavia.halma.mi.AppActivity;

public class FFPlatformHandler {

	private static AppActivity mActivity;

	public static void init(AppActivity activity) {
		mActivity = activity;
	}

}
