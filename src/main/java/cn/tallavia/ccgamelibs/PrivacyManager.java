/*
 * Gates first use behind a consent dialog and remembers the answer in the activity's private
 * preferences. getInstance must run first, because every method reads the static activity it
 * stores. showPrivacyDialog and showConfirmDialog call each other: declining opens the confirm
 * dialog, whose second button returns to the consent dialog and whose first ends the process.
 * Agreeing stores false under the flag key and hands control to the activity's
 * agreedPrivacyHandler.
 */
package cn.tallavia.ccgamelibs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.tallavia.halma.mi.AppActivity;
import cn.tallavia.halma.mi.R;

public class PrivacyManager {


	private static AppActivity mActivity;
	
	private static PrivacyManager mInstance;

	/**
	 * Later calls return the same instance and keep the latest caller's activity, so a relaunched
	 * activity gets the dialog and the handler.
	 */
	public static PrivacyManager getInstance(AppActivity activity) {
		if (mInstance == null) {
			mInstance = new PrivacyManager();
		}
		mActivity = activity;
		return mInstance;
	}

	/**
	 * Whether the consent dialog still needs to show. It is true when absent, and agreeing writes
	 * false.
	 */
	private static final String NEED_SHOW_PRIVACY = "ff_is_dhajklhgajklg";

	public boolean isNeedShowPrivacy() {
		// getPreferences is scoped to the activity class, so the flag lives only in that
		// activity's own preference file.
		SharedPreferences pre = mActivity.getPreferences(Context.MODE_PRIVATE);
		return pre.getBoolean(NEED_SHOW_PRIVACY, true);
	}

	public void agreedPrivecy() {
		SharedPreferences pre = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(NEED_SHOW_PRIVACY,false);
		// commit writes synchronously, so the flag is stored before the handler starts permission
		// requests and login.
		editor.commit();
		if (mActivity != null) {
			mActivity.agreedPrivacyHandler();
		}
	}


	public void showPrivacyDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.show();
		// Not cancelable, so back presses and outside touches cannot close it and the user must
		// press one of the two buttons.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window == null) { return; }

		// The custom layout is set after show so that it replaces the dialog's default content in
		// the window that show created.
		window.setContentView(R.layout.rh_dialog);

		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Plain assignment drops every other window flag and keeps only the dim; with dimAmount
		// 0.5 the screen behind is half darkened.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		
		TextView titleView = window.findViewById(R.id.tv_title);
		TextView contentView = window.findViewById(R.id.tv_1);
		TextView noView = window.findViewById(R.id.tv_cancel);
		TextView yesView = window.findViewById(R.id.tv_agree);

		titleView.setText("用户协议与隐私政策");

		noView.setText("不同意");
		noView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the confirm dialog opens, so only one dialog is on screen at a
				// time.
				dialog.dismiss();
				showConfirmDialog();
			}

		});

		yesView.setText("同意并继续");
		yesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is stored and the activity's follow-up starts before this dialog closes.
				agreedPrivecy();
				dialog.dismiss();
			}
		});

		contentView.setText("感谢您的选择，我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");

		// The span offsets below count characters in this string, so any change to its wording
		// must move them too.
		SpannableStringBuilder spanString = new SpannableStringBuilder();
		String content = "感谢您的选择，我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
		spanString.append(content);

		// Character ranges of 《隐私政策》 and 《用户协议》 in the text above
		spanString.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				// Links show in blue but without the default underline.
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				PlatformHandler.showPrivacy();
			}

		}, 57, 63, 0);

		spanString.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				PlatformHandler.showUserAgreement();
			}

		}, 64, 70, 0);
		
		// Without LinkMovementMethod the TextView does not pass touches to the clickable spans.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		// Replaces the plain text set earlier with the version that carries the two links.
		contentView.setText(spanString, TextView.BufferType.SPANNABLE);

	}

	private void showConfirmDialog() {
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

		titleView.setText("提醒");

		noView.setText("退出游戏");
		noView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the process at once; the flag was never written, so the consent dialog
				// appears again on the next launch.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		yesView.setText("再想想");
		yesView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reopens the consent dialog; the two dialogs can alternate any number of times.
				showPrivacyDialog();
			}
		});

		contentView.setText("您需要同意我们的用户协议和隐私政策才能进入游戏");
	}

}
