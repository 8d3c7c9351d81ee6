/*
 * Shows a single-button notice in the version layout: the close button is hidden, and the right
 * button, labelled next, dismisses the dialog and then calls onRightButtonClick on its listener.
 * The two version text fields get fixed update title and content strings, so the curVersion and
 * updateVersion arguments never reach the view. createVersionDialog must be called before show(),
 * and type 1 from the int constructor disables the only button.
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

public class AppUpdateDialog extends Dialog {

    /**
     * Only the int constructor changes it; createVersionDialog reads it once while building the
     * view.
     */
    private int type = 0;

    public AppUpdateDialog(Context context) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(false);
    }

    public AppUpdateDialog(Context context, int type) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        this.type = type;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Leaves type at 0, so the next button stays enabled. The cancelable flag decides whether the
     * back key can close the dialog.
     */
    public AppUpdateDialog(Context context, boolean cancelable) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
    }


    public void createVersionDialog(Context context,final String curVersion, final String updateVersion,
                                          final OnConfirmDialogListener dialogListener) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_version_layout, null);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_confim_button);

        // With the cancel button gone, this dialog never calls onLeftButtonClick.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.next);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUpdateDialog.this.dismiss();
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
        // Resource strings fill the version fields, so changing what is displayed means editing
        // these resources, not the arguments.
        new_version.setText(R.string.tip_update_title);
        cur_version.setText(R.string.tip_update_content);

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
     * These are separate types from the like-named interfaces in the sibling dialogs, so a
     * listener must implement this class's own type.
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
