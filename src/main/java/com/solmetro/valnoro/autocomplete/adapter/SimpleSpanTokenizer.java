/*
 * Tokenizer for a MultiAutoCompleteTextView whose finished entries are chips: the token being
 * completed starts one character past the last chip before the selection and always runs to the
 * end of the text. When a suggestion is picked, terminateToken flags the shared
 * BaseChipTextWatcher and stores the suggestion's length, so the watcher's afterTextChanged can
 * turn it into a chip; the text itself is returned unchanged. getTrailingText reads, and can
 * delete, whatever was typed after the last chip.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.MultiAutoCompleteTextView;

import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;

public class SimpleSpanTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    MultiAutoCompleteTextView mMactv;
    BaseChipTextWatcher mCtw;

    public SimpleSpanTokenizer(MultiAutoCompleteTextView mactv, BaseChipTextWatcher recipientTextWatcher) {
        mMactv = mactv;
        mCtw = recipientTextWatcher;

    }

    @Override // Tokenizer
    public int findTokenStart(CharSequence text, int cursor){

        // The cursor argument is ignored; the view's own selection end is used, clamped to 0 when
        // there is no selection.
        int cursorReverse = mMactv.getSelectionEnd() < 0 ? 0: mMactv.getSelectionEnd();
        Editable edit = mMactv.getEditableText();
        ImageSpan[] spans = edit.getSpans(0, cursorReverse, ImageSpan.class);

        if(spans.length > 0) {
            // One past the chip's end skips the separator after it, e.g. a chip ending at 12 in 20
            // characters gives 13; the cap keeps a chip that ends the text from giving an index
            // past it.
            return Math.min(edit.getSpanEnd(spans[spans.length -1])+1, edit.length());
        }
        return 0;
    }

    @Override  // Tokenizer
    public int findTokenEnd(CharSequence text, int cursor) {
        return text.length();
    }

    @Override  // Tokenizer
    public CharSequence terminateToken(CharSequence text) {
        // The watcher reads and clears mAutoSelected in its afterTextChanged, and uses mWordLength
        // as the chip's length counted back from the end of the text.
        mCtw.mAutoSelected = true;
        mCtw.mWordLength = text.length();
        return text;
    }

    public boolean hasTextAtEnd() {

        String trailingString = getTrailingText().trim();

        if(trailingString.equals("")) {
            return false;
        }
        return true;
    }

    public String getTrailingText() {
        return getTrailingText(false);
    }

    /**
     * Chips are found here by their ClickSpan; with delete set, the trailing text is removed from
     * the editable, but the returned string comes from the copy taken before, so it still holds
     * that text.
     */
    public String getTrailingText(boolean delete) {
        Editable text = mMactv.getEditableText();

        String plainText = text.toString();

        int chipEnd = 0;
        int lastWordStart = 0;
        BaseChipTextWatcher.ClickSpan[] chips = text.getSpans(0, text.length(), BaseChipTextWatcher.ClickSpan.class);
        if (chips.length > 0) {
            chipEnd  = text.getSpanEnd(chips[chips.length -1])+1;
        }
        if(chipEnd > text.length()) {
            chipEnd = text.length();
        }
        lastWordStart = chipEnd;

        if(delete) {
            text.replace(lastWordStart, plainText.length(), "");
        }

        return plainText.substring(lastWordStart);
    }

}
