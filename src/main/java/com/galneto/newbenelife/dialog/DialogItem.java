package com.galneto.newbenelife.dialog;

/**
 * One row of a ListDialog: the text it shows and the layout it is inflated from.
 */
public class DialogItem {

	private int textId;
	private int viewId;

	public DialogItem(int textId, int viewId) {
		this.textId = textId;
		this.viewId = viewId;
	}

	public int getTextId() {
		return textId;
	}

	public int getViewId() {
		return viewId;
	}
}
