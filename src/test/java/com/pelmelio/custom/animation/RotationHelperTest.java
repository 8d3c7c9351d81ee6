/*
 * Follows a flip between two instances of the main activity through RotationHelper.
 * startFirstActivity sets a Rotate3dAnimation on the first layout. Once the main looper has run
 * for a second, the next activity has been started for a result. The second instance, built from
 * that intent, shows its own flip, and finishLastActivity finishes it with result 1001 after the
 * animation time. backFirstActivity with that code then puts a new animation on the first layout.
 */
package com.pelmelio.custom.animation;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.pelmelio.PelmelioMainActivity;
import com.pelmelio.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotationHelperTest {

	@Test
	public void flipsToTheNextActivityAndBack() {
		PelmelioMainActivity first = Robolectric.buildActivity(PelmelioMainActivity.class).setup().get();
		ViewGroup firstLayout = first.findViewById(R.id("main_layout"));
		RotationHelper helper = new RotationHelper(first, firstLayout);
		helper.startFirstActivity(new Intent(), PelmelioMainActivity.class);
		assertTrue(firstLayout.getAnimation() instanceof Rotate3dAnimation);
		// Advancing the main looper's clock by a second lets the animation end and its end
		// callback run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// the end of the first half starts the next one, marked for its entry flip
		Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(PelmelioMainActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent itself, so the second instance sees whatever the helper
		// put into it.
		PelmelioMainActivity second = Robolectric.buildActivity(PelmelioMainActivity.class, next).setup().get();
		ViewGroup secondLayout = second.findViewById(R.id("main_layout"));
		RotationHelper back = new RotationHelper(second, secondLayout);
		back.showLastActivity();
		assertTrue(secondLayout.getAnimation() instanceof Rotate3dAnimation);

		back.finishLastActivity();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(second.isFinishing());
		assertEquals(1001, shadowOf(second).getResultCode());

		// back on the first one, the return flip plays
		Animation leaving = firstLayout.getAnimation();
		helper.backFirstActivity(1001);
		assertNotSame(leaving, firstLayout.getAnimation());
	}
}
