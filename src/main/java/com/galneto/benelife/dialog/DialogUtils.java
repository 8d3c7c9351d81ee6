/*
 * Lazily creates and shows a single title-less loading dialog that ignores outside touches, and
 * dismisses it on request. The dialog is built only on the first show, so later calls reuse it and
 * keep the tip text from that first call.
 */
package com.galneto.benelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.galneto.benelife.R;

public class DialogUtils implements DialogInterface.OnKeyListener{

	private Dialog mDialog;
	private Context mContext;

	public DialogUtils(Context context){
		this.mContext = context;
	}

	/**
	 * Registered as the dialog's key listener; returning false leaves every key, including back,
	 * to default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	public final void showCustomProgressDialog(Context context, String tips) {
		mContext = context;
		showCustomProgressDialog(tips);
	}

	public final void showCustomProgressDialog(String tips) {
		if (mDialog == null && mContext != null) {
			mDialog = new Dialog(mContext, R.style.Theme_LargeDialog);
			mDialog.setOnKeyListener(this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.dialog_loading);
			TextView textView = (TextView) mDialog
					.findViewById(R.id.textview_tips);
			textView.setText(tips);
		}
		mDialog.show();
	}

	public final void dismissCustomProgressDialog() {
		if (mDialog != null){
			if (mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
	}


}
