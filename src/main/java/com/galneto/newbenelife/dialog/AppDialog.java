/*
 * Builds a fixed-theme dialog whose content is chosen after construction by calling one of three
 * create methods: a two-button confirmation, a version comparison, or a single-line text input.
 * Each create method inflates a fresh layout, fills its texts, wires both buttons and calls
 * setContentView, so it must run before show(), and a second call replaces the earlier content.
 * The type field, set only by the int constructor, selects the confirmation wording and whether
 * the version dialog's update button is enabled. Every button click dismisses the dialog first and
 * then, if a listener was given, reports left or right through the nested listener interfaces.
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

public class AppDialog extends Dialog {

    /**
     * Zero unless the int constructor sets it. Only createDeleteConfirmDialog and
     * createVersionDialog read it, so changing it after a create call has no effect on the view
     * already built.
     */
    private int type = 0;

    public AppDialog(Context context) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(false);
    }

    public AppDialog(Context context, int type) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        this.type = type;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Leaves type at 0, so the confirmation dialog shows the delete wording and the version
     * dialog's update button stays enabled.
     */
    public AppDialog(Context context, boolean cancelable) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
    }

    public void createDeleteConfirmDialog(Context context,
                                          final OnConfirmDialogListener dialogListener) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_confim_button);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        // For example, new AppDialog(ctx, 2) shows the version-status tip and 1 shows the general
        // tip. A value of 0, or any other value, falls through to the delete wording.
        if (type == 2) {
            title.setText(R.string.tip);
            message.setText(R.string.tip_version_status);
        } else if(type == 1){
            title.setText(R.string.tip);
            message.setText(R.string.tip_message);
        } else {
            title.setText(R.string.delete);
            message.setText(R.string.confirm_delete);
        }
        cancelButton.setText(R.string.cancel);
        confirmButton.setText(R.string.confirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener still
                // dismisses it.
                AppDialog.this.dismiss();
                if (dialogListener != null) {
                    dialogListener.onLeftButtonClick();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialog.this.dismiss();
                if (dialogListener != null) {
                    dialogListener.onRightButtonClick();
                }
            }
        });

        // The minimum width comes from AppUtils.getWidthFromPercent with 0.6, the same value every
        // create method in this class uses.
        view.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
        setContentView(view);
    }

    public void createVersionDialog(Context context,String curVersion, String updateVersion,
                                          final OnConfirmDialogListener dialogListener) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_version_layout, null);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_confim_button);

        cancelButton.setText(R.string.close);
        confirmButton.setText(R.string.update);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialog.this.dismiss();
                if (dialogListener != null) {
                    dialogListener.onLeftButtonClick();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialog.this.dismiss();
                if (dialogListener != null) {
                    dialogListener.onRightButtonClick();
                }
            }
        });
        // With type 1 the update button is shown but disabled, so the close button is the only one
        // that reaches the listener.
        if(type == 1) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }

        TextView cur_version = (TextView)view.findViewById(R.id.dialog_cur_version);
        TextView new_version = (TextView)view.findViewById(R.id.dialog_new_version);
        new_version.setText(updateVersion);
        cur_version.setText(curVersion);

        view.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
        setContentView(view);
    }

    public void createInputDialog(Context context, String title, String content,
                                  final OnInputDialogListener dialogListener) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_input_layout, null);
        final EditText editInputText = (EditText) view.findViewById(R.id.dialog_input);
        editInputText.setText(content);
        // Places the cursor at the end of the prefilled content; for example, content "abc" gives
        // selection 3.
        editInputText.setSelection(editInputText.getText().toString().length());
        setListener(editInputText);

        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_confim_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onLeftButtonClick();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) {
                    // The text is read at click time, so the listener gets what the user typed
                    // rather than the original content.
                    dialogListener.onRightButtonClick(editInputText.getText().toString());
                }
            }
        });

        view.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
        setContentView(view);
    }

    /**
     * Returning true consumes an Enter key event so the field does not act on it. Every other
     * action returns false and keeps the editor's default behaviour.
     */
    private void setListener(EditText et) {
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboard actions deliver no key event
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shared base for the left (cancel or close) button. The two sub-interfaces add the right
     * button, one without arguments and one with the entered text.
     */
    public interface OnDialogListener {
        void onLeftButtonClick();
    }

    public interface OnConfirmDialogListener extends OnDialogListener {
        void onRightButtonClick();
    }

    /**
     * Used only by createInputDialog, whose confirm button passes the field's current text.
     */
    public interface OnInputDialogListener extends OnDialogListener {
        void onRightButtonClick(String inputText);
    }
}
