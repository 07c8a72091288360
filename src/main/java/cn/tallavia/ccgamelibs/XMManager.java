/*
 * Shows a blocking login-required dialog when the game's account login fails. init stores the
 * activity that every later call uses, and showLogoutDialog does nothing until it has run. The
 * dialog either ends the process or calls the activity's xmLogin again, whose failure path reopens
 * this dialog, so the user stays here until login succeeds or they quit.
 */
package cn.tallavia.ccgamelibs;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.tallavia.halma.mi.AppActivity;
import cn.tallavia.halma.mi.R;

public class XMManager {

	private static AppActivity mActivity;

	public static void init(AppActivity activity) {
		mActivity = activity;
	}

	public static void showLogoutDialog() {
		if (mActivity == null) { return; }
		// runOnUiThread builds the dialog on the UI thread, as view code requires, whichever
		// thread the login callback ran on.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showExitDialog();
			}
		});
	}

	private static void showExitDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.show();
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window == null) { return; }

		window.setContentView(R.layout.rh_dialog);

		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);

		TextView titleView = window.findViewById(R.id.tv_title);
		TextView contentView = window.findViewById(R.id.tv_1);
		TextView noView = window.findViewById(R.id.tv_cancel);
		TextView yesView = window.findViewById(R.id.tv_agree);

		titleView.setText("提 醒");

		noView.setText("退出游戏");
		noView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kills the process directly, skipping normal activity teardown.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		yesView.setText("登陆游戏");
		yesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before retrying, so a repeated failure shows one fresh dialog instead
				// of a stack of them.
				dialog.dismiss();
				mActivity.xmLogin();
			}
		});

		contentView.setText("您需要先登陆才能继续游戏");
	}

}
