/*
 * Small EditText helpers: build text with one colored range, and hide or show the soft keyboard
 * for a given field through the system InputMethodManager.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditUtil {
    public static SpannableStringBuilder getSpannableString(int color, String source, int start, int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        // start and end must lie within source, or SpannableStringBuilder throws
        // IndexOutOfBoundsException. With "Hello", 0 and 2, "He" is colored. Exclusive-exclusive
        // means text typed at either edge is not colored.
        style.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
    
    public static void hideKeyboard(Context context,EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        // The keyboard is hidden for the window that holds editText, found through its window
        // token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    public static void showKeyboard(Context context,EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example with
        // hideKeyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
}
