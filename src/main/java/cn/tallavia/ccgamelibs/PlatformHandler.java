/*
 * Keeps the activity from init in a static field and uses it both to start the ad service and to
 * open the privacy policy and user agreement pages through ACTION_VIEW intents, so every other
 * method needs init to have run.
 */
package cn.tallavia.ccgamelibs;

import android.content.Intent;
import android.net.Uri;

import com.xiaomi.ad.AdService;

import cn.tallavia.halma.mi.AppActivity;

/**
 * Starts the ads and opens the privacy policy and user agreement pages. init must run first.
 */
public class PlatformHandler {

	private static final String PRIVACY_URL = "https://example.com/privacy.html";
	private static final String USER_AGREEMENT_URL = "https://example.com/agreement.html";

	private static AppActivity mActivity;

	public static void init(AppActivity activity) {
		mActivity = activity;
	}

	public static void initAds() {
		AdService.start(mActivity);
	}

	public static void showPrivacy() {
		openUrl(PRIVACY_URL);
	}

	public static void showUserAgreement() {
		openUrl(USER_AGREEMENT_URL);
	}

	/**
	 * Any app that handles ACTION_VIEW for the URL may open it; the tests check only the intent's
	 * action and data string.
	 */
	private static void openUrl(String url) {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

}
