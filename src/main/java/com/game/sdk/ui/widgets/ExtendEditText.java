/*
 * Text field class named in the SDK's layouts; it adds no behavior to EditText and only passes
 * each constructor through so it can be built in code or inflated.
 */
package com.game.sdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's text field in its layouts. A plain EditText; the constructors let it be inflated.
 */
public class ExtendEditText extends EditText {

    public ExtendEditText(Context context) {
        super(context);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names a theme attribute whose style supplies values the layout leaves out.
     */
    public ExtendEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
