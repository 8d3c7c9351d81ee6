/*
 * Shows a frame-by-frame loading animation above a caption. The frames come from a comma-separated
 * drawable attribute or, if that is absent, from eight asset images. startAnim starts a background
 * thread that advances the shared frame index every 150 ms and posts an invalidate. The inner
 * image view's onDraw then shows the current frame. The volatile isStop flag ends that loop;
 * stopAnim sets it, and so does detaching either view.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

public class LoadingView extends LinearLayout{

	/**
	 * Volatile because the animation thread reads it while the UI thread writes it.
	 */
	private volatile boolean isStop = false;
	private Context context;
	private int index = 0;
	/**
	 * The frame count used as the modulus in run(). It is set together with loaderImages, so it is
	 * nonzero once init has run.
	 */
	private int length = 0;
	private Drawable[] loaderImages;
	private String loaderText = "正在加载....";
	private String[] imageNames = {
		"loader_1.png",
		"loader_2.png",
		"loader_3.png",
		"loader_4.png",
		"loader_5.png",
		"loader_6.png",
		"loader_7.png",
		"loader_8.png"
	};
	private LoaderImageView imageView;
	private TextView textView;

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		decodeAttributeSet(attrs);
		init();
	}

	private void decodeAttributeSet(AttributeSet attrs){
		String loaderTextValue = attrs.getAttributeValue(null, "pelmelio.loaderText");
		if (loaderTextValue != null && loaderTextValue.length() != 0) {
			// Keeps only the text after the last "string/", so "@string/loading" shows "loading";
			// the string resource is not looked up. Text without "string/" shows as it is.
			int index = loaderTextValue.contains("string/") ? loaderTextValue.lastIndexOf("string/") + "string/".length() : 0;
			loaderText = loaderTextValue.substring(index, loaderTextValue.length());
		}
		
		String loaderImagesValue = attrs.getAttributeValue(null, "pelmelio.loaderImages");
		if (loaderImagesValue != null && loaderImagesValue.length() != 0) {
			// Each comma-separated entry keeps the text after its last "drawable/", so
			// "@drawable/a,@drawable/b" loads frames a and b. Spaces around the commas stay in the
			// names.
			String[] resources = loaderImagesValue.split(",");
			loaderImages = new Drawable[resources.length];
			length = resources.length;
			for (int i = 0; i < resources.length; i++) {
				int index = resources[i].lastIndexOf("drawable/") + "drawable/".length();
				String name = resources[i].substring(index, resources[i].length());
				loaderImages[i] = context.getResources().getDrawable(R.drawable(name));
			}
		}
		
	}

	private int dip(int dipValue){
		return DisplayUtil.dipToPx(context, dipValue);
	}
	
	private void init() {
		imageView = new LoaderImageView(context);
		LayoutParams layoutParams = new LayoutParams(dip(150), dip(28));
		imageView.setLayoutParams(layoutParams);
		
		// Falls back to the asset frames when the attribute gave none. initLocalImages also sets
		// length.
		if (loaderImages != null && loaderImages.length > 0) {
			imageView.setImageDrawable(loaderImages[0]);			
		}else {
			initLocalImages();
			imageView.setImageDrawable(loaderImages[0]);	
		}
		
		textView = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setText(loaderText);
		textView.setTextColor(Color.BLACK);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(imageView);
		addView(textView);
	}
	private void initLocalImages(){
		loaderImages = new Drawable[imageNames.length];
		length = imageNames.length;
		for (int i = 0; i < imageNames.length; i++) {
			loaderImages[i] = AssetsUtil.getDrawable(context, imageNames[i]);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching either this layout or its image sets isStop, until a later startAnim().
		isStop = true;
	}

	class LoaderImageView extends ImageView implements Runnable{

		public LoaderImageView(Context context) {
			super(context);
		}

		public LoaderImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			isStop = true;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (loaderImages != null && loaderImages.length > 0) {
				// Runs on the UI thread after postInvalidate, so the frame is swapped there and
				// not on the animation thread.
				imageView.setImageDrawable(loaderImages[index]);			
			}
			textView.setText(loaderText);
		}

		// Advances the frame index every 150 ms until stopped
		@Override
		public void run() {
			while (!isStop) {
				// With 8 frames the index runs 0, 1, …, 7, 0, so one cycle takes about 1.2 s.
				index = (index + 1) % length;
				postInvalidate();
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void startAnim() {
			// Clearing the flag lets a stopped or detached view animate again. Each call starts
			// another thread that shares the same flag and index.
			isStop = false;
			new Thread(LoaderImageView.this).start();
		}
	
	}

	public void startAnim() {
		imageView.startAnim();
	}

	public void stopAnim() {
		// The loop checks the flag only between sleeps, so one more frame may be posted after this
		// call.
		isStop = true;
	}

	public LoaderImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}
}
