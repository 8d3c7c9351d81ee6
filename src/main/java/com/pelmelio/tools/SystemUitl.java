package com.pelmelio.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls into the phone's own apps.
 */
public class SystemUitl {

	/**
	 * Opens the dialer with the number.
	 */
	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
