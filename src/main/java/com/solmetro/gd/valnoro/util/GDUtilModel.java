package com.solmetro.gd.valnoro.util;

import android.content.Context;
import android.util.Log;

import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.icc.GDServiceError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's model for the transfer-file service: the container's state listener. Files that other
 * apps transfer wait in the pending save list until the container is authorized, then are saved
 * into the secure storage's "Received" folder and listed as FileModels.
 */
public class GDUtilModel implements GDStateListener {
    private static GDUtilModel instance;

    private Context context;
    private boolean authorized;
    private final List<String> pendingSaveList = new ArrayList<String>();
    private final List<FileModel> files = new ArrayList<FileModel>();
    private GDServiceError lastError;

    public static synchronized GDUtilModel getInstance() {
        if (instance == null) {
            instance = new GDUtilModel();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void addFilesToPendingSaveList(String[] filePaths) {
        if (filePaths != null) {
            for (String path : filePaths) {
                pendingSaveList.add(path);
            }
        }
        if (authorized) {
            savePendingFiles();
        }
    }

    public synchronized void handleError(GDServiceError error) {
        lastError = error;
        Log.e(GDUtilHelpers.LOGTAG, "GDUtilModel.handleError " + error.getErrorCode() + ": " + error.getMessage());
    }

    public synchronized List<FileModel> getFiles() {
        return new ArrayList<FileModel>(files);
    }

    public synchronized GDServiceError getLastError() {
        return lastError;
    }

    private void savePendingFiles() {
        for (String path : new ArrayList<String>(pendingSaveList)) {
            File source = new File(path);
            File target = new File("Received", source.getName());
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                files.add(new FileModel(target.getPath()));
            } catch (IOException e) {
                Log.e(GDUtilHelpers.LOGTAG, "GDUtilModel: cannot save " + path + ": " + e.getMessage());
            }
            pendingSaveList.remove(path);
        }
    }

    @Override
    public synchronized void onAuthorized() {
        authorized = true;
        savePendingFiles();
    }

    @Override
    public synchronized void onLocked() {
        authorized = false;
    }

    @Override
    public synchronized void onWiped() {
        authorized = false;
        pendingSaveList.clear();
        files.clear();
    }

    @Override
    public void onUpdateConfig(Map<String, Object> settings) {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> policyValues) {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onUpdateEntitlements() {
    }
}
