/*
 * Shows a dialog built from one inflated layout that holds a title, an HTML message, a percent
 * label, a progress bar and two buttons. The constructor inflates the layout and looks up all
 * child views at once, so the setters and hide methods can be called before show(). onCreate later
 * installs that same view as the content. Callers set texts and click listeners through the
 * setters. The hide methods either collapse views or take the button wrappers out of the button
 * row.
 */
package com.pelmelio.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

public class CustomDialog extends Dialog {

	private Context context;
	private View view;
	
	private Button leftButton ; 
	private Button rightButton ; 
	private TextView percentTextView;
	private TextView contentTextView ;
	private ImageView lineImageView;
	private LinearLayout buttonLayout;
	private TextView titleTextView;
	private LinearLayout titleLayout;
	private ProgressBar progressBar;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	
	public CustomDialog(Context context) {
		// Uses the style named "CustomDialogStyle" as the dialog theme.
		this(context, R.style("CustomDialogStyle"));
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Inflated with no parent, so the root gets its window layout only when onCreate calls
		// setContentView.
		view = LayoutInflater.from(context).inflate(R.layout("custom_dialog_layout"), null);
		leftButton = (Button) view.findViewById(R.id("leftButton"));
		rightButton = (Button) view.findViewById(R.id("rightButton"));
		percentTextView = ((TextView)view.findViewById(R.id("percent")));
		contentTextView = ((TextView)view.findViewById(R.id("content")));
		lineImageView = (ImageView) view.findViewById(R.id("lineImageView"));
		buttonLayout = (LinearLayout) view.findViewById(R.id("buttonLayout"));
		titleTextView = (TextView) view.findViewById(R.id("title"));
		titleLayout = (LinearLayout) view.findViewById(R.id("titleLayout"));
		progressBar = (ProgressBar) view.findViewById(R.id("progress"));
		leftLayout = (LinearLayout) view.findViewById(R.id("leftLayout"));
		rightLayout = (LinearLayout) view.findViewById(R.id("rightLayout"));
	}

	public void hideButton() {
		lineImageView.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
	}
	
	public void hideLeftButton(){
		// Removes the wrapper from the row instead of hiding it, and nothing in this class adds it
		// back.
		buttonLayout.removeView(leftLayout);
	}

	public void hidePercent() {
		percentTextView.setVisibility(View.GONE);
	}
	
	public void hideRightButton(){
		buttonLayout.removeView(rightLayout);
	}

	public void hideTitle() {
		titleTextView.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
		// Shrinks the title bar to 2.0 dip, as converted by DisplayUtil, instead of removing it. A
		// thin strip stays above the content.
		layoutParams.height = DisplayUtil.dip(context, 2.0f);
		titleLayout.setLayoutParams(layoutParams);
	}
	
	public void hidleProgressBar(){
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the view built in the constructor, so changes made through the setters before
		// show() are already on screen.
		setContentView(view);
	}

	public void setContent(String content) {
		// The text is parsed as HTML, so tags such as <b> render styled and are not shown
		// literally.
		contentTextView.setText(Html.fromHtml(content));
	}
	
	public void setLeftButtonOnClick(View.OnClickListener onClickListener){
		leftButton.setOnClickListener(onClickListener);
	}
	public void setLeftButtonText(String text){
		leftButton.setText(text);
	}
	public void setPercent(int percent){
		// Adds a percent sign, so 45 shows "45%". The value is not clamped.
		percentTextView.setText(percent+"%");
	}

	public void setRightButtonOnClick(View.OnClickListener onClickListener){
		rightButton.setOnClickListener(onClickListener);
	}

	public void setRightButtonText(String text){
		rightButton.setText(text);
	}

	public void setTitle(String title){
		titleTextView.setText(title);
	}
}
