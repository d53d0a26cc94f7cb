/*
 * Builds two modal CustomDialog prompts that back presses cannot cancel. The first offers
 * re-login. On either of its buttons it posts FinishEvent.FINISH_ALL on the default EventBus and
 * clears JPush notifications. The second is a consent prompt whose middle text carries a
 * caller-supplied clickable span. Its confirm button runs the caller's listener only once the
 * dialog's checkbox is ticked.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.view.CustomDialog;

import de.greenrobot.event.EventBus;

public class DialogUtils {
	/**
	 * The context resolves strings and also starts LoginActivity. The intent sets no new-task
	 * flag, so an Activity context is needed for that start.
	 */
	public static void dialog(final Context context, String message){
		final CustomDialog dialog = new CustomDialog.Builder(context).getDialog();
		dialog.setTitle(context.getResources().getString(R.string.prompt_info));
		dialog.setMessage(message);
		dialog.setCancelable(false);

		dialog.setPositiveButton(context.getResources().getString(R.string.relogin),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// FINISH_ALL is posted first, and only then is the login screen launched.
						EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						// 退出软件，清除推送通知
						JPushInterface.clearAllNotifications(context);
					}
				});
		dialog.setNegativeButton(context.getResources().getString(
				R.string.btn_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
				// 退出软件，清除推送通知
				JPushInterface.clearAllNotifications(context);
			}
		});
		dialog.getPositiveButton().setTextColor(context.getResources().getColor(R.color.actionbar_res_color));
		dialog.show();
	}

	/**
	 * The span cs covers the whole nine-character agreement title, so a click anywhere in that
	 * title reaches cs. The listener runs only from a ticked confirm.
	 */
	public static void privacyDialog(final Context context, View.OnClickListener listener, ClickableSpan cs) {
		final CustomDialog dialog = new CustomDialog.Builder(context).getDialog();
		dialog.setTitle(context.getResources().getString(R.string.prompt_info));
		String messSS = "请你务必审慎阅读、充分理解服务协议和隐私政策各条款，你可以阅读《";
		dialog.setMessage(messSS);

		SpannableString spannableString2 = new SpannableString("用户协议和隐私政策");
		spannableString2.setSpan(cs, 0, "用户协议和隐私政策".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		dialog.appendMessage(spannableString2);

		String messSE = "》了解详细信息。如你同意，请点击'同意'开始接受我们的服务。";
		dialog.appendMessage(messSE);

		dialog.showCheckBox();
		dialog.setMovementMethod();
		dialog.setCancelable(false);

		dialog.setPositiveButton(context.getResources().getString(R.string.OK),
				v -> {
					// With the box unticked, a long toast appears and the handler returns without
					// dismissing. The user stays on the dialog until they tick the box or cancel.
					if (!dialog.isCheck()) {
						Toast.makeText(context, "请阅读并同意服务协议和隐私政策", Toast.LENGTH_LONG).show();
						return;
					}
					// The caller's listener gets the clicked button view and runs before the
					// dialog is dismissed.
					listener.onClick(v);
					dialog.dismiss();
				});

		dialog.setNegativeButton(context.getResources().getString(R.string.btn_cancel),
				v -> {
					dialog.dismiss();
					// Unlike the re-login dialog, cancelling here posts FINISH_ALL without
					// clearing push notifications.
					EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
				});
		dialog.getPositiveButton().setTextColor(context.getResources().getColor(R.color.actionbar_res_color));
		dialog.show();
	}
}
