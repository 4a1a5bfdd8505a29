/*
 * Base AppCompatActivity that starts the GD runtime and reacts to its state callbacks. For
 * Dynamics apps, activityInit runs only once READ_PHONE_STATE is held. onCreate calls it directly
 * when the permission is granted; otherwise it requests the permission, and
 * onRequestPermissionsResult either initializes or finishes the activity. A wipe removes all
 * accounts and clears app data. Resumed activities register with CommonExceptionHandler, and the
 * recents thumbnail is a plain fill.
 */
package com.solmetro.valnoro.activity.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.good.GDUtils;

import java.util.Map;

abstract public class GoodActivity extends AppCompatActivity implements GDStateListener {

    /**
     * Starts true for non-Dynamics apps; for Dynamics apps it becomes true when the runtime calls
     * onAuthorized.
     */
    private boolean isAuthorized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isAuthorized = !GDUtils.isBlackBerryDynamicsApp(this);
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                GDAndroid.getInstance().activityInit(this);
            } else {
                // Request code 0 is used; the result handler matches on the permission name, not
                // the code.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
            }
        }
        ValnoroSDKUtils.blockScreenshots(this, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Reacts only when the first permission in the result is READ_PHONE_STATE; an empty result
        // leaves the activity waiting.
        if(permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.READ_PHONE_STATE)){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                GDAndroid.getInstance().activityInit(this);
            } else {
                // Denial finishes the activity without initializing the runtime.
                finish();
            }
        }
    }

    @Override
    public void onAuthorized() {
        isAuthorized = true;
    }

    @Override
    public void onWiped() {
        // Accounts are removed before application data is cleared.
        ValnoroSDKUtils.removeAllAccounts(this);
        ValnoroSDKUtils.clearApplicationData(this);
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onUpdatePolicy(final Map<String, Object> policy) {
    }

    @Override
    public void onUpdateEntitlements() {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onUpdateConfig(final Map<String, Object> applicationConfig) {
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on pause so the handler never points at an activity that has left the
        // foreground.
        CommonExceptionHandler.setForgroundActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonExceptionHandler.setForgroundActivity(this);
    }

    @Override
    public boolean onCreateThumbnail(final Bitmap outBitmap, final Canvas canvas) {
        // Fills the canvas with one fixed color instead of the screen contents; returning true
        // tells the system this method produced the thumbnail.
        canvas.drawColor(4095);

        return true;
    }

}
