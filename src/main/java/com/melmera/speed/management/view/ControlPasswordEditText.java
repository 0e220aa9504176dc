/*
 * Masks the typed text of a password field by setting the transformation in the constructor that
 * layout inflation uses.
 */
package com.melmera.speed.management.view;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/** A password field: the text shows masked. */
public class ControlPasswordEditText extends EditText {

    public ControlPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
