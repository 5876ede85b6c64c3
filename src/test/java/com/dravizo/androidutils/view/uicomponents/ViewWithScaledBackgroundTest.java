/*
 * Builds a ViewWithScaledBackground from an attribute set carrying the library's backgroundWidth
 * and backgroundHeight attributes and checks that its drawer holds those two sizes.
 */
package com.dravizo.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.dravizo.androidutils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewWithScaledBackgroundTest {

	@Test
	public void readsTheScaledBackgroundSizeFromItsStyleableAttributes() {
		// Pixel units are not scaled by screen density, so 24px and 12px must arrive as exactly 24
		// and 12.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.backgroundWidth, "24px")
				.addAttribute(R.attr.backgroundHeight, "12px")
				.build();

		ViewWithScaledBackground view = new ViewWithScaledBackground(RuntimeEnvironment.getApplication(), attrs);

		assertEquals(24, view.getScaledBackgroundDrawer().backgroundWidth);
		assertEquals(12, view.getScaledBackgroundDrawer().backgroundHeight);
	}
}
