/*
 * Subclasses GDEditText under a shorter name; each of the four constructors passes its arguments
 * unchanged to the matching superclass constructor and adds no state or behaviour.
 */
package com.valnoro.good;

import android.content.Context;
import android.util.AttributeSet;

import com.solmetro.gd.widget.GDEditText;

public class EditText extends GDEditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
