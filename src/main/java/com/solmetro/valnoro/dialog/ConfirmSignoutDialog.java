/*
 * Sign-out confirmation dialog where the user picks, through a radio group, whether to sign out
 * the active account or all accounts; the choice is then handed to LogoutActivity. The constructor
 * sets up the content view and placeholder buttons. The real button handlers are attached in the
 * show listener, because the dialog's Button views exist only once it is shown. The radio listener
 * and the positive handler share selectedRadioId and mPositiveButton: a radio change enables
 * sign-out, and the click reads the choice.
 */
package com.solmetro.valnoro.dialog;

import android.accounts.Account;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.LogoutActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;

public class ConfirmSignoutDialog extends AlertDialog {

    private AppCompatActivity mAct;
    private View contentView;
    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private int selectedRadioId;


    public ConfirmSignoutDialog(AppCompatActivity act) {
        super(act);
        mAct = act;
        contentView = act.getLayoutInflater().inflate(R.layout.dialog_confirm_signout, null);
        setTitle(R.string.signout);

        mMessage = (TextView) contentView.findViewById(R.id.signout_message);
        mMessage.setText(act.getResources().getString(R.string.signed_out_confirm_message));

        // The null listeners only create the buttons. Clicks are handled by the View listeners set
        // in onShow, which also keep the dialog from closing by itself, hence the explicit dismiss
        // calls.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.signout), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        RadioGroup radioGroup = (RadioGroup)contentView.findViewById(R.id.signout_radio_group);
        ValnoRoAccountManager.getActiveAccountList(act);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // mPositiveButton is assigned in onShow, so this listener relies on the selection
                // changing only after the dialog is shown.
                selectedRadioId = checkedId;
                mPositiveButton.setEnabled(true);

            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mPositiveButton = getButton(BUTTON_POSITIVE);
                mNegativeButton = getButton(BUTTON_NEGATIVE);
                // Sign out stays disabled until an option is picked
                mPositiveButton.setEnabled(false);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any checked id other than the all-accounts option signs out only the
                        // active account.
                        boolean signOutAll = (selectedRadioId == R.id.radioESigneoutAllAccounts);
                        ValnoroSingleton.setAllWorkspaces(null);
                        Account signOutAccount = ValnoRoAccountManager.getActiveAccount(mAct);
                        // The active account's server host is saved with commit, which writes
                        // synchronously, so it is stored before LogoutActivity starts.
                        ValnoroSDKUtils.getSharedPreferences(mAct).edit().putString("link_server_host",
                                ValnoRoAccountManager.getServerFromAccountName(mAct, signOutAccount.name)).commit();

                        // A null account tells LogoutActivity to sign out all accounts; passing
                        // the account limits sign-out to that one.
                        if(signOutAll) {
                            LogoutActivity.startActivity(mAct, null);
                        }
                        else {
                            LogoutActivity.startActivity(mAct, signOutAccount);
                        }

                        ConfirmSignoutDialog.this.dismiss();
                    }
                });
                mNegativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmSignoutDialog.this.dismiss();
                    }
                });
            }
        });
        setView(contentView);
    }

}
