package com.evroro.dmsapollo.interfaces;

import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener for a password field: a tap on the field's end drawable shows or hides the
 * password. Other touches go on to the field as usual.
 */
public class OnTouchPasswordListener implements View.OnTouchListener {
    private final EditText editText;

    public OnTouchPasswordListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 is the right-hand drawable, from the order left, top, right, bottom.
        Drawable end = editText.getCompoundDrawables()[2];
        // Only an ACTION_UP over the drawable's strip at the right edge toggles. With a width of
        // 400, a paddingRight of 16 and a 48-wide drawable, that is x from 336 on.
        if (end == null || event.getAction() != MotionEvent.ACTION_UP
                || event.getX() < editText.getWidth() - editText.getPaddingRight() - end.getBounds().width()) {
            return false;
        }
        // The cursor is put back where it was, since changing the transformation moves it.
        int selection = editText.getSelectionEnd();
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            // A null transformation shows the text as typed.
            editText.setTransformationMethod(null);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(selection);
        return true;
    }
}
