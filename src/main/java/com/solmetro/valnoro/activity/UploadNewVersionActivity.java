package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.GoodAppCompatActivity;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.upload.UploadManager;
import com.valnoro.api.sdk.json.UserDataJson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a file picked on the device as the new version of a document, after the user confirms.
 */
public class UploadNewVersionActivity extends GoodAppCompatActivity {

    private static final String DOCUMENT = "document";
    private static final String FILE_URI = "file_uri";

    public static void startActivity(Activity activity, Account account, WDFile document, Uri fileUri,
                                     UserDataJson userDetails) {
        Intent intent = new Intent(activity, UploadNewVersionActivity.class);
        intent.putExtra("account", account);
        intent.putExtra(DOCUMENT, document);
        intent.putExtra(FILE_URI, fileUri);
        intent.putExtra("user_detail", userDetails);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WDFile document = (WDFile) getIntent().getSerializableExtra(DOCUMENT);
        final Uri fileUri = getIntent().getParcelableExtra(FILE_URI);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText(getString(R.string.upload_a_new_version_of_a_file_txt) + "\n" + document.getName());
        layout.addView(text);
        Button upload = new Button(this);
        upload.setText(R.string.upload_file_menu_title);
        layout.addView(upload);
        setContentView(layout);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File copy = new File(getCacheDir(), document.getName());
                    try (InputStream in = getContentResolver().openInputStream(fileUri)) {
                        FileUtils.copyInputStreamToFile(in, copy);
                    }
                    UploadManager.getUploadManager(UploadNewVersionActivity.this).enqueueExistingFileUploadTask(document, UploadNewVersionActivity.this, copy.getAbsolutePath(), false, null, null);
                    finish();
                } catch (IOException | RuntimeException e) {
                    WDLog.getLog().printStackTrace(e);
                    Toast.makeText(UploadNewVersionActivity.this, R.string.workspace_update_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
