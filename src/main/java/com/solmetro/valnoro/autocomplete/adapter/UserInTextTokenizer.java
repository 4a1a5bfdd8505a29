package com.solmetro.valnoro.autocomplete.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class UserInTextTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /** Returns the token followed by a space, keeping its spans. */
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0) {
            if ((text.charAt(i - 1)) != ' ') {
                break;
            } else {
                i--;
            }
        }
        if (text instanceof Spanned) {
            // Copies the spans at offset 0, so they keep their positions on the new string with
            // the space appended.
            SpannableString sp = new SpannableString(text + " ");
            TextUtils.copySpansFrom((Spanned)text, 0, text.length(),
                    Object.class, sp, 0);
            return sp;
        } else {
            return text + " ";
        }
    }

    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor - 1;
        // search backwards for an '@' that starts a word
        while (i > 0) {
            // An '@' counts only when a space or newline comes right before it. Index 0 is left to
            // the check below.
            if ((text.charAt(i)) == '@')
                if (((text.charAt(i-1) == ' ')||(text.charAt(i-1) == '\n'))) {
                    break;
                }
            i--;
        }
        if(i >= 1) {
            if((text.charAt(i)) == '@')
                return i;
        }
        // Text starting with '@' makes the token start at 0 when no later '@' starts a word.
        if (text!= null && text.toString().length() > 0 && text.charAt(0) == '@') {
            return 0;
        }

        // With no word-starting '@' before the cursor, the token is empty at the cursor.
        return cursor;
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        // The token ends at the first space at or after the cursor, or at the end of the text.
        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }
        return len;
    }

}
