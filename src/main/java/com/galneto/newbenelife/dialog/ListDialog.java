/*
 * Shows a list of tappable rows anchored to the bottom of the screen, one row per DialogItem, each
 * built from the item's own layout and text resource. The rows are inflated once in the
 * constructor, so later changes to the list are not shown, and onCreate only installs the prepared
 * view. Tapping a row's text passes the item to the OnItemClick listener and closes the dialog;
 * with no listener set, the tap does nothing.
 */
package com.galneto.newbenelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneto.newbenelife.R;

import java.util.List;

public class ListDialog extends Dialog {
	private LinearLayout dialogView;
	private List<DialogItem> items;
	private OnItemClick itemClick;
	private Context mContext;

	public ListDialog(Context context, List<DialogItem> items) {
		super(context, R.style.CustomDialogTheme);
		this.items = items;
		this.mContext = context;
		init();
	}

	private void init() {
		dialogView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_list_layout, null);

		// Each item layout must have a LinearLayout root and a TextView with id popup_text, or the
		// cast or setText fails.
		for (final DialogItem item : items) {
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(item.getViewId(), null);

			final TextView itemText = (TextView) itemView
					.findViewById(R.id.popup_text);
			itemText.setText(item.getTextId());
			itemText.setClickable(true);
			itemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClick != null) {
						itemClick.onItemClick(item);
						dismiss();
					}
				}
			});
			dialogView.addView(itemView);
		}
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.x = 0;
		layoutParams.y = -1000;
		layoutParams.gravity = Gravity.BOTTOM;
		// A minimum width far above any screen size lets the rows take the full width the window
		// allows.
		dialogView.setMinimumWidth(10000);
		onWindowAttributesChanged(layoutParams);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public OnItemClick getItemClick() {
		return itemClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(dialogView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}



	public static interface OnItemClick {
		public void onItemClick(DialogItem item);
	}
}
