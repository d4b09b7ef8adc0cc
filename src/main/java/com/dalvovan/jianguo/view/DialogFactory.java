package com.dalvovan.jianguo.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.DialogCommonBinding;
import com.xy.vpnsdk.l.OnDialogClickListener;

/**
 * The app's message dialog (dialog_common): an optional title, the text, and up to two buttons.
 * A button's click closes the dialog after telling the listener; cancelling it calls onClose.
 */
public class DialogFactory {
	private final Activity activity;
	private Dialog dialog;

	public DialogFactory(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Texts are string resource ids or text. With neither button given, one "确定" button shows.
	 */
	public void show(Object title, Object text, Object left, Object right, int dialogType, OnDialogClickListener listener) {
		DialogCommonBinding binding = DialogCommonBinding.inflate(activity.getLayoutInflater());
		if (left == null && right == null) {
			left = R.string.sure;
		}
		setText(binding.tvTitle, title);
		setText(binding.tvContent, text);
		setText(binding.tvLeft, left);
		setText(binding.tvRight, right);
		binding.viewLeft.setVisibility(left == null ? View.GONE : View.VISIBLE);
		binding.viewRight.setVisibility(right == null ? View.GONE : View.VISIBLE);
		dialog = new Dialog(activity);
		dialog.setContentView(binding.getRoot());
		dialog.setOnCancelListener(d -> {
			if (listener != null) listener.onClose();
		});
		binding.viewLeft.setOnClickListener(v -> {
			close();
			if (listener != null) listener.onClickLeftButton();
		});
		binding.viewRight.setOnClickListener(v -> {
			close();
			if (listener != null) listener.onClickRightButton();
		});
		dialog.show();
	}

	private static void setText(TextView view, Object text) {
		if (text == null) {
			view.setVisibility(View.GONE);
		} else if (text instanceof Integer) {
			view.setText((Integer) text);
		} else {
			view.setText(String.valueOf(text));
		}
	}

	public boolean isShow() {
		return dialog != null && dialog.isShowing();
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
