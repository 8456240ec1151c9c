// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

/** android.widget.EditText with chaining setters. */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText hint(String h) {
        setHint(h);
        return this;
    }

    public EditText toCenter() {
        setGravity(Gravity.CENTER);
        return this;
    }

    public EditText padding(int p) {
        setPadding(p, p, p, p);
        return this;
    }

    public EditText back(int color) {
        setBackgroundColor(color);
        return this;
    }

    public EditText back(Drawable d) {
        setBackground(d);
        return this;
    }

    public EditText txt(String s) {
        setText(s);
        return this;
    }

    /** Shows the number itself. */
    public EditText txt(int number) {
        setText(String.valueOf(number));
        return this;
    }

    /** false makes the field read-only. */
    public EditText edit(boolean editable) {
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        return this;
    }

    public String getString() {
        return getText().toString();
    }

    public EditText singleLine(boolean s) {
        setSingleLine(s);
        return this;
    }

    public EditText inputTypeNumber() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        return this;
    }

    public EditText maxEms(int n) {
        setMaxEms(n);
        return this;
    }
}
