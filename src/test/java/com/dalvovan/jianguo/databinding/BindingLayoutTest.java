/*
 * Inflates the index screen's layout through its generated binding class inside a Robolectric
 * activity. It then checks that the binding's root is the same object as its mainLayout field and
 * that fragmentHolder carries the fragment_holder id.
 */
package com.dalvovan.jianguo.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dalvovan.jianguo.R;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutTest {
	@Test
	public void indexLayoutInflatesThroughItsBinding() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		ActIndexBinding binding = ActIndexBinding.inflate(LayoutInflater.from(activity));
		assertSame(binding.getRoot(), binding.mainLayout);
		assertEquals(R.id.fragment_holder, binding.fragmentHolder.getId());
	}
}
