/*
 * Plays a two-stage 3D flip between activities, turning the given layout about its centre.
 * startFirstActivity stores the intent and target class, then turns the layout from 0 to -90
 * degrees. When that animation ends, the shared listener starts the target with a START_CODE
 * extra. finishLastActivity turns from 0 to 90, then sets result BACK_CODE and finishes. The
 * started activity calls showLastActivity to turn from 90 back to 0, and the returning one calls
 * backFirstActivity to turn from -90 to 0. The status field, set before each first rotation,
 * decides what happens when that rotation ends.
 */
package com.pelmelio.custom.animation;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class RotationHelper {

	private static final int BACK_CODE = 1001;

	private static final int START_CODE = 1000;

	public RotationHelper(Activity activity, ViewGroup layout) {
		this.layout = layout;
		this.activity = activity;
	}

	private ViewGroup layout;

	private Intent intent;

	private Activity activity;

	private Class<?> targetActivity;

	/**
	 * Holds START_CODE or BACK_CODE. While it is still 0, onAnimationEnd matches neither case and
	 * does nothing.
	 */
	private int status;

	/**
	 * Only this first-half rotation attaches the listener, so only it can start or finish an
	 * activity. The second half in applyLastRotation just plays.
	 */
	private void applyFirstRotation(ViewGroup content, float start, float end) {
		// Find the center of image
		final float centerX = content.getWidth() / 2.0f;
		final float centerY = content.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// Keeps the layout at its end angle after the animation ends, for example edge-on at 90
		// degrees, so it does not snap back before the switch.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(animationListener);
		content.startAnimation(rotation);
	}

	private void applyLastRotation(ViewGroup content, float start, float end) {

		final float centerX = content.getWidth() / 2.0f;
		final float centerY = content.getHeight() / 2.0f;

		// Create a new 3D rotation around the layout's centre
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, false);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		content.startAnimation(rotation);
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			switch (status) {
			case START_CODE:
				intent.setClass(activity, targetActivity);
				intent.putExtra("START_CODE", START_CODE);
				// Request code 0 is used for the launch.
				activity.startActivityForResult(intent, 0);
				break;
			case BACK_CODE:
				activity.setResult(BACK_CODE);
				activity.finish();
				break;
			}
		}

	};

	public void backFirstActivity(int requestCode) {

		// Only the value 1001 plays the return rotation. Any other code leaves the layout
		// unanimated.
		if (requestCode == BACK_CODE) {
			applyLastRotation(layout, -90, 0);
		}

	}

	public void finishLastActivity() {
		status = BACK_CODE;
		applyFirstRotation(layout, 0, 90);
	}

	public void showLastActivity() {
		Intent intent = activity.getIntent();
		int tag = intent.getIntExtra("START_CODE", -1);
		// A missing extra reads as -1 and is ignored. An extra of 1000 plays the incoming
		// rotation.
		if (tag != -1) {
			if (tag == START_CODE) {
				applyLastRotation(layout, 90, 0);
				// Overwrites the extra on the activity's own intent, so a later call with the same
				// intent does not replay the rotation.
				intent.putExtra("START_CODE", -1);
			}

		}

	}

	public void startFirstActivity(Intent intent, Class<?> targetActivity) {
		this.targetActivity = targetActivity;
		this.intent = intent;
		status = START_CODE;
		applyFirstRotation(layout, 0, -90);

	}

}
