package com.pelmelio.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped in the app's assets folder.
 */
public class AssetsUtil {

	/**
	 * path is relative to the assets folder, e.g. "tab_bg.png" or "drawable-hdpi/x.png". A missing
	 * or unreadable file gives null.
	 */
	public static Drawable getDrawable(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return Drawable.createFromStream(in, path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
