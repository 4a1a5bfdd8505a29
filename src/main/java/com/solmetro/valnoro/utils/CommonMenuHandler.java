package com.solmetro.valnoro.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.LogoutActivity;
import com.solmetro.valnoro.activity.SendSupportActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAuthActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions that several screens' menus offer: sign out, forgotten passcode, contact support,
 * share a link with other apps, and switching to another site for a link.
 */
public class CommonMenuHandler {

    /** Signs the account out (every account when it is null) through LogoutActivity. */
    public static void signOut(Context context, Account account) {
        Intent intent = new Intent(context, LogoutActivity.class);
        if (account != null) {
            intent.putExtra(LogoutActivity.ACCOUNT_TO_LOG_OUT_FROM, account);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A forgotten passcode can't be recovered: the user confirms signing out of the account, or
     * of all accounts when it is null (the passcode guards them all, and only that sign-out clears
     * it), and sets a new passcode after signing in again.
     */
    public static void handleForgotPasscode(final Activity activity, final Account account) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.forgot_passcode_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut(activity, account);
                    }
                })
                .show();
    }

    public static void handleEmailSupport(Activity activity) {
        activity.startActivity(new Intent(activity, SendSupportActivity.class));
    }

    /** One plain-text share intent holding the text for each app that takes one, this app left out. */
    public static List<Intent> getPlainTextIntentsExceptValnoRo(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName())) {
                intents.add(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .setClassName(packageName, info.activityInfo.name)
                        .putExtra(Intent.EXTRA_TEXT, text));
            }
        }
        return intents;
    }

    /**
     * A link of another site: on confirmation the user signs in to that site with the link, else
     * the screen closes and the current account stays.
     */
    public static void confirmServerSwitchNewAccount(final Activity activity, String server, Account account, final Uri link) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.switch_to_link_non_document_account_confirm_message, server))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setPositiveButton(R.string.switch_site, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, ValnoRoAuthActivity.class);
                        intent.setData(link);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }
}
