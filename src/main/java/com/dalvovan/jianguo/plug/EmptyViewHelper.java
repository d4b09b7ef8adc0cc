package com.dalvovan.jianguo.plug;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvovan.jianguo.databinding.ViewEmptyListBinding;

/**
 * The empty view (view_empty_list) laid over a list while it has nothing to show.
 */
public class EmptyViewHelper {
	private final Activity activity;
	private View emptyView;

	public EmptyViewHelper(Activity activity) {
		this.activity = activity;
	}

	public EmptyViewHelper(Fragment fragment) {
		this(fragment.requireActivity());
	}

	/**
	 * Puts the empty view in the list's place in its parent, hidden.
	 */
	public void init(View list) {
		ViewGroup parent = (ViewGroup) list.getParent();
		emptyView = ViewEmptyListBinding.inflate(activity.getLayoutInflater(), parent, false).getRoot();
		emptyView.setVisibility(View.GONE);
		parent.addView(emptyView, parent.indexOfChild(list) + 1, list.getLayoutParams());
	}

	public void add() {
		emptyView.setVisibility(View.VISIBLE);
	}

	public void remove() {
		emptyView.setVisibility(View.GONE);
	}
}
