/*
 * Turns a file picker's result Intent into Uris ready for upload and hands them to the activity.
 * doInBackground reads either the single data Uri or every ClipData item. Content Uris with an
 * authority are copied into the cache directory and replaced by file Uris, and the original Uri is
 * kept when the copy yields null. The Boolean result steers onPostExecute: true filters names
 * through checkFileNames, then calls setFolderSelectionMode and prepareFilesForUploadFinished;
 * false shows an unable-to-open dialog. A non-cancellable progress dialog covers the whole run
 * from onPreExecute to onPostExecute.
 */
package com.solmetro.valnoro.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoroUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class PrepareFilesForUploadTask extends AsyncTask<String, String, Boolean> {

    private AbstractBaseListActivity mActivity;
    private Intent mData;
    private ProgressDialog mSpinner;
    private Object mUploadObject; // upload single file : mUploadObject contains a single uri
                                  // upload multiple files : mUploadObject contains an arraylist of uri's
    private AbstractBaseListActivity.FolderSelectionMode mFolderSelectionMode;
    /**
     * Shared by all instances and threads; incrementAndGet gives each nameless copy in the process
     * a distinct suffix.
     */
    private static final AtomicInteger sFallbackNameCounter = new AtomicInteger();

    public PrepareFilesForUploadTask(AbstractBaseListActivity activity, Intent data, AbstractBaseListActivity.FolderSelectionMode folderSelectionMode) {
        mActivity = activity;
        mData = data;
        mFolderSelectionMode = folderSelectionMode;
    }

    @Override
    protected void onPreExecute() {
        // A null Intent cancels before the dialog is created, so AsyncTask never calls
        // onPostExecute and mSpinner is never dismissed.
        if(mData == null){
            cancel(true);
            return;
        }
        super.onPreExecute();
        mSpinner = new ProgressDialog(mActivity);
        Resources resources = mActivity.getResources();
        String loadDataMsg = resources.getString(R.string.loadingdata);
        mSpinner.setTitle(loadDataMsg);
        String loadMsg = resources.getString(R.string.loading);
        mSpinner.setMessage(loadMsg);
        mSpinner.setIndeterminate(true);
        // Not cancellable by the user, so the dialog closes only in onPostExecute.
        mSpinner.setCancelable(false);
        mSpinner.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if(mData == null || isCancelled()){
            cancel(true);
            return false;
        }
        // Stays true unless a clip item looks like a web URL. It is also true when the Intent has
        // neither data nor ClipData, which leaves mUploadObject null, so checkFileNames returns
        // false and the filename error dialog appears.
        Boolean callSetFolderSelectionMode = true;
        // ClipData takes precedence: when it is present, getData is ignored even if it is set.
        boolean isMultiUpload = (( mData.getClipData() != null) ? true : false);
        if (mData.getData() != null && !isMultiUpload) {
          Uri uri = mData.getData();
          Uri convertedUri = getDocumentUrlWithAuthority(uri);
          mUploadObject = (convertedUri != null) ? convertedUri : uri;
        } else if (isMultiUpload) {
          boolean containsError = false;
          ArrayList<Uri> arrUris = new ArrayList<Uri>();
          for (int i = 0; i < mData.getClipData().getItemCount(); i++) {
            String str = mData.getClipData().getItemAt(i).toString();
            // Matches percent-encoded http or https schemes in the item's text. Any match rejects
            // the whole selection, yet the loop still copies every item.
            if(str.contains("https%3A%2F%2F") || str.contains("http%3A%2F%2F")){
              containsError = true;
            }
            final Uri uri = mData.getClipData().getItemAt(i).getUri();
            Uri convertedUri = getDocumentUrlWithAuthority(uri);
            // An item is dropped only when both the copy and its own Uri are null.
            if (convertedUri != null)
              arrUris.add(convertedUri);
            else if(uri != null)
              arrUris.add(uri);
          }
          // On rejection mUploadObject stays unset and onPostExecute shows the generic
          // unable-to-open dialog.
          if(containsError == true){
            callSetFolderSelectionMode = false;
          } else {
            mUploadObject = arrUris;
          }
        }

      return callSetFolderSelectionMode;
    }

    @Override
    protected void onPostExecute(Boolean callSetFolderSelectionMode) {
        if(isCancelled()){
            return;
        }
        mSpinner.dismiss();
        if ( callSetFolderSelectionMode == Boolean.TRUE ) {
            // May shrink a multi-file list in place and fails only when no name passes.
            if(!checkFileNames(mUploadObject)){
               CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.open_in_error_unable_to_open_title), mActivity.getString(R.string.upload_error_filename));
               return;
            }
            mActivity.setFolderSelectionMode(mFolderSelectionMode, mUploadObject);
            mActivity.prepareFilesForUploadFinished(mFolderSelectionMode);
        }
        if ( callSetFolderSelectionMode == Boolean.FALSE ) {
            CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.open_in_error_unable_to_open_title), mActivity.getString(R.string.open_in_error_unable_to_open_message));
        }
    }

    private boolean checkFileNames(Object uploadObject){
      boolean canUpload = false;
      // Single Uri: the last segment of its path must pass fileNameIsOK.
      if(mUploadObject instanceof Uri){
        Uri uri = (Uri)uploadObject;
        File uploadFile = new File(uri.getPath());
        String fileName = uploadFile.getName();
        boolean isNameMatchingToPattern = ValnoroUtils.fileNameIsOK(fileName);
        canUpload = isNameMatchingToPattern;
      } else if (uploadObject != null) {
        // Failing Uris are removed from the same list held in mUploadObject, so the activity
        // receives only accepted files. For example, with three Uris and one bad name, two are
        // passed on and canUpload is true.
        ArrayList<Uri> uris = (ArrayList<Uri>)uploadObject;
        ArrayList<Uri> toRemove = new ArrayList<Uri>();
        for (Uri uri : uris) {
          File uploadFile = new File(uri.getPath());
          String fileName = uploadFile.getName();
          boolean isNameMatchingToPattern = ValnoroUtils.fileNameIsOK(fileName);
          if(isNameMatchingToPattern){
            canUpload = true;
          } else {
            toRemove.add(uri);
          }
        }
        if(!toRemove.isEmpty()){
          uris.removeAll(toRemove);
          if(uris.isEmpty()){ // after removing irrelevant files the list is empty.
            canUpload = false;
          }
        }
      }
      return canUpload;
    }

  /**
   * Copies the content behind a Uri with an authority into the cache directory.
   *
   * @param fileUri The Uri to copy.
   * @return a file Uri of the copy, or null if the Uri has no authority or the copy failed.
   */
  public Uri getDocumentUrlWithAuthority(Uri fileUri) {


    // Uris without an authority return null, and the caller then keeps the original Uri.
    if (fileUri.getAuthority() != null) {
      InputStream is = null;
      String type = null;
      String filename = null;
      try {
        is = mActivity.getContentResolver().openInputStream(fileUri);

        // The MIME type later chooses an extension for names that have none.
        type = mActivity.getContentResolver().getType(fileUri);

        Cursor cursor = null;
        try {
          // Any failure in the display-name lookup leaves filename null, so
          // writeToTempAndGetPathUri generates a timestamp name.
          cursor = mActivity.getContentResolver().query(fileUri, null, null, null, null);
          int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
          cursor.moveToFirst();
          filename = cursor.getString(nameIndex);
        }catch (Exception e){

        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }

        // The copy runs while the stream is open, and the finally block closes it afterwards.
        return writeToTempAndGetPathUri(mActivity, is, type, filename);

      } catch (Exception e) {
        // Any failure is logged and null is returned, so the caller falls back to the original
        // Uri.
        WDLog.getLog().printStackTrace(e);
      } finally {
        try {
          is.close();
        } catch (Exception e) {
          WDLog.getLog().printStackTrace(e);
        }
      }

    }
    return null;
  }

  public static Uri writeToTempAndGetPathUri(Context context, InputStream is, String type, String filename) throws IOException {
    if (filename == null) {
      // The fallback name has one-second precision. A per-process counter keeps nameless copies
      // made within the same second apart.
      SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
      Date date = new Date();
      filename = timeStamp.format(date) + "_" + sFallbackNameCounter.incrementAndGet();
   }
    // Only the last path component is kept, then an extension may be added. For example,
    // "a/b/report" with type application/pdf becomes "report.pdf".
    filename = makeSureFileHasExtension(type, new File(filename).getName());
    File cacheDir = context.getCacheDir();
    File file = new File(cacheDir, filename);
    // The resolved file must lie directly inside the cache directory. A name such as ".." resolves
    // to its parent and is rejected with an IOException.
    if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
      throw new IOException("Invalid file name: " + filename);
    }
    String path = file.getPath();
    // A cached file with the same name is deleted and replaced by the new copy.
    if(file.exists()){
      file.delete();
    }
    file.createNewFile();
    OutputStream os = new FileOutputStream(path);
    try {
      int read = 0;
      // Copies in 1 KB chunks until read returns -1; the input stream is left open for the caller
      // to close.
      byte[] bytes = new byte[1024];

      while ((read = is.read(bytes)) != -1) {
        os.write(bytes, 0, read);
      }
      os.flush();
    } finally {
      // The output is closed even when a read or write throws, and the exception still propagates
      // to the caller.
      os.close();
    }
    return Uri.fromFile(file);
  }

  private static String makeSureFileHasExtension(String type, String filename) {
    String extension = null;
    // Only names without a dot get an extension, matched on the lowercased MIME type. An unmatched
    // type, such as text/plain, leaves the name unchanged.
    if(!filename.contains(".")) {
      type = type.toLowerCase();
      if (type.contains("pdf")) {
        extension = ".pdf";
      }
      if (type.contains("msword")) {
        extension = ".doc";
      }
      if (type.contains("officedocument.wordprocessingml.document")) {
        extension = ".docx";
      }
      if (type.contains("ms-excel")) {
        extension = ".xls";
      }
      if (type.contains("openxmlformats-officedocument.spreadsheetml.sheet")) {
        extension = ".xlsx";
      }
      if (type.contains("vnd.ms-powerpoint")) {
        extension = ".ppt";
      }
      if (type.contains("openxmlformats-officedocument.presentationml.presentation")) {
        extension = ".pptx";
      }
      if (extension != null) {
        filename += extension;
      }
    }
    return filename;
  }
}
