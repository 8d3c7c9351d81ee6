/*
 * Checks the dialogs that DialogUtil builds, and EditUtil's text and keyboard helpers, in a
 * running main activity. A CustomDialog is read through its views by id name, and a view counts as
 * shown only if it exists and is shown; the main looper is idled after each show so that the
 * dialog's views are in place. The edit, radio and photo dialogs are reached through Robolectric's
 * latest alert dialog, and every choice lands in one list whose final order shows which callbacks
 * ran.
 */
package com.pelmelio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.PelmelioMainActivity;
import com.pelmelio.custom.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

	private PelmelioMainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(PelmelioMainActivity.class).setup().get();
	}

	/**
	 * Reads the text of the dialog's text view with the given id name.
	 */
	private static String text(CustomDialog dialog, String id) {
		return ((TextView) dialog.findViewById(R.id(id))).getText().toString();
	}

	private static boolean shown(CustomDialog dialog, String id) {
		View view = dialog.findViewById(R.id(id));
		// A view missing from the dialog counts as not shown, so missing and hidden views are
		// treated alike.
		return view != null && view.isShown();
	}

	@Test
	public void alertAndProgressDialogsShowWhatTheyAreGiven() {
		// one "返回" button that closes the dialog, under the default title
		CustomDialog alert = DialogUtil.showAlertDialog(activity, "网络连接失败");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("提示", text(alert, "title"));
		assertEquals("网络连接失败", text(alert, "content"));
		assertEquals("返回", text(alert, "leftButton"));
		// A plain alert shows neither the right button, the progress bar nor the percent.
		assertFalse(shown(alert, "rightButton") || shown(alert, "progress") || shown(alert, "percent"));
		alert.findViewById(R.id("leftButton")).performClick();
		// The single button closes the dialog by itself.
		assertFalse(alert.isShowing());

		// a right listener only: the left button goes
		final List<CustomDialog> told = new ArrayList<CustomDialog>();
		// Left text and left listener are null and only a right listener is given, which receives
		// the dialog itself.
		CustomDialog confirm = DialogUtil.showAlertDialog(activity, "删除", "确定删除?", null, "删除", null, told::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除", text(confirm, "title"));
		assertFalse(shown(confirm, "leftButton"));
		confirm.findViewById(R.id("rightButton")).performClick();
		assertEquals(Arrays.asList(confirm), told);

		// no title and no listeners: neither title nor buttons; the bar turns
		CustomDialog progress = DialogUtil.showProgressDialog(activity, "正在加载");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progress.isShowing() && shown(progress, "progress"));
		// With no title and no listeners the whole button area is hidden, along with the title and
		// the percent.
		assertFalse(shown(progress, "title") || shown(progress, "percent") || shown(progress, "buttonLayout"));
	}

	@Test
	public void editRadioAndPhotoDialogsHandTheChoiceToTheCaller() {
		final List<String> told = new ArrayList<String>();
		// The name dialog opens with the current name, and its OK button passes the edited text to
		// the callback.
		DialogUtil.showEidtDialog(activity, "名称", "设备名称", "客厅", told::add, false);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The edit field is the first child of the dialog's own view.
		EditText name = (EditText) ((LinearLayout) shadowOf(edit).getView()).getChildAt(0);
		assertEquals("客厅", name.getText().toString());
		name.setText("卧室");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The chosen item's position and text are joined into one entry, and choosing an item also
		// closes the dialog.
		DialogUtil.showRadioDialog(activity, "风速", new String[] { "低", "中", "高" }, 0, (text, position) -> told.add(position + text));
		AlertDialog radio = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(radio).clickOnItem(2);
		assertFalse(radio.isShowing());

		DialogUtil.showPickPhotoDialog(activity, () -> told.add("camera"), () -> told.add("album"));
		// Item 1 is the album, so only the second callback runs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("卧室", "2高", "album"), told);
	}

	@Test
	public void editUtilColoursTextAndShowsAndHidesTheKeyboard() {
		// Start 6 is inclusive and end 7 exclusive, so only the last of the seven characters, 优,
		// is coloured.
		SpannableStringBuilder text = EditUtil.getSpannableString(Color.RED, "PM2.5 优", 6, 7);
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(Color.RED, spans[0].getForegroundColor());
		assertEquals(6, text.getSpanStart(spans[0]));
		assertEquals(7, text.getSpanEnd(spans[0]));

		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		EditUtil.showKeyboard(activity, edit);
		// The soft keyboard is shown for the edit field and then hidden again.
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		EditUtil.hideKeyboard(activity, edit);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}
}
