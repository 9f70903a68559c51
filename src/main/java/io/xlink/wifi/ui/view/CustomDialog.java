/*
 * Builds dialogs of two kinds: a plain progress dialog, and untitled dialogs made from a layout
 * whose views callers reach with findViewById. The error dialog fills the shared layout's title,
 * message and cancel button.
 */
package io.xlink.wifi.ui.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.xlink.wifi.ui.R;

public class CustomDialog extends Dialog {

	private CustomDialog(Context context) {
		super(context);
		// Must run before setContentView in createMicroDialog, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** 带标题和提示文字的等待框，可按返回键取消 */
	public static Dialog createProgressDialog(Context context, String title, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 提示框：取消按钮调用listener，listener为null时关闭提示框 */
	public static CustomDialog createErrorDialog(Context context, String title, String msg, View.OnClickListener listener) {
		final CustomDialog dialog = createMicroDialog(context, R.layout.xlink_dialog_view);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);
		// With no listener, the cancel button just dismisses the dialog. A given listener replaces
		// that behaviour, so it must close the dialog itself if it should.
		if (listener == null) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
		return dialog;
	}

	/** 显示layoutId布局的对话框，调用者可用findViewById取其中的控件 */
	public static CustomDialog createMicroDialog(Context context, int layoutId) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setContentView(layoutId);
		return dialog;
	}
}
