/*
 * A Glide target that writes results straight into one ImageView: the loaded drawable once it is
 * ready, and the placeholder once the load is cleared.
 */
package com.dalvovan.jianguo.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Puts a loaded image into the view.
 */
public class MyCustomTarget extends CustomTarget<Drawable> {
	private final ImageView view;

	public MyCustomTarget(ImageView view) {
		this.view = view;
	}

	@Override
	public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
		view.setImageDrawable(resource);
	}

	/**
	 * Called when the request is cleared. The view must let go of the old drawable here, so it is
	 * swapped for the placeholder; a null placeholder leaves the view empty.
	 */
	@Override
	public void onLoadCleared(@Nullable Drawable placeholder) {
		view.setImageDrawable(placeholder);
	}
}
