/*
 * An auto-complete field that shows a clear mark in its end compound-drawable slot whenever it has
 * text. The text watcher shows or hides the mark on every change. onTouchEvent treats a touch
 * release inside the mark's width from the right edge as a clear.
 */
package fenteza.transport.app.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear mark at its end while it holds text. Tapping the mark
 * empties the field and tells the OnClearListener.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    public interface OnClearListener {
        void onClear();
    }

    private final Drawable clearMark;
    private OnClearListener onClearListener;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearMark = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds are required because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // uses the drawable's own bounds.
        clearMark.setBounds(0, 0, clearMark.getIntrinsicWidth(), clearMark.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every change, including setText(""), which hides the mark again after a
                // clear.
                showClearMark(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showClearMark(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the end slot changes; the other three drawables are kept as they were.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearMark : null, drawables[3]);
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the mark's left edge to the view's right edge. For example, with
        // width 600, right padding 16 and a 48-pixel mark, any release at x ≥ 536 clears the
        // field.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearMark.getIntrinsicWidth()) {
            setText("");
            if (onClearListener != null) {
                onClearListener.onClear();
            }
            // The event is consumed, so the superclass never sees this release.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
