/*
 * Chip watcher for groups, where a chip is made only from a selected suggestion. After a selection
 * the text must end in a space: if one has to be appended, the afterTextChanged call that append
 * triggers performs the conversion through mConvertToChip; if one is already there, conversion
 * runs at once. Deleting text that contains a space removes the chip at the cursor, and after
 * every non-empty change the cursor moves to the end of the text.
 */
package com.solmetro.valnoro.autocomplete.textwatchers;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.MultiAutoCompleteTextView;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.IButtonEnabler;

public class GroupChipTextWatcher extends BaseChipTextWatcher {

    private boolean mConvertToChip = false;

    public GroupChipTextWatcher(MultiAutoCompleteTextView toMultiAutoComplete, IButtonEnabler buttonEnabler) {
        super(toMultiAutoComplete, buttonEnabler);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

        // True when the edit removes more characters than it adds from text containing a space.
        mSpaceDeleted = ((count > after) && s.toString().contains(" "));
    }

    @Override
    public void afterTextChanged(Editable s) {

        if((IsProgrammaticallyDeleting())) {
            return;
        }

        if (s.length() != 0) {
            // A conversion left pending by the space appended after a selection.
            if ( mConvertToChip ) {
                convertToChip(s);
            }

            if (mAutoSelected) {
                mAutoSelected = false;

                //If an item was just selected, convert it to a chip
                if (mLastItemSelected != null) {
                    mConvertToChip = true;
                    if ( s.charAt(s.length() - 1) != ' ' ) {
                        //Add an extra space at the end so that the next change converts it to a chip
                        s.append(" ");
                    } else {
                        //If we've reached this point then a space was already at the end.
                        convertToChip(s);
                    }
                }
            } else if ( mSpaceDeleted ) {
                int startPosition = mToAutoComplete.getSelectionStart() < 0 ? 0 : mToAutoComplete.getSelectionStart();
                int endPosition = mToAutoComplete.getSelectionEnd() >= 0 ? mToAutoComplete.getSelectionEnd() : 0;
                ImageSpan[] spans = s.getSpans(startPosition, endPosition, ImageSpan.class);
                if (spans.length > 0) {
                    ImageSpan span = spans[spans.length - 1];
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    s.replace(start, end, "");
                    s.removeSpan(span);

                    chipRemoved(span.getSource());
                }
            }
            // Runs after every non-empty change, so the cursor always ends up after the last
            // character.
            mToAutoComplete.setSelection(mToAutoComplete.length());
        }
    }

    protected void convertToChip(Editable s ) {
        try {
            // Cleared first, so a failed conversion is not tried again on the next change.
            mConvertToChip = false;
            // The chip is the last mWordLength characters before the trailing space, e.g. "Team A
            // " with word length 6 gives start 0 and "Team A".
            String text = "" + s.subSequence(0, s.length() - 1);
            int i = text.length() - mWordLength;
            String name = text.substring(i);

            addTextChip(name, i, mToAutoComplete.getText(), false, false, null, mLastItemSelected.isGroup(),mLastItemSelected.isToAllGroups(),mLastItemSelected.isToAllPermitedMembers());
            mLastItemSelected = null;
        }catch (Exception e){
            // Any failure is logged, and the text stays as plain text.
            WDLog.getLog().printStackTrace(e);
        }
    }

}
