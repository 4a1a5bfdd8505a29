/*
 * Runs the same check from both onCreate and onNewIntent. When working offline, it marks the
 * account as having an invalid grant and opens the launch screen. In every case it then finishes
 * without showing anything of its own.
 */
package com.solmetro.valnoro.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;

/**
 * This activity exist for opening the application if work offline and invalid grant exist
 */
public class InvalidGrantDialogActivity extends GoodActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAction();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction();
    }

    private void handleAction()
    {
        if (NetworkHelper.isWorkOffline()){
            NetworkHelper.setIsAccountInvalidGrant(true);
            // A launcher-style intent aimed explicitly at LaunchActivity by package and class
            // name.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.LaunchActivity"));
            startActivity(intent);
        }
        finish();
    }
}
