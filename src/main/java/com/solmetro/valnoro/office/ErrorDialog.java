/*
 * Non-cancelable alert titled "Office error" with a single OK button. Its click handler does
 * nothing, so pressing the button only dismisses the dialog.
 */
package com.solmetro.valnoro.office;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class ErrorDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public ErrorDialog(Context context, int messageID) {
        super(context);

        setTitle("Office error");
        setMessage(context.getString(messageID));
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    }

    /**
     * Shows the given string directly as the message instead of looking up a string resource.
     */
    public ErrorDialog(Context context, String message, int messageID) {
        super(context);

        setTitle("Office error");
        setMessage(message);
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    }

    /**
     * Does nothing here; FatalErrorDialog overrides it to finish the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {}
}
