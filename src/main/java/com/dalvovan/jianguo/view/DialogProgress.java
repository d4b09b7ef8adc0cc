/*
 * Each show call builds a new waiting dialog with a loading image and an optional message. The
 * last one is kept so that isShow and close act on it.
 */
package com.dalvovan.jianguo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.DialogProgressBinding;

/**
 * The waiting dialog (dialog_progress) with its message.
 */
public class DialogProgress {
	private final Activity activity;
	private Dialog dialog;

	public DialogProgress(Activity activity) {
		this.activity = activity;
	}

	/**
	 * msg is a string resource id or text; a listener makes the dialog cancellable.
	 */
	public void show(Object msg, DialogInterface.OnCancelListener listener) {
		DialogProgressBinding binding = DialogProgressBinding.inflate(activity.getLayoutInflater());
		binding.img.setImageResource(R.drawable.loading);
		// A null msg leaves the layout's own message text in place.
		if (msg instanceof Integer) {
			binding.message.setText((Integer) msg);
		} else if (msg != null) {
			binding.message.setText(String.valueOf(msg));
		}
		// Each show overwrites the reference, so close and isShow only reach the latest dialog.
		dialog = new Dialog(activity);
		dialog.setContentView(binding.getRoot());
		// Without a listener, the back key cannot cancel the dialog, and only close dismisses it.
		dialog.setCancelable(listener != null);
		dialog.setOnCancelListener(listener);
		dialog.show();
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
