/*
 * Keeps one lazily built loading dialog per instance, shows a message in the loading layout, and
 * hides the dialog on request. The dialog and its message are set up on the first show only. Later
 * shows reuse that dialog with the original text, and a context passed later does not rebuild it.
 */
package com.galneto.newbenelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.galneto.newbenelife.R;

public class DialogUtils implements DialogInterface.OnKeyListener {
    private Context mContext;
    private Dialog mDialog;

    public DialogUtils(Context context) {
        mContext = context;
    }

    public final void showCustomProgressDialog(String message) {
        if (mDialog == null) {
            if (mContext != null) {
                mDialog = new Dialog(mContext, R.style.Theme_LargeDialog);
                mDialog.setOnKeyListener(this);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.dialog_loading);
                TextView textView = (TextView) mDialog.findViewById(R.id.textview_tips);
                textView.setText(message);
            }
        }
        mDialog.show();
    }

    public final void showCustomProgressDialog(Context ct, String message) {
        mContext = ct;
        showCustomProgressDialog(message);
    }

    /**
     * Does nothing before the first show or when the dialog is already hidden.
     */
    public final void dismissCustomProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Returning false leaves every key, including back, to the dialog's default handling.
     */
    @Override
    public boolean onKey(DialogInterface unUseDialogInterface, int keyCode, KeyEvent unUseEvent) {
        return false;
    }

}
