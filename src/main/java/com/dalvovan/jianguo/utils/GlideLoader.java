/*
 * Static shortcuts that load an image into an ImageView through the app's Glide entry point, bound
 * to the fragment's lifecycle: a resource id as it is, or a URL with the given request options.
 */
package com.dalvovan.jianguo.utils;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.dalvovan.jianguo.GlideApp;

public class GlideLoader {
	public static RequestOptions options = new RequestOptions();

	public static void load(Fragment fragment, int resId, ImageView view) {
		GlideApp.with(fragment).load(resId).into(view);
	}

	public static void load(Fragment fragment, String url, ImageView view, RequestOptions options) {
		GlideApp.with(fragment).load(url).apply(options).into(view);
	}
}
