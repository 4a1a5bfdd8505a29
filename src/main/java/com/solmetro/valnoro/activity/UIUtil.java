/*
 * Keeps the localized titles for the workspaces, inbox and sent-items sections in static fields
 * that init fills from string resources.
 */
package com.solmetro.valnoro.activity;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.solmetro.valnoro.R;

public abstract class UIUtil {
    private static String INBOX_TEXT;
    private static String SENT_ITEMS_TEXT;
    private static String WORKSPACES_TEXT;

    private static String arrow = "< ";

    private UIUtil() {}

    /**
     * Reloads all three titles from the given context's resources; each call overwrites the
     * previous values.
     */
    public static void init(Context context) {
        WORKSPACES_TEXT = context.getString(R.string.workspaces);
        INBOX_TEXT = context.getString(R.string.inbox);
        SENT_ITEMS_TEXT = context.getString(R.string.sent_items);
    }

    public static void setCurrentAndBackText(String currentTitle, String backTitle, TextView currentTitleView, Button backTitleView) {
    }

}
