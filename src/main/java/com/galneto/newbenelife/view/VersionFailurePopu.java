/*
 * Shows version_failure_layout as a full-screen, focusable popup on a transparent background and
 * hands clicks on its back button to the caller's listener; nothing here dismisses the popup on
 * that click, so the listener has to.
 */
package com.galneto.newbenelife.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galneto.newbenelife.R;

public class VersionFailurePopu extends PopupWindow {
	private View mMenuView;

	/**
	 * The layout must contain version_back_btn, or findViewById returns null and setting the
	 * listener throws; itemsOnClick receives no other clicks.
	 */
	public VersionFailurePopu(Context context, View.OnClickListener itemsOnClick) {
        super(context);

		//获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载version_failure_layout布局
        mMenuView = inflater.inflate(R.layout.version_failure_layout, null);
        //返回按钮
        View btn_back = mMenuView.findViewById(R.id.version_back_btn);
        //为返回按钮添加OnClickListener
        btn_back.setOnClickListener(itemsOnClick);
      
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
	}
}
