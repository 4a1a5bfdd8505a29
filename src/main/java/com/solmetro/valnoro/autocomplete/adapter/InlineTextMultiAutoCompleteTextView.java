/*
 * Extends autocomplete filtering so that a token starting with @ counts up to the next space, even
 * past the cursor. This lets a word whose typed part is short still trigger suggestions.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class InlineTextMultiAutoCompleteTextView extends MultiAutoCompleteTextView{

	/**
	 * Kept here because enoughToFilter needs the tokenizer passed to setTokenizer; without one,
	 * filtering never starts.
	 */
	private Tokenizer mTokenizer;

	public InlineTextMultiAutoCompleteTextView(Context context) {
		super(context);
	}
	
	public InlineTextMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InlineTextMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter() {
		Editable text = getText();
		int end = getSelectionEnd();
		if (end < 0) {
			return false;
		}
		if (mTokenizer == null)
			return false;
		int start = mTokenizer.findTokenStart(text, end);

		// an "@" token extends the filtered range up to the next space
		String currentKey = text.toString().substring(start);
		if (currentKey.startsWith("@")) {
			int indexOfFlag = currentKey.indexOf(" ");
			if (indexOfFlag < 0) {
				indexOfFlag = currentKey.length();
			}
			if ((indexOfFlag + start) > end) {
				end = start + indexOfFlag;
			}
		}

		// E.g. token start 3, cursor 5 and rest "@bob x": the space at index 4 moves end to 7,
		// giving length 4.
		return end - start >= getThreshold();
	}


	@Override
	public void setTokenizer(Tokenizer t) {
		mTokenizer = t;
		super.setTokenizer(t);
	}
}
