/*
 * Starts the main activity through Robolectric, checks that the package manager can resolve it,
 * and checks that its main layout is shown with a bitmap background whose top-left pixel has the
 * expected colour.
 */
package com.pelmelio;

import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.pelmelio.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PelmelioMainActivityTest {

	@Test
	public void startsAndShowsItsLayoutOnTheAssetBackground() throws Exception {
		// Robolectric's setup takes the activity through create, start and resume, so its layout
		// is in place before it is looked up.
		PelmelioMainActivity activity = Robolectric.buildActivity(PelmelioMainActivity.class).setup().get();
		// declared in the manifest, so that a caller can start it
		activity.getPackageManager().getActivityInfo(new ComponentName(activity, PelmelioMainActivity.class), 0);

		View layout = activity.findViewById(R.id("main_layout"));
		// isShown holds only when the view and all of its ancestors are visible and attached to a
		// window.
		assertTrue(layout.isShown());
		// assets/drawable-hdpi/tab_home_select.png
		assertEquals(Color.parseColor("#1E88E5"), ((BitmapDrawable) layout.getBackground()).getBitmap().getPixel(0, 0));
	}
}
