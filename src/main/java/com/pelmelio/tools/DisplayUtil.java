package com.pelmelio.tools;

import android.content.Context;

/**
 * Screen sizes and dip to pixel conversion.
 */
public class DisplayUtil {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip(Context context, float dip) {
		return dipToPx(context, dip);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
