/*
 * Builds and shows the app's dialogs: CustomDialog alerts and progress dialogs, a text-entry
 * dialog, a photo-source picker and a single-choice list. The overloads of showAlertDialog and
 * showProgressDialog fill in defaults and delegate to one full-argument builder each. That builder
 * sets texts, decides which buttons stay visible from which listeners are non-null, and wires
 * clicks to the listeners. Showing and dismissing catch WindowManager.BadTokenException, which
 * Android throws when the dialog's window can no longer be attached, so those calls log the error
 * instead of crashing.
 */
package com.pelmelio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmelio.custom.view.CustomDialog;

public class DialogUtil {

    /**
     * These indices match the order of the two items in showPickPhotoDialog's array: camera first,
     * album second.
     */
    private static final int TAB_CAMERA = 0;
    private static final int TAB_PHOTO_ALBUM = 1;
    /**
     * Shared default listeners that only dismiss the dialog they are handed; the short alert
     * overloads pass the left one.
     */
    private static OnRightButtonListener onRightButtonListener = new OnRightButtonListener() {

        @Override
        public void onClick(CustomDialog customDialog) {
            dismissDialog(customDialog);
        }
    };
    private static OnLeftButtonListener onLeftButtonListener = new OnLeftButtonListener() {

        @Override
        public void onClick(CustomDialog customDialog) {
            dismissDialog(customDialog);
        }
    };

    public interface OnRadioDialogLeftButtonListener {

        public void onClick(String text, int position);
    }

    public interface OnEidtDialogLeftButtonListener {

        public void onClick(String text);
    }

    public interface OnLeftButtonListener {

        public void onClick(CustomDialog customDialog);
    }

    public interface OnRightButtonListener {

        public void onClick(CustomDialog customDialog);
    }

    public interface OnCameraButtonListener {

        public void onClick();
    }
    
    public interface OnPhotoAlbumButtonListener {

        public void onClick();
    }

    /**
     * A null dialog is ignored, and a BadTokenException from dismiss is logged rather than thrown.
     */
    public static void dismissDialog(CustomDialog customDialog) {
        if (customDialog != null) {
            try {
                customDialog.dismiss();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one button labelled "返回" that just closes the dialog, with no title.
     */
    public static CustomDialog showAlertDialog(final Context context, String content) {
        return showAlertDialog(context, null, content, "返回", null, onLeftButtonListener, null);
    }

    /**
     * No button texts are passed, so the labels are whatever CustomDialog shows by default. Each
     * side's button stays only if its listener is non-null.
     */
    public static CustomDialog showAlertDialog(final Context context, String content, OnLeftButtonListener onLeftButtonListener,
            OnRightButtonListener onRightButtonListener) {
        return showAlertDialog(context, null, content, null, null, onLeftButtonListener, onRightButtonListener);
    }

    public static CustomDialog showAlertDialog(final Context context, String title, String content) {
        return showAlertDialog(context, title, content, "返回", null, onLeftButtonListener, null);
    }

    public static CustomDialog showAlertDialog(final Context context, String content, String leftButtonText, OnLeftButtonListener onLeftButtonListener) {
        return showAlertDialog(context, null, content, leftButtonText, null, onLeftButtonListener, null);
    }

    /**
     * Alert variant: progress bar and percent are always hidden, and the title is set only when
     * non-empty. Button texts are applied only when non-empty. The dialog is returned even if
     * show() failed with a BadTokenException, so callers may hold one that never appeared.
     */
    public static CustomDialog showAlertDialog(final Context context, String title, String content, String leftButtonText, String rightButtonText,
            OnLeftButtonListener onLeftButtonListener, OnRightButtonListener onRightButtonListener) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.hidleProgressBar();
        customDialog.hidePercent();
        customDialog.setContent(content);
        if (title != null && !"".equals(title)) {
            customDialog.setTitle(title);
        }

        if (leftButtonText != null && !"".equals(leftButtonText)) {
            customDialog.setLeftButtonText(leftButtonText);
        }
        if (rightButtonText != null && !"".equals(rightButtonText)) {
            customDialog.setRightButtonText(rightButtonText);
        }

        // With no listeners the whole button area is hidden. With one listener, only the other
        // side's button is hidden.
        if (onLeftButtonListener == null && onRightButtonListener == null) {
            customDialog.hideButton();
        } else {
            if (onLeftButtonListener != null) {
                // The click handler only forwards the dialog to the listener; closing it is left
                // to the listener, as the default listeners do through dismissDialog.
                customDialog.setLeftButtonOnClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onLeftButtonListener.onClick(customDialog);
                    }
                });
            } else {
                customDialog.hideLeftButton();
            }
            if (onRightButtonListener != null) {
                customDialog.setRightButtonOnClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onRightButtonListener.onClick(customDialog);
                    }
                });
            } else {
                customDialog.hideRightButton();
            }
        }

        try {
            customDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return customDialog;
    }

    /**
     * text must be non-null, because its length sets the cursor to the end of the prefilled text.
     * isPhone switches the keyboard to phone-number input. The field gets a 5dp margin on every
     * side, converted to pixels by DisplayUtil.
     */
    public static void showEidtDialog(final Context context,final String title,  final String hint,String text,final OnEidtDialogLeftButtonListener onClickListener,final boolean isPhone) {
        final LinearLayout layout = new LinearLayout(context);
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtil.dipToPx(context, 5.0f);
        lp.rightMargin = DisplayUtil.dipToPx(context, 5.0f);
        lp.topMargin = DisplayUtil.dipToPx(context, 5.0f);
        lp.bottomMargin = DisplayUtil.dipToPx(context, 5.0f);
        if (isPhone) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        editText.setHint(hint);
        editText.setText(text);
        editText.setSelection(text.length());
        editText.setLayoutParams(lp);
        layout.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(layout);
        // The listener receives the field's current text when the confirm button is pressed. A
        // null listener makes the button only close the dialog, which AlertDialog does itself
        // after a button click.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onClickListener!=null)
                {
                    onClickListener.onClick(editText.getText().toString());
                }
                
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The ContextThemeWrapper gives the list and dialog the light theme. -1 means no item starts
     * selected. The builder is returned after its dialog has already been created and shown.
     */
    public static AlertDialog.Builder showPickPhotoDialog(final Context context,final OnCameraButtonListener onCameraButtonListener,final OnPhotoAlbumButtonListener onPhotoAlbumButtonListener) {
        Context wrapperContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapperContext, android.R.layout.simple_list_item_1, new String[] { "相机拍照", "手机相册" });
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapperContext);
        builder.setTitle("添加头像");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the listener runs, so the listener can open a camera
                // or gallery screen without the picker staying on top.
                dialog.dismiss();
                switch (which) {
                case TAB_CAMERA:
                    if(onCameraButtonListener!=null)
                    {
                        onCameraButtonListener.onClick();
                    }
                    break;
                case TAB_PHOTO_ALBUM:
                    if(onPhotoAlbumButtonListener!=null)
                    {
                        onPhotoAlbumButtonListener.onClick();
                    }
                    break;
                }
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });
        builder.create().show();
        return builder;
    }

    /**
     * Shows a spinning progress bar with the percent hidden, no title and no buttons, so only the
     * caller can close it, for example through dismissDialog.
     */
    public static CustomDialog showProgressDialog(Context context, String content) {
        return showProgressDialog(context, true, false, null, content, null, null, null, null);
    }

    public static CustomDialog showProgressDialog(Context context, String content, boolean isShowPercent) {
        return showProgressDialog(context, true, isShowPercent, null, content, null, null, null, null);
    }

    /**
     * Unlike the alert builder, this one hides the title area when the title is null or empty. It
     * shows the progress bar and percent only when their flags are true; the buttons follow the
     * same listener rules as the alert version.
     */
    public static CustomDialog showProgressDialog(Context context, boolean isShowProgressBar, boolean isShowPercent, String title, String content,
            String leftButtonText, String rightButtonText, OnLeftButtonListener onLeftButtonListener, OnRightButtonListener onRightButtonListener) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setContent(content);
        if (!isShowProgressBar) {
            customDialog.hidleProgressBar();
        }
        if (!isShowPercent) {
            customDialog.hidePercent();
        }
        if(title!=null&&!"".equals(title))
        {
            customDialog.setTitle(title);
        }else 
        {
            customDialog.hideTitle();
        }
        if (leftButtonText != null && !"".equals(leftButtonText)) {
            customDialog.setLeftButtonText(leftButtonText);
        }
        if (rightButtonText != null && !"".equals(rightButtonText)) {
            customDialog.setRightButtonText(rightButtonText);
        }
        if (onLeftButtonListener == null && onRightButtonListener == null) {
            customDialog.hideButton();
        } else {
            if (onLeftButtonListener != null) {
                customDialog.setLeftButtonOnClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onLeftButtonListener.onClick(customDialog);
                    }
                });
            } else {
                customDialog.hideLeftButton();
            }
            if (onRightButtonListener != null) {
                customDialog.setRightButtonOnClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onRightButtonListener.onClick(customDialog);
                    }
                });
            } else {
                customDialog.hideRightButton();
            }
        }

        try {
            customDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return customDialog;
    }

    /**
     * selectPosition preselects an item, and -1 selects none. Tapping an item closes the dialog
     * and then reports that item's text and index. The cancel button has no listener, so it only
     * closes the dialog.
     */
    public static void showRadioDialog(Context context, String title, final String[] items, int selectPosition, final OnRadioDialogLeftButtonListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, selectPosition, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(items[which], which);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }
}
