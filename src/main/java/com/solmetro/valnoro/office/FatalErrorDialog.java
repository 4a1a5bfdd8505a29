/*
 * Same dialog as ErrorDialog, but pressing OK finishes the activity that was passed in as the
 * context.
 */
package com.solmetro.valnoro.office;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class FatalErrorDialog extends ErrorDialog implements DialogInterface.OnClickListener {
    private Context activityContext;

    public FatalErrorDialog(Context context, int messageID) {
        super(context, messageID);
        activityContext = context;
    }

    public FatalErrorDialog(Context context, String message, int messageID) {
        super(context, message, messageID);
        activityContext = context;
    }

    /**
     * Casts the stored context to Activity, so the constructor must receive an Activity or this
     * throws ClassCastException.
     */
    public void onClick(DialogInterface dialog, int id) {
        ((Activity)activityContext).finish();
    }
}
