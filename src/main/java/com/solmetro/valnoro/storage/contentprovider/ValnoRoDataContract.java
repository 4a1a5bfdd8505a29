/*
 * Holds the provider authority and a reset URI, to which resetContentProvider sends a delete
 * request.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.content.Context;
import android.net.Uri;

public class ValnoRoDataContract {


    public static final Uri getContentUriForReset() {
        return Uri.parse("content://com.solmetro.valnoro.provider/reset");
    }

    public static boolean resetContentProvider(Context context) {
        // The deleted-row count is ignored, so the method returns true whenever delete returns.
        context.getContentResolver().delete(ValnoRoDataContract.getContentUriForReset(), null, null);
        return true;
    }

    /** The authority for the Valnoro provider */
    public static final String AUTHORITY = "com.solmetro.valnoro.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
