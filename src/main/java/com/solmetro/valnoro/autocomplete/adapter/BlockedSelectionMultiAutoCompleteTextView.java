package com.solmetro.valnoro.autocomplete.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.solmetro.valnoro.WDLog;

/**
 * Cursor is not allowed to be placed before the last image span.
 */
public class BlockedSelectionMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    public static int DEFAULT_THRESHHOLD = 2;
    private int myThreshold = DEFAULT_THRESHHOLD;

    public BlockedSelectionMultiAutoCompleteTextView(Context context) { super(context); }
    public BlockedSelectionMultiAutoCompleteTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public BlockedSelectionMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * forbid selection inside an image
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd){
        // A negative start means there is no selection, so nothing is enforced.
        if (selStart <0)
            return;

        Editable mt = getText();

        int minPossibleStart = 0;

        ImageSpan[] pictures = mt.getSpans(0, mt.length(), ImageSpan.class);

        if (pictures.length > 0) {
            // The cursor may not go earlier than one character past the end of the span that comes
            // last in the returned array. Example: that span ends at 10, so the earliest allowed
            // start is 11.
            minPossibleStart = mt.getSpanEnd(pictures[pictures.length-1])+1;
        }

        if (selStart < minPossibleStart) {
            // Moving the cursor here also collapses a range that began inside a chip.
            setSelection(minPossibleStart);
        }
        else
            setSelection(selStart, selEnd);
    }

    /**
     * Exceptions thrown while handling touch events are swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            return super.onTouchEvent(e);
        } catch (Exception ex) {
            // A swallowed failure still reports the event as consumed.
            return true;
        }
    }

    @Override
    public void setThreshold(int threshold) {
        // Negative values are clamped to 0. A threshold of 0 lets even empty text filter.
        myThreshold = (threshold < 0) ? 0 : threshold;
    }

    /**
     * Besides length of the text we check the length of the word to be autocompleted.
     * Search is performed only on words at least as long as the threshold (DEFAULT_THRESHHOLD by default)
     */
    @Override
    public boolean enoughToFilter() {
        int len = getText().length();

        if (len > 0) {
            String allText = getText().toString();
            // Only the word after the last space counts. Example: "ab cd" has its last space at 3,
            // so len = 5 - 3 - 1 = 1, below the default of 2.
            int offsetIdx = allText.lastIndexOf(" ");
            // A space at index 0 is not treated as a separator, so the whole length is used.
            if (offsetIdx > 0)
                len = len - offsetIdx - 1;
        }

        return len >= myThreshold;
    }

    @Override
    public int getThreshold() {
        return myThreshold;
    }

    @Override
    public void replaceText(CharSequence text) {
        try {
            super.replaceText(text);
        } catch (Exception e) {
            // for some reason this fails if threshold set to 0
            if (getThreshold() == 0) {
                // The retry is made only when the threshold is 0. A failure in the retry
                // propagates, and the first exception is logged either way.
                setThreshold(DEFAULT_THRESHHOLD);
                super.replaceText(text);
            }

            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        try {
            super.performFiltering(text, keyCode);
        }
        catch (Exception e) {
            // for some reason this fails if threshold set to 0
            if (getThreshold() == 0) {
                setThreshold(DEFAULT_THRESHHOLD);
                super.performFiltering(text, keyCode);
            }

            WDLog.getLog().printStackTrace(e);
        }
    }
}
