/*
 * Lets the user choose which active account to continue with once accounts have been split by
 * server. With a single active account, the screen either finishes at once with a sign-in toast
 * or, when a WWW account exists, shows a dialog whose only button leads to logout. Otherwise it
 * lists the server part of each account name in sorted order. The continue button stays disabled
 * until a row is tapped. On continue, it finds the account whose name contains the chosen server,
 * makes it active on a background thread, shows the toast and finishes. The back button is
 * ignored, so leaving the screen goes through one of these paths.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;

import java.util.Comparator;

public class SelectAccountAfterSubDomainSeparationActivity extends GoodActivity {

    private ListView listview;
    private ArrayAdapter<String> listAdapter;
    /**
     * Starts at 0, but it is only read from the continue button, which stays disabled until
     * onItemClick sets a real position.
     */
    private int selectedPosition = 0;
    private boolean onUpgrade = false;
    /**
     * Set before showSignInToast runs, which reads its name.
     */
    Account selectedAccount = null;
    /**
     * True unless the "dont_know_site" preference was set; it decides whether the header text is
     * shown.
     */
    private boolean authenticatedFromWWW = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //there is only one account(The is no site exist)
        Account[] accountsList = ValnoRoAccountManager.getActiveAccountList(this);
        // With exactly one active account there is nothing to choose, so the list UI is never
        // built on this path.
        if (accountsList.length==1){
            //if user was authenticated using WWW site
            if (ValnoRoAccountManager.getWWWAccount(this) != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getString(R.string.no_site_found))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LogoutActivity.startActivity(SelectAccountAfterSubDomainSeparationActivity.this, null);
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else { //if user was authenticated using site, there is no need to show activity
                // The list is fetched again and its first and only account becomes the selection
                // used by the toast.
                selectedAccount = ValnoRoAccountManager.getActiveAccountList(this)[0];
                showSignInToast();
                finish();
            }
            // Returns here so the layout, button and list setup below are skipped.
            return;
        }

        Bundle b = getIntent().getExtras();
        // Any non-null string stored under "onUpgrade" turns upgrade mode on; the value itself is
        // not checked.
        if (b!= null && b.getString("onUpgrade") != null) {
            onUpgrade = true;
        }

        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);
        boolean dont_know_site = sharedPreferences.getBoolean("dont_know_site",false);
        if (!dont_know_site){
            authenticatedFromWWW = true;
        }
        // The flag is removed right after reading, so it affects only this one launch.
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
        editor.remove("dont_know_site");
        editor.apply();


        if (onUpgrade){
            setTitle(getString(R.string.aboutThisVersion));
        }
        setContentView(R.layout.subdomain_separation_upgrade);

        // The explanatory header appears only when the user did not know the site and this is not
        // an upgrade.
        if (!authenticatedFromWWW && !onUpgrade) {
            TextView header = (TextView) findViewById(R.id.valnoro_done_organizing);
            header.setVisibility(View.VISIBLE);
            header.setText(getString(R.string.yourEmailAssociates));
        }
        Button button = (Button )findViewById(R.id.continue_button);
        button.setEnabled(false);
        // PorterDuff CLEAR wipes the pixels it draws over, so the button background is invisible
        // while disabled. onItemClick removes the filter again.
        button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.CLEAR);

        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // selectedPosition indexes the sorted adapter, so it gives the server string shown
                // in the tapped row.
                String selectedServer = listAdapter.getItem(selectedPosition);

                Account[] accounts = ValnoRoAccountManager.getActiveAccountList(SelectAccountAfterSubDomainSeparationActivity.this);
                for (Account account : accounts){
                    // This is a substring match and the loop stops at the first hit in the
                    // active-account order. If no account name contains the server,
                    // selectedAccount is left as it was.
                    if (account.name.contains(selectedServer)){
                        selectedAccount = account;
                        break;
                    }
                }

                // Plain execute() runs on the default serial executor.
                new AsyncTask<Void, Void, Void>(){

                    ProgressDialog mProgressDialog;

                    @Override
                    protected void onPreExecute() {
                        mProgressDialog = ProgressDialog.show(SelectAccountAfterSubDomainSeparationActivity.this, getString(R.string.loading), getString(R.string.please_wait), true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setCancelable(false);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        // Setting the active account runs off the UI thread, and the dialog keeps
                        // the user from acting until it is done.
                        ValnoRoAccountManager.setActiveAccount(selectedAccount, SelectAccountAfterSubDomainSeparationActivity.this);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // The toast and finish happen only after the active account has been set.
                        showSignInToast();
                        finish();
                    }
                }.execute();
            }
        });

        listview = (ListView) findViewById(R.id.subdomain_list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Tapping any row records its position and enables the button and its background
                // again.
                selectedPosition = position;
                Button button = (Button)findViewById(R.id.continue_button);
                button.setEnabled(true);
                button.getBackground().setColorFilter(null);
            }

        });

        // One entry per active account, holding only the server part of its name. Sorting uses
        // String.compareTo, which is case-sensitive, so uppercase letters sort before lowercase
        // ones.
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (Account account: accountsList){
            listAdapter.add(ValnoRoAccountManager.getServerFromAccountName(this, account.name));
        }
        listAdapter.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        listview.setAdapter(listAdapter);


    }

    /**
     * Builds the message from the mail and server parts of selectedAccount's name, joined by the
     * separator string.
     */
    private void showSignInToast() {
        Toast.makeText(this,
                getString(R.string.signedInAs) + ValnoRoAccountManager.getMailFromAccountName(SelectAccountAfterSubDomainSeparationActivity.this,
                        selectedAccount.name) + getString(R.string.signedInAs_seperetor) +
                        ValnoRoAccountManager.getServerFromAccountName(SelectAccountAfterSubDomainSeparationActivity.this, selectedAccount.name),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Overridden without calling super, so the back button does nothing here.
     */
    @Override
    public void onBackPressed() {
        // Disable using back button
    }
}
