/*
 * Chip watcher for typed or suggested recipients. beforeTextChanged notes whether one character
 * was added, whether text containing a space shrank, and what old text lies after the edit;
 * afterTextChanged then removes that tail after an auto-selection, turns the word before a
 * just-typed trailing space into a chip through validateRecipient, or removes the chip at the
 * cursor after a deletion. validateRecipient makes a chip from a just-selected group, from an AD,
 * permitted-members or inline-mode selection, or from any text matching the platform email
 * pattern. When inline chips are off, losing focus validates the trailing text too and appends a
 * space, flagged so that edit only resets state.
 */
package com.solmetro.valnoro.autocomplete.textwatchers;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.solmetro.valnoro.activity.IButtonEnabler;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.solmetro.valnoro.autocomplete.adapter.ContactDetail;

/**
 * text watcher created for the purpose of adding in chips
 */
public class EmailChipTextWatcher extends BaseChipTextWatcher {

    /**
     * if one character has been added
     */
    private boolean mOneAdded;

    /**
     * if the email is being invalidated
     */
    private boolean mInvalidatingEmail = false;

    /**
     * text to be removed after an autocomplete selection
     */
    private boolean mTextToBeRemoved = false;
    /**
     * Where the old text after the edited range will start once the change is applied, and how
     * long it is.
     */
    private int mTextPosToBeRemoved = 0;
    private int mTextLenToBeRemoved = 0;

    /**
     * focus listener for the MultiAutoCompleteTextView
     */
    private FocusLostListener mFocusListener = new FocusLostListener();


    public EmailChipTextWatcher(MultiAutoCompleteTextView toMultiAutoComplete, IButtonEnabler buttonEnabler, Boolean inlineTextChips) {
        super(toMultiAutoComplete, buttonEnabler);
        mInlineTextChips = inlineTextChips;

        //add a focus listener, specifically for the MultiAutoCompleteTextViews
        mToAutoComplete.setOnFocusChangeListener(mFocusListener);

    }

    public EmailChipTextWatcher(MultiAutoCompleteTextView toMultiAutoComplete, IButtonEnabler buttonEnabler) {
        this(toMultiAutoComplete, buttonEnabler, Boolean.FALSE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // This is the space appended by the focus listener; the flags are cleared so
        // afterTextChanged leaves the edit alone.
        if(mInvalidatingEmail) {
            //reset the values;
            mOneAdded = false;
            mSpaceDeleted = false;
            mInvalidatingEmail = false;
            return;
        } else {
            // Typing one character gives count 0 and after 1.
            mOneAdded = ((count == 0) && (after == 1));
            mSpaceDeleted = ((count > after) && s.toString().contains(" "));
        }

        // i is the end of the replaced range in the old text, e.g. old "ab cd" with "ab" replaced
        // by a 5-character suggestion gives i 2, a tail at 5 of length 3.
        int i = count + start;
        int length = s.toString().length();
        if(length > i) {
            mTextToBeRemoved = true;
            mTextPosToBeRemoved = start + after;
            mTextLenToBeRemoved = length - i;
        } else {
            mTextToBeRemoved = false;
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Skips the delete made by a tapped chip.
        if(IsProgrammaticallyDeleting()) { return;  }

        if(mAutoSelected) {
            mAutoSelected = false;

            if(mTextToBeRemoved) {
                // Drops the old text that followed the token, so a completion replaces everything
                // after it.
                s.replace(mTextPosToBeRemoved, mTextPosToBeRemoved + mTextLenToBeRemoved, "");
            }
        }
        else {

            //when the user has just typed a space
            if ( mOneAdded && s.charAt(s.length() - 1) == ' ') {
                validateRecipient(s, true);
            }
            //delete chip when 'space' is deleted
            else if ( mSpaceDeleted && !mInvalidatingEmail) {
                // Selection values below 0 are clamped to 0.
                int startPosition = mToAutoComplete.getSelectionStart() < 0 ? 0: mToAutoComplete.getSelectionStart();
                int endPosition   = mToAutoComplete.getSelectionEnd() >= 0 ? mToAutoComplete.getSelectionEnd() : 0;
                // The last chip overlapping the selection is deleted with its text; its source
                // goes to chipRemoved and is empty for a duplicate chip.
                ImageSpan[] spans = s.getSpans(startPosition, endPosition, ImageSpan.class);
                if(spans.length > 0) {
                    ImageSpan span = spans[spans.length - 1];
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    s.replace(start, end, "");
                    s.removeSpan(span);

                    chipRemoved(span.getSource());

                }
            }
        }
    }

    /**
     * Returns true only when a chip was added.
     */
    private boolean validateRecipient(Editable editable, boolean isSpace) {

        String text;
        if(isSpace) {
            // With isSpace, the just-typed trailing space is left out.
            text = "" + editable.subSequence(0, editable.length() - 1);
        } else {
            text =  editable.toString();
        }

        //if its use-in-text tokenization and chip is not yet added
        if(mInlineTextChips == Boolean.TRUE && mLastItemSelected == null) {
            return false;
        }

        if (mInlineTextChips == Boolean.TRUE) {
            text = editable.toString();
            if (isSpace) {
                while (text.endsWith(" ")) {
                    text = text.substring(0, text.length() - 1);
                }
            }
        }

        // i ends one past the last chip before the text's end; with nothing typed after it, no
        // chip is made, e.g. a chip ending at 10 gives 11.
        ImageSpan[] spans = editable.getSpans(0, text.length(), ImageSpan.class);
        int i = 0;
        if(spans.length > 0) {
            ImageSpan imgSpan = spans[spans.length - 1];
            i = (editable.getSpanEnd(imgSpan) + 1);
        }
        if(i >= text.length()) {return false; }
        String emailText = text.substring(i);

        //If a group was just selected
        if (mLastItemSelected != null && mLastItemSelected.isGroup())
        {
        	String name = "";
        	if (mLastItemSelected instanceof ContactDetail)
        	{
        		name = ((ContactDetail) mLastItemSelected).getName();
        	}
        	else if (mLastItemSelected instanceof AutoCompleteGroupAdapter.WorkspaceEntityListItem)
        	{
        		name = ((AutoCompleteGroupAdapter.WorkspaceEntityListItem) mLastItemSelected).getName();
        	}
            // Group chip over the text after the last chip; the name comes from the item's type
            // and stays empty for other types.
            addTextChip(emailText, i, mToAutoComplete.getText(), false, false, null,
                    mLastItemSelected.isGroup(),mLastItemSelected.isToAllGroups(),mLastItemSelected.isToAllPermitedMembers(), name);
            mLastItemSelected = null;
            return true;

        }

        //if its an AD contact, or inline tags are used, create the chip from the selected word
        else if (mLastItemSelected != null && (mLastItemSelected.isExchangeContact() || mLastItemSelected.isToAllPermitedMembers() || mInlineTextChips == Boolean.TRUE)) {

            // By default the chip is the last mWordLength characters before the trailing space,
            // e.g. length 20 and word length 7 give start 12.
            int tempWordStart = editable.length() - mWordLength - 1;

            //in case of using-in-text-tokens
            if (mInlineTextChips == Boolean.TRUE) {

                // Inline mode: the word ends at the cursor, or at the text's end when the cursor
                // is 0 or unset, drops trailing spaces and starts after the last space or newline;
                // "hi @bob" gives start 3 and length 4.
                int selectionStart = mToAutoComplete.getSelectionStart() > 0 ? mToAutoComplete.getSelectionStart() :
                        editable.toString().length();

                String ofInterest = editable.toString().substring(0, selectionStart);

                while (ofInterest.endsWith(" ")) {
                    ofInterest = ofInterest.substring(0, ofInterest.length() - 1);
                }

                int start = ofInterest.lastIndexOf(" ");
                int start2 = ofInterest.lastIndexOf("\n");
                start = (start > start2) ? start : start2;
                tempWordStart = start + 1;
                mWordLength = ofInterest.length() - tempWordStart;
            }

            String emailAddress = "" + editable.subSequence(tempWordStart, mWordLength + tempWordStart);

            // Always marked as an Exchange contact; a permitted-members item supplies its display
            // name and no AD group, other items give their AD group and name.
            addTextChip(emailAddress, tempWordStart, mToAutoComplete.getText(), true, mLastItemSelected.isDistributionList(),
                (mLastItemSelected.isToAllPermitedMembers() ? null : ((ContactDetail) mLastItemSelected).getActiveDirectoryGroup()), false, false,
                        mLastItemSelected.isToAllPermitedMembers(),
                        mLastItemSelected.isToAllPermitedMembers()? mLastItemSelected.getDisplayName():((ContactDetail)mLastItemSelected).getName());

            mLastItemSelected = null;
            return true;
        }
        else if (isValidEmail(emailText)) {
            addTextChip(emailText, i, mToAutoComplete.getText(), false, false, null, false, false, false);
            return true;
        }

        return false;

    }

    /**
     * Checks if the current string qualifies as a email address.
     *
     * @param inputText CharSequence to check as a valid email
     * @return Returns true if valid email, returns false otherwise.
     */
    public static boolean isValidEmail(CharSequence inputText) {
        return Patterns.EMAIL_ADDRESS.matcher(inputText).matches();
    }

    /**
     * focus listener set on the mToAutoComplete field
     */
    private class FocusLostListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Runs only while inline chips are FALSE.
            if(mInlineTextChips == Boolean.FALSE) {
                Editable editable = mToAutoComplete.getText();
                if(validateRecipient(editable, false)) {
                    // Set before the append so beforeTextChanged for that space resets the flags
                    // instead of starting another validation.
                    mInvalidatingEmail = true;
                    mToAutoComplete.getText().append(" ");
                }
            }
        }
    }
}
