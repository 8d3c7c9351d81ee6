package com.pelmelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.R;

public class PelmelioMainActivity extends Activity {

	private final static String TAG = "PelmelioMainActivity";
	private View view;
	private LayoutInflater inflater;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view IDs are looked up by name string through R from com.pelmelio.tools, so a
		// misspelled name fails only at run time.
		setContentView(R.layout("pelmelio_main"));

		RelativeLayout layout = (RelativeLayout) findViewById(R.id("main_layout"));
		// The background comes from an assets path, with the density folder named in the path
		// itself.
		layout.setBackgroundDrawable(AssetsUtil.getDrawable(this, "drawable-hdpi/tab_home_select.png"));
	}

}
