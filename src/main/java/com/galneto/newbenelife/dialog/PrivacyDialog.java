/*
 * Builds a one-button dialog on the version layout: the cancel button is hidden and the right
 * button reads next. A click dismisses the dialog and then calls onRightButtonClick on the
 * listener if one was given. createVersionDialog must run before show(). The type field, set only
 * by the int constructor, disables the button when it is 1.
 */
package com.galneto.newbenelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.newbenelife.R;
import com.galneto.newbenelife.tools.AppUtils;

public class PrivacyDialog extends Dialog {

    /**
     * Read once while the view is built. The value 0 left by the other constructors keeps the
     * button enabled.
     */
    private int type = 0;

    public PrivacyDialog(Context context) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(false);
    }

    public PrivacyDialog(Context context, int type) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        this.type = type;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Outside touches never close the dialog; cancelable only decides whether the back key does.
     */
    public PrivacyDialog(Context context, boolean cancelable) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
    }


    /**
     * The version fields show the passed strings.
     */
    public void createVersionDialog(Context context,final String curVersion, final String updateVersion,
                                          final OnConfirmDialogListener dialogListener) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_version_layout, null);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_confim_button);

        // No cancel path remains, so onLeftButtonClick is never invoked here and a listener's left
        // method can be left empty.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.next);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDialog.this.dismiss();
                if (dialogListener != null) {
                    dialogListener.onRightButtonClick();
                }
            }
        });
        if(type == 1) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }

        TextView cur_version = (TextView)view.findViewById(R.id.dialog_cur_version);
        TextView new_version = (TextView)view.findViewById(R.id.dialog_new_version);
        // updateVersion goes to the new-version field and curVersion to the current-version field,
        // matching the argument names.
        new_version.setText(updateVersion);
        cur_version.setText(curVersion);

        view.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
        setContentView(view);
    }

    private void setListener(EditText et) {
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * These nested types are separate from the identically named ones in AppDialog and
     * AppUpdateDialog, so listeners cannot be passed between the classes.
     */
    public interface OnDialogListener {
        void onLeftButtonClick();
    }

    public interface OnConfirmDialogListener extends OnDialogListener {
        void onRightButtonClick();
    }

    public interface OnInputDialogListener extends OnDialogListener {
        void onRightButtonClick(String inputText);
    }
}
