/*
 * Generic screen that shows one page chosen at launch. start puts the page's class name in the
 * intent, and init rebuilds that page through the fragment factory into fragment_holder. Pages
 * call setBarTitle to title the shared top bar.
 */
package com.dalvovan.jianguo.ui.fm;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActFmBinding;
import com.dalvovan.jianguo.ui.BaseActivityMy;

/**
 * Hosts one page, named by its class, under the top bar.
 */
public class ActFm extends BaseActivityMy {
	private static final String KEY_FRAGMENT = "fragment";
	private ActFmBinding binding;

	public static void start(Activity activity, Class<? extends Fragment> fragment) {
		Intent intent = new Intent(activity, ActFm.class);
		// Only the class name travels, so the page is built with its no-argument constructor and
		// receives no arguments bundle.
		intent.putExtra(KEY_FRAGMENT, fragment.getName());
		activity.startActivity(intent);
	}

	@Override
	protected View getLayoutView() {
		binding = ActFmBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		String name = getIntent().getStringExtra(KEY_FRAGMENT);
		if (name == null) {
			showToast(R.string.error_app);
			finish();
			return;
		}
		Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
		// Uses replace rather than add, so any page already in fragment_holder is removed first.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commitNow();
	}

	public void setBarTitle(Object title) {
		getTopBarHelper().setTitle(title);
	}

	@Override
	protected void receiveMessage(Message msg) {
	}
}
