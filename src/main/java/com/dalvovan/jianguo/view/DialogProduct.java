/*
 * Shows a dialog anchored at the bottom of the window, with a wheel of product names that starts
 * on the current product. Sure reports the product under the wheel to the listener given at
 * construction, and cancel only closes the dialog. Each show call builds a fresh dialog.
 */
package com.dalvovan.jianguo.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;

import com.dalvovan.jianguo.databinding.DialogProductBinding;
import com.xy.vpnsdk.bean.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks another product on a wheel (dialog_product); sure hands the chosen one over.
 */
public class DialogProduct {
	public interface onProductSelect {
		void onProductSelect(ProductInfo product);
	}

	private final Activity activity;
	private final onProductSelect listener;
	private Dialog dialog;

	public DialogProduct(Activity activity, onProductSelect listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void show(List<ProductInfo> products, ProductInfo current) {
		DialogProductBinding binding = DialogProductBinding.inflate(activity.getLayoutInflater());
		List<String> names = new ArrayList<>();
		int selected = 0;
		for (int i = 0; i < products.size(); i++) {
			names.add(products.get(i).getProductName());
			// Products match by id, not by identity. With a null current or no match, the wheel
			// starts at index 0.
			if (current != null && products.get(i).getProductID() == current.getProductID()) {
				selected = i;
			}
		}
		binding.wheelView.setItems(names);
		binding.wheelView.setCurrentItem(selected);
		dialog = new Dialog(activity);
		dialog.setContentView(binding.getRoot());
		if (dialog.getWindow() != null) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		binding.viewCancel.setOnClickListener(v -> dialog.dismiss());
		binding.viewSure.setOnClickListener(v -> {
			dialog.dismiss();
			// The wheel index maps back to products because names was filled in the same order,
			// one name per product.
			listener.onProductSelect(products.get(binding.wheelView.getCurrentItem()));
		});
		dialog.show();
	}
}
