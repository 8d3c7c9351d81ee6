/*
 * Builds a fixed-style dialog whose content is chosen after construction by calling one of the
 * create methods. Each create method inflates a layout, wires its two buttons and installs the
 * result as the content view, so one of them must run before show(). In every variant a button
 * first dismisses the dialog and then, if a listener was given, reports the click. The left button
 * reports through onLeftButtonClick and the right through a variant-specific onRightButtonClick.
 * The constructor flag is read only by the version dialog, and every variant passes 0.6 to
 * AppUtils.getWidthFromPercent for its minimum width.
 */
package com.galneto.benelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.benelife.R;
import com.galneto.benelife.tools.AppUtils;

public class AppDialog extends Dialog {
	/**
	 * Variant flag set only by the int constructor; it stays 0 when the dialog is built with the
	 * other constructors.
	 */
	private int type = 0;
	public AppDialog(Context context) {
		super(context, R.style.Theme_Hold_Dialog_Base);
		this.setCanceledOnTouchOutside(false);
	}
	/**
	 * Same setup as the one-argument constructor, except that cancel also decides whether the back
	 * key may cancel the dialog.
	 */
	public AppDialog(Context context,boolean cancel){
		super(context, R.style.Theme_Hold_Dialog_Base);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(cancel);
	}
	
	public AppDialog(Context context,int typeFlag){
		super(context, R.style.Theme_Hold_Dialog_Base);
		type =typeFlag;
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Consumes key events carrying KEYCODE_ENTER by returning true, so pressing Enter does not get
	 * the editor's default handling. IME actions delivered with a null event return false and fall
	 * through to the default behaviour.
	 */
	private void setListener(EditText editInputText) {
		editInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Two-button dialog labelled cancel and confirm; the listener may be null, in which case the
	 * buttons only dismiss the dialog.
	 */
	public void createDeleteConfirmDialog(Context context, final OnConfirmDialogListener l) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.dialog_confirm_layout, null);
		Button cancelButton = (Button) content.findViewById(R.id.dialog_cancel_button);
		Button confimButton = (Button) content.findViewById(R.id.dialog_confim_button);
		cancelButton.setText(R.string.cancel);
		confimButton.setText(R.string.confirm);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDialog.this.dismiss();
				if (l != null) {
					l.onLeftButtonClick();
				}
			}
		});
		
		confimButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDialog.this.dismiss();
				if (l != null) {
					l.onRightButtonClick();
				}
			}
		});
		
		content.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
		setContentView(content);
	}
	
	public void createInputDialog(Context context,final String title, final String value, final OnInputDialogListener l) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.dialog_input_layout, null);
		final EditText editInputText = (EditText) content.findViewById(R.id.dialog_input);
		editInputText.setText(value);
		// Places the cursor after the prefilled text; a 5-character value puts it at index 5.
		editInputText.setSelection(editInputText.getText().toString().length());
		setListener(editInputText);
		TextView textInputTitle = (TextView) content.findViewById(R.id.dialog_title);
		textInputTitle.setText(title);
		Button cancelButton = (Button) content.findViewById(R.id.dialog_cancel_button);
		Button confimButton = (Button) content.findViewById(R.id.dialog_confim_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDialog.this.dismiss();
				if (l != null) {
					l.onLeftButtonClick();
				}
			}
		});
		confimButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDialog.this.dismiss();
				if (l != null) {
					// The text is read at click time, so the callback receives what the user typed
					// rather than the original value.
					l.onRightButtonClick(editInputText.getText().toString());
				}
			}
		});
		
		content.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
		setContentView(content);
	}
	
	public void createVersionDialog(Context context,String oldVersion,final String newVersion,final OnConfirmDialogListener l) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.dialog_version_layout, null);
		Button cancelButton = (Button) content.findViewById(R.id.dialog_cancel_button);
		Button confimButton = (Button) content.findViewById(R.id.dialog_confim_button);
		cancelButton.setText(R.string.close);
		confimButton.setText(R.string.update);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDialog.this.dismiss();
				if (l != null) {
					l.onLeftButtonClick();
				}
			}
		});
		confimButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDialog.this.dismiss();
				if (l != null) {
					l.onRightButtonClick();
				}
			}
		});
		
		// With type 1 the update button is shown disabled, so only the close button can be used.
		if (this.type == 1) {
			confimButton.setEnabled(false);
		}else{
			confimButton.setEnabled(true);
		}
		
		TextView oldVersionView = (TextView) content.findViewById(R.id.dialog_cur_version);
		TextView newVersionView = (TextView) content.findViewById(R.id.dialog_new_version);
		newVersionView.setText(newVersion);
		oldVersionView.setText(oldVersion);
		
		content.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
		setContentView(content);
	}
	
	
	public interface OnDialogListener{
		public void onLeftButtonClick();
	}
	
	public interface OnConfirmDialogListener extends OnDialogListener{
		public void onRightButtonClick();
	}
	
	public interface OnInputDialogListener extends OnDialogListener{
		public void onRightButtonClick(String value);
	}

	
}
