/*
 * Clickable text link that keeps the link color but drops the underline, forwarding clicks to an
 * optional listener.
 */
package com.game.sdk.ui.widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable link in a text (e.g. the protocol names) shown in the link color without an
 * underline. The TextView needs a LinkMovementMethod for clicks to arrive.
 */
public class NoUnderlineClickableSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public NoUnderlineClickableSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A span made with a null listener still draws as a link but does nothing on click.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link color and turns the underline on, so the underline must be switched
        // off after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
