package com.dalvovan.jianguo.plug;

import android.app.Activity;
import android.view.View;

import com.dalvovan.jianguo.databinding.TopBarBinding;

/**
 * The screen's top bar (top_bar): its title, and the back button that closes the screen.
 */
public class TopBarHelper {
	private final TopBarBinding binding;

	public TopBarHelper(Activity activity, View viewBar) {
		binding = TopBarBinding.bind(viewBar);
		binding.ivBarLeft.setImageResource(android.R.drawable.ic_media_previous);
		binding.ivBarLeft.setOnClickListener(v -> activity.finish());
	}

	/**
	 * A string resource id, or any text.
	 */
	public void setTitle(Object title) {
		if (title instanceof Integer) {
			binding.tvBarTitle.setText((Integer) title);
		} else {
			binding.tvBarTitle.setText(String.valueOf(title));
		}
	}
}
