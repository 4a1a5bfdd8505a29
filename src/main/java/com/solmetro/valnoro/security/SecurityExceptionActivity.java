package com.solmetro.valnoro.security;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;

/**
 * Shown when the app's data at rest can't be encrypted or decrypted: it tells so and closes the
 * app.
 */
public class SecurityExceptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.security_exception_title)
                .setMessage(R.string.security_exception_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finishAffinity())
                .show();
    }
}
