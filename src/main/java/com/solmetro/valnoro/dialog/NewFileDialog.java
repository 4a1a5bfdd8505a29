/*
 * An AlertDialog that asks for the name of a new .docx, .xlsx or .pptx file, or for a rename, and
 * hands the result to the calling list activity. Init inflates the layout and sets the buttons.
 * Its show listener then installs the real button handlers, the character filter and the name
 * validation, because the buttons exist only once the dialog is shown. The constructor that takes
 * a length copies an existing file into an OfficeCache folder. Several fields are static, so every
 * instance shares them, and duplicateMe relies on this to carry them into a new dialog.
 */
package com.solmetro.valnoro.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.good.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class NewFileDialog extends AlertDialog {
    private View mContentView;
    private TextView mFileExtensionTextView;
    private LinearLayout mChooseUploadOrSend;
    private NewFileType mNewFileType;
    public enum NewFileType {
        DOCUMENT, SPREADSHEET, PRESENTATION
    }
    private EditText mFileNameEditText;
    private String mExtension = "";
    private boolean mUsedForRename = false;
    private AbstractBaseListActivity mCallingAbstractBaseActivity;   
    /**
     * Set by the show listener; once true, Init refuses to rebuild the dialog, and getFileTempName
     * stops preferring mInitialFileName.
     */
    private boolean mbWasShown = false;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private String mInitialFileName;
    /**
     * Static, so a radio choice survives into later instances. Zero means nothing is chosen, and
     * the positive button then stays disabled.
     */
    private static int mSelectedRadioId = 0;
    private boolean mCanUpload;
    private boolean mCanSend;
    /**
     * These four statics are kept when a later constructor call passes -1 or null, so they outlive
     * the dialog that set them.
     */
    private static String mEncKey;
    private static File mCacheDir;
    private static String mNewFilePathInCache = "";
    private static long mLength;

    /**
     * Returns false without changing anything if this dialog was already shown, and true once the
     * layout, buttons and listeners are in place.
     */
    public boolean Init(AbstractBaseListActivity activity, NewFileType newFileType, boolean canUpload, boolean canSend){
        if (mbWasShown)
            return false;
        
        mCallingAbstractBaseActivity = activity;
     // Inflate our custom layout.
        LayoutInflater inflator = mCallingAbstractBaseActivity.getLayoutInflater();
        mContentView = inflator.inflate(R.layout.dialog_new_file, null);
        
        setTitle(R.string.new_file_dialog_title);
        ImageView imageView = (ImageView)mContentView.findViewById(R.id.icon);
        
        String extension = "";
        // A null type falls back to the type stored earlier, for example by the constructor that
        // takes a length.
        if (newFileType == null){
            newFileType = mNewFileType;
        }
        mNewFileType = newFileType;
        switch (newFileType){
            case DOCUMENT:
                imageView.setImageResource(R.drawable.file_docx_large);
                extension = ".docx";
                break;
            case SPREADSHEET:
                imageView.setImageResource(R.drawable.file_xlsx_large);
                extension = ".xlsx";
                break;
            case PRESENTATION:
                imageView.setImageResource(R.drawable.file_pptx_large);
                extension = ".pptx";
                break;
        }

        mCanUpload = canUpload;
        // With no data network, sending is turned off whatever the caller asked for.
        if (!NetworkHelper.isDataNetworkAvailable(mCallingAbstractBaseActivity)) {
            canSend = false;
        }
        mCanSend = canSend;

        // The null listeners are replaced with View click listeners in the show listener. After
        // that, the dialog closes only when a handler calls dismiss(), so a failed name check
        // leaves it open.
        String button_positive = getContext().getString(R.string.new_file_dialog_positive_button2);
        //
        // When setting 'null' as button handler we make sure that dialog is dismissed when button is pressed.
        //
        setButton(DialogInterface.BUTTON_POSITIVE,
                  button_positive,
                  (DialogInterface.OnClickListener) null);

        setButton(DialogInterface.BUTTON_NEGATIVE,
                  getContext().getString(R.string.cancel),
                  (DialogInterface.OnClickListener) null);

        mFileNameEditText = (EditText)mContentView.findViewById(R.id.etFileName);

        // A preset name is put in the field only when creating a new file, not when renaming.
        if (!mUsedForRename){
            if (mInitialFileName != null){
                mFileNameEditText.append(mInitialFileName);
            }
        }

        mFileExtensionTextView = (TextView)mContentView.findViewById(R.id.file_extension);
        mChooseUploadOrSend = (LinearLayout)mContentView.findViewById(R.id.uploadorsend);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mExtension = extension;
        
        // If only one of upload or send is possible, preselect that option.
		if (!mCanUpload && mCanSend) 
		{
			// For example, the two-argument constructors pass canUpload true and canSend false, so
			// the workspace option is selected here and the choice row is hidden later.
			mSelectedRadioId = R.id.radioExchange;
		} 
		else if (!mCanSend && mCanUpload) 
		{
			mSelectedRadioId = R.id.radioWorkspace;
		}

        ((RadioGroup) mContentView.findViewById(R.id.share_radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the choice in the static field so later checks and later instances see
                // it, then rechecks the name.
                mSelectedRadioId = checkedId;
                refreshPositiveButtonEnabledStatus(mPositiveButton, mFileNameEditText.getText());
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            	mbWasShown = true;
                mFileExtensionTextView.setText(mExtension);
                // The choice row is shown only when both options are possible; otherwise the
                // selection comes from the preselection above.
                if (!mCanUpload || !mCanSend)
                {
                	mChooseUploadOrSend.setVisibility(View.GONE);
                }
            	if (mUsedForRename){
                	((TextView)mContentView.findViewById(R.id.tvnewFileError)).setVisibility(View.VISIBLE);
                	setTitle(R.string.rename);
                }
            	
                mPositiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
                mNegativeButton = getButton(DialogInterface.BUTTON_NEGATIVE);
                // Starts disabled. It becomes enabled only when an option is chosen and the name
                // passes refreshPositiveButtonEnabledStatus.
                mPositiveButton.setEnabled(false);

                // When an option is already known, whether preselected or carried over in the
                // static field, check its radio button and validate the name right away.
                if (mSelectedRadioId != 0) {
                    if (mContentView != null) {
                        ValnoroUtils.radioGroupCheckButtonById(((RadioGroup) mContentView.findViewById(R.id.share_radio_group)), mSelectedRadioId);
                    }

                    refreshPositiveButtonEnabledStatus(mPositiveButton, mFileNameEditText.getText());
                }

                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	// In rename mode the name goes straight to uploadTheNewFile with both
                    	// flags false, and only when the activity is a
                    	// FolderAndDocumentListActivity.
                    	if (mUsedForRename){

                        	Boolean socialShare = false;
                        	Boolean sendByEmail = false;
                        	if (mCallingAbstractBaseActivity instanceof FolderAndDocumentListActivity) {
                            	String fileName = mFileNameEditText.getText().toString();
                            	((FolderAndDocumentListActivity)mCallingAbstractBaseActivity).uploadTheNewFile(fileName, mExtension, socialShare, sendByEmail);
                        	}
                    	}
                    	else
                    	{
                            // Each error shows a message and returns before dismiss(), so the user
                            // can correct the name in the same dialog.
                            if (ValnoroUtils.nameContainsSpecialCharacters(mFileNameEditText.getText().toString())) {
                            	
                            	TextView tvFileNameError = (TextView) mContentView.findViewById(R.id.tvnewFileError);
                            	tvFileNameError.setText(R.string.file_name_error_invalid_characters);
                            	tvFileNameError.setVisibility(View.VISIBLE);
                            	return;
                            }
                            else if (ValnoroUtils.nameCharactersSize(mFileNameEditText.getText().toString()+mExtension))
                            {
                            	TextView tvFileNameError = (TextView) mContentView.findViewById(R.id.tvnewFileError);
                            	tvFileNameError.setText(R.string.file_name_is_too_long);
                            	tvFileNameError.setVisibility(View.VISIBLE);
                            	return;
                            }
                            else CreateNewFileOK();
                    	}
                        dismiss();
                    }
                });

                mNegativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the activity's dialog-open flag, which the constructor that takes
                        // a length sets to true.
                        mCallingAbstractBaseActivity.setNewFileDialogState(false);

                        dismiss();
                    }
                });

                // Removes backslash, slash, colon, asterisk, question mark, double quote, angle
                // brackets and pipe from each inserted chunk. For example, typing or pasting "a/b"
                // inserts "ab". Text appended in Init came before this filter and is not filtered.
                InputFilter notAllowedSymbolsFilter = new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder sb = new StringBuilder();

                        for (int i = start; i < end; i++) {
                            char c = source.charAt(i);
                            if ("\\/:*?\"<>|".indexOf(c) < 0) {
                                sb.append(c);
                            }
                        }

                        return sb.toString();
                    }
                };
                mFileNameEditText.setFilters(new InputFilter[] { notAllowedSymbolsFilter });

                mFileNameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Without a chosen option the button stays disabled whatever the name.
                        if (mSelectedRadioId != 0) {
                            refreshPositiveButtonEnabledStatus(mPositiveButton, editable);
                        }
                    }
                });
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // The constructors make the dialog non-cancelable, so the back key is handled only
                // here. It dismisses and, outside rename mode, clears the activity's flag.
                // Returning true consumes the key, and any other key passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();

                    if (!mUsedForRename)
                        mCallingAbstractBaseActivity.setNewFileDialogState(false);

                    return true;
                }
                else {
                    return false;
                }
            }
        });

        // The view must be set here, before the dialog is first shown.
        setView(mContentView);
        
        return true;
    }

    /**
     * Enables the button only for non-null text that is not blank after trimming and that passes
     * fileNameIsOK on the untrimmed text. For example, "   " keeps it disabled.
     */
    private static void refreshPositiveButtonEnabledStatus(Button buttonPositive, Editable editable) {
        boolean fileNameIsOk = editable != null && !TextUtils.isEmpty(editable.toString().trim())
                && ValnoroUtils.fileNameIsOK(editable.toString());
        buttonPositive.setEnabled(fileNameIsOk);
    }

    private static String copyFileToCacheDir(String path){
        // Takes the text after the last '/'. For example, "/data/x/report.docx" gives
        // "report.docx"; with no slash, lastIndexOf returns -1 and the whole path is kept.
        String fileName = path.substring(path.lastIndexOf('/') + 1); 
        return copyFileToCacheDir(path, fileName);
    }

    private static String copyFileToCacheDir(String fileInCache, String fileName){
        // mkdir creates only this one level, so the directory in mCacheDir must already exist.
        File dirCache = new File(mCacheDir + "/OfficeCache");
        if (!dirCache.exists())
            dirCache.mkdir();
        String newPath = getFilePathInCache(fileName);
        // A file already at its target path is returned as is, without copying it onto itself.
        if (newPath.equals(fileInCache)){
            return fileInCache;
        }
        File fileToCopy = new File(fileInCache);
        if (fileToCopy.exists()){
            // Try-with-resources closes both streams whether or not the copy succeeds.
            try(FileInputStream fileInputStream = new FileInputStream(fileInCache);
                OutputStream outputStream = new FileOutputStream(newPath)){
                IOUtils.copy(fileInputStream, outputStream);
                return newPath;
            }
            catch(Exception e){
                WDLog.getLog().printStackTrace(e);
            }
        }
        // Reached when the source is missing or the copy throws; callers get an empty path.
        return ""; 
    }
    
    /**
     * Only a FolderAndDocumentListActivity gets the request, with the extension added, for example
     * "budget" plus ".xlsx".
     */
    private void CreateNewFileOK(){
    	
            if (mCallingAbstractBaseActivity instanceof FolderAndDocumentListActivity){
                String fileName = mFileNameEditText.getText().toString();

                mCallingAbstractBaseActivity.createNewFile(fileName+mExtension);
        }
    }
    
    /**
     * Used for an existing file. A length of -1 and null key or cache directory keep the shared
     * static values. It does not call Init, so a caller must call it to build the layout.
     */
    public NewFileDialog(long length, NewFileType newFileType, String filePathInCache, String encKey, AbstractBaseListActivity parent, File cacheDir){
        super(parent);
        setCancelable(false);

        // constructor for an existing file, which is copied into the cache
        mCallingAbstractBaseActivity = parent;
        if (length != -1)
        	mLength = length;
        if (encKey != null){
            mEncKey = encKey;
        }
        if (cacheDir != null){
            mCacheDir = cacheDir;
        }
        mNewFileType = newFileType;
        switch (newFileType){
            case DOCUMENT:
                mExtension = ".docx";
                break;
            case PRESENTATION:
                mExtension = ".pptx";
                break;
            case SPREADSHEET:
                mExtension = ".xlsx";
                break;
        }
        // The copied path is stored in a static field. An empty string means the copy did not
        // happen.
        if (filePathInCache != null)
            mNewFilePathInCache = copyFileToCacheDir(filePathInCache);

        mCallingAbstractBaseActivity.setNewFileDialogState(true);
    }
    
    /**
     * Creates a new file: upload only and no send, not in rename mode.
     */
    public NewFileDialog(AbstractBaseListActivity parent, NewFileType newFileType){
        super(parent);

        setCancelable(false);

        mUsedForRename = false;
        Init(parent, newFileType, true, false);
    }

    /**
     * Rename mode. The extension is compared without a dot and ignoring case, for example "XLSX"
     * gives SPREADSHEET; an unknown extension stays DOCUMENT.
     */
    public NewFileDialog(AbstractBaseListActivity parent, String fileExt){
        super(parent);

        setCancelable(false);

        // Must be set before Init, which reads it.
        mUsedForRename = true;
        
        NewFileType fileType = NewFileType.DOCUMENT;
        if (fileExt.compareToIgnoreCase("docx") == 0){
            fileType = NewFileType.DOCUMENT;
        }
        else if (fileExt.compareToIgnoreCase("pptx") == 0){
            fileType = NewFileType.PRESENTATION;
        }
        else if (fileExt.compareToIgnoreCase("xlsx") == 0){
            fileType = NewFileType.SPREADSHEET;
        }
        
        Init(parent, fileType, true, false);
    }
    
    public NewFileDialog duplicateMe(AbstractBaseListActivity parent){
        // Passing -1 and nulls keeps the static length, key, cache directory and cached path, and
        // skips the copy. The current name becomes the new dialog's initial name, and this dialog
        // is dismissed.
        NewFileDialog nfd = new NewFileDialog(-1, mNewFileType, null, null, parent, null);
        nfd.setInitialFileName(getFileTempName());
        this.dismiss();
        return nfd;
    }
    
    /**
     * Before the dialog is shown, a preset name wins. Otherwise it returns the field's text, or ""
     * if Init never ran.
     */
    public String getFileTempName(){
        if (!mbWasShown && mInitialFileName != null){
            return mInitialFileName;
        }
        if(mFileNameEditText==null)
           return "";
        else
           return mFileNameEditText.getText().toString();
    }
    
    public void setInitialFileName(String s){
        mInitialFileName = s;
    }
    
    /**
     * Plain string joining, for example a cache dir of "/c" and "a.docx" give
     * "/c/OfficeCache/a.docx".
     */
    private static String getFilePathInCache(String fileName){
        return mCacheDir + "/OfficeCache/" + fileName;
    }
}
