/*
 * Settings screen. The connect-mode and reconnect-retry rows both open ActSetSelect with a key
 * naming the option, and the cache row empties the app's cache folder. The cache size is measured
 * by walking that folder and is shown in bytes, KB or MB, first in init and again after each
 * clearing.
 */
package com.dalvovan.jianguo.ui.set;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.databinding.ActSetBinding;
import com.dalvovan.jianguo.ui.BaseActivityMy;

import java.io.File;
import java.util.Locale;

/**
 * Settings: connect mode and reconnect retries (chosen on ActSetSelect), and the cache.
 */
public class ActSet extends BaseActivityMy {
	private ActSetBinding binding;

	@Override
	protected View getLayoutView() {
		binding = ActSetBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		getTopBarHelper().setTitle("设置");
		binding.viewConMode.setOnClickListener(v -> select("key_con_mode"));
		binding.viewDisconRetry.setOnClickListener(v -> select("key_reconnect_retry"));
		binding.viewClearCache.setOnClickListener(v -> {
			delete(getCacheDir());
			showCacheSize();
			showMsg("缓存已清除");
		});
		showCacheSize();
	}

	private void select(String optKey) {
		Intent intent = new Intent(this, ActSetSelect.class);
		intent.putExtra("optKey", optKey);
		startAct(intent);
	}

	private void showCacheSize() {
		long size = size(getCacheDir());
		// Below 1024 the size is shown in bytes, below 1048576 in KB with one decimal, and
		// otherwise in MB: 1536 shows 1.5KB and 3145728 shows 3.0MB. Locale.US keeps the decimal
		// point a dot.
		binding.tvCache.setText(size < 1024 ? size + "B" : size < 1024 * 1024
				? String.format(Locale.US, "%.1fKB", size / 1024f) : String.format(Locale.US, "%.1fMB", size / 1048576f));
	}

	private static long size(File file) {
		// listFiles returns null for a plain file, which ends the recursion with that file's
		// length. A folder that cannot be listed is also counted by its own length.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += size(child);
		}
		return size;
	}

	/**
	 * Deletes what the folder holds, not the folder.
	 */
	private static void delete(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
				// Children are emptied first because File.delete does not remove a folder that
				// still holds files. A failed delete is ignored, and the next showCacheSize still
				// counts that file.
				child.delete();
			}
		}
	}

	@Override
	protected void receiveMessage(Message msg) {
	}
}
