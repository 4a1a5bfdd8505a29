/*
 * Base AppCompatActivity that initializes the GD runtime in onCreate for Dynamics apps and routes
 * runtime permission requests through overridable hooks. checkPermissionAndPerformAction either
 * runs the granted hook at once or stores the permission and optional parameter and asks the
 * system. onRequestPermissionsResult then picks the granted or denied hook and passes the stored
 * parameter back. Each hook has a two-argument form that forwards to a one-argument form, so
 * subclasses override whichever they need. Wipes, foreground tracking and the recents thumbnail
 * are handled as in GoodActivity.
 */
package com.solmetro.valnoro.activity.base;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.good.GDUtils;

import java.util.Map;

abstract public class GoodAppCompatActivity extends AppCompatActivity implements GDStateListener {

    private boolean isAuthorized = false;
    /**
     * Holds only the latest request; a result is matched against whichever permission was
     * requested last, and these fields are not cleared afterwards.
     */
    private String requestedPermission;
    private Integer requestedPermissionParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isAuthorized = !GDUtils.isBlackBerryDynamicsApp(this);
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            // Unlike GoodActivity, no READ_PHONE_STATE check precedes this call.
            GDAndroid.getInstance().activityInit(this);
        }
        // Clear the action bar's padding
        final View actionBar = findViewById(R.id.action_bar);
        // Skipped when no view with that id exists.
        if (actionBar != null) {
            actionBar.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onAuthorized() {
        isAuthorized = true;
    }

    @Override
    public void onWiped() {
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

    public void checkPermissionAndPerformAction(String permission, int requestCode) {
        // Requests made without a parameter pass null to the hooks.
        checkPermissionAndPerformAction(permission, requestCode, null);
    }

    protected void checkPermissionAndPerformAction(String permission, int requestCode, Integer param) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already granted, the hook runs synchronously with the given
            // param, and nothing is stored or requested.
            performActionAfterPermissionGranted(requestCode, param);
        } else {
            requestedPermission = permission;
            requestedPermissionParam = param;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void performActionAfterPermissionGranted(int requestCode, Integer param) {
        // By default the parameter is dropped and the one-argument hook is called.
        performActionAfterPermissionGranted(requestCode);
    }

    protected void performActionAfterPermissionGranted(int requestCode) {}

    protected void performActionAfterPermissionDenied(int requestCode, Integer param) {
        // By default the parameter is dropped and the one-argument hook is called.
        performActionAfterPermissionDenied(requestCode);
    }

    protected void performActionAfterPermissionDenied(int requestCode) {}

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The granted hook needs a non-empty result whose first entry equals the stored permission
        // and is granted; anything else goes to the denied hook, including an empty result. For
        // example, with CAMERA stored, a result of [CAMERA] with [GRANTED] calls the granted hook,
        // and the same result with [DENIED] calls the denied hook.
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(requestedPermission) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            performActionAfterPermissionGranted(requestCode, requestedPermissionParam);
        } else {
            performActionAfterPermissionDenied(requestCode, requestedPermissionParam);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        CommonExceptionHandler.setForgroundActivity(null);
    }

    @Override
    protected void onResume() {
        // Exceptions from super.onResume are discarded so that the foreground registration below
        // still runs.
        try {
            super.onResume();
        } catch (Exception ignored) {}

        CommonExceptionHandler.setForgroundActivity(this);
    }

    @Override
    public boolean onCreateThumbnail(final Bitmap outBitmap, final Canvas canvas) {
        // Replaces the recents thumbnail with one fixed color and reports it as drawn.
        canvas.drawColor(4095);

        return true;
    }
}
