/*
 * Auto-complete field whose dropdown filters on any input, including an empty field, because the
 * length threshold check always passes.
 */
package com.raltevan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class My_AutoCompleteTextView extends AutoCompleteTextView {
    public My_AutoCompleteTextView(Context context) {
        super(context);
    }

    public My_AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public My_AutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);

    }

    @Override
    public boolean enoughToFilter() {
        // Returning true overrides the threshold, so focusing an empty field with zero typed
        // characters can already show suggestions.
        return true;
    }
}
