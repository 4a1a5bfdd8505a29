/*
 * Lets the user view, edit, recolor or delete one text-comment annotation, and hands the outcome
 * back to the launching screen as an activity result. A caller starts it through the static
 * startActivityForResult, which packs the annotation fields into a nested bundle. onCreate loads
 * that bundle, or the saved instance state after recreation, into fields, and initControls then
 * builds the custom action bar in either editable or read-only form. The Done and Delete handlers
 * set a result bundle flagged by delete_state and finish. onSaveInstanceState writes the keys that
 * initDatatFromBundle reads, so the two must stay in step.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.good.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextCommentAnnotationActivity extends AbstractBaseRoboSherlockFragmentActivity {

    /**
     * Bundle key under which the dirty flag survives recreation; it is written in
     * onSaveInstanceState and read back in initDatatFromBundle.
     */
    private static final String ANNOTATION_DIRTY_FLAG = "is_annotation_edited";

    private EditText mNoteView;
    private String mCommentAnnotationText;
    /**
     * Starts as a fresh ColorDto and is overwritten one channel at a time, only for channel keys
     * present in the bundle; picking a palette color replaces it as a whole.
     */
    private ColorDto mAnnotationColor = new ColorDto();
    /**
     * The raw author id as received, the display form built from it with the author prefix, and
     * the formatted modified date shown in the header.
     */
    private String mAnnotationUserId, mAnnotationUserText, mAnnotationModifiedDate ;

    private TextView mUserTextView, mUpdateDateTextView;
    private LinearLayout userIdLayout;
    /**
     * Created only in editable mode, holding the four palette buttons that manageSelection toggles
     * between.
     */
    private List<Button> mButtonList;

    private boolean mCanEdit;
    private int mGradientResId;
    private long mAnnotationLocalId;
    private int mAnnotationPageNumber;
    private boolean mIsAnnotationDirty;
    private boolean mIsInsert;
    private boolean mIsNew;
    /**
     * Raw modified time in milliseconds, kept so it can be saved and re-formatted after
     * recreation; -1 means no date.
     */
    private long mAnnotationModifiedTime = -1;

    private SimpleDateFormat mSimpleDateFormat;
    /**
     * hh together with aaa gives a 12-hour clock with an AM/PM marker, and there are two spaces
     * between the date and the time.
     */
    private String mDateFormatString = "dd-MMM-yyyy  hh:mm:ss aaa";
    private Button mBtnDelete, mBtnDone, mBtnColorYellow, mBtnColorBlue, mBtnColorGreen , mBtnColorRed;

    @Override
    public void onValnoRoEventOccurred(int eventCode, Bundle eventDetails) {

    }

    @Override
    public void refreshContent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_annotation);
        // Must be created before initDatatFromBundle runs, because that method formats the
        // modified time with it.
        mSimpleDateFormat = new SimpleDateFormat(mDateFormatString);


        // On recreation the saved state wins over the launch intent, so a color picked earlier and
        // the dirty flag are not reset to the original values.
        if(savedInstanceState != null){
            initDatatFromBundle(savedInstanceState);
        }
        else{
            Intent intent = getIntent();
            // Without this extra, every field keeps its default; mCanEdit stays false, so the
            // screen opens read-only.
            if(intent.hasExtra("text_comment_annotation_details")){
                initDatatFromBundle(intent.getBundleExtra("text_comment_annotation_details"));
            }
        }

        // Runs after the data load because every view decision below reads the fields filled
        // above.
        initControls();
    }

    /**
     * Initializes all the controls on the screen
     */
    private void initControls() {
        // Inflate the custom action bar view holding the done, delete and color buttons
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent and installed as the custom action bar view; the Done, Delete
        // and palette buttons are looked up in this view, not in the activity layout.
        View doneActionBarView = inflater.inflate(R.layout.annotation_actionbar_menu, null);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(doneActionBarView);
        mActionBar.setDisplayShowHomeEnabled(false);

        userIdLayout = (LinearLayout) findViewById(R.id.lay_user_dtls);
        mUserTextView = (TextView) findViewById(R.id.txtAnnotation_user);
        mUpdateDateTextView = (TextView) findViewById(R.id.txtAnnotation_update_date);
        mNoteView = (EditText) findViewById(R.id.txtAnnotation_noteTextView);
        // setFilters replaces any filters already on the field with this single one.
        mNoteView.setFilters(new InputFilter[] { new ValnoroUtils.NoEmojiFilter() });

        int headerColor;
        // Maps the stored color to one of four themes by color code; any code other than red,
        // green or blue falls back to yellow.
        if(AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.RED.getCode()){
            mGradientResId = R.drawable.text_comment_gradient_color_red;
            headerColor =  getResources().getColor(R.color.gradient_start_color_red);
        } else if(AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.GREEN.getCode()){
            mGradientResId = R.drawable.text_comment_gradient_color_green;
            headerColor = getResources().getColor(R.color.gradient_start_color_green);
        } else if(AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.BLUE.getCode()){
            mGradientResId = R.drawable.text_comment_gradient_color_blue;
            headerColor =getResources().getColor(R.color.gradient_start_color_blue);
        } else {
            mGradientResId = R.drawable.text_comment_gradient_color_yellow;
            headerColor = getResources().getColor(R.color.gradient_start_color_yellow);
        }
        mNoteView.setBackgroundResource(mGradientResId);

        // A null or empty text leaves the note field as the layout defines it.
        if(!TextUtils.isEmpty(mCommentAnnotationText)){
            mNoteView.setText(mCommentAnnotationText);
        }

        mBtnDelete = (Button) doneActionBarView.findViewById(R.id.mnu_btn_delete);
        mBtnDone = (Button) doneActionBarView.findViewById(R.id.mnu_btn_done);
        // The editable branch wires all buttons and shows the author and date header inside the
        // body. The read-only branch hides Delete, the palette and that header, shows author and
        // date in the action bar instead, and makes the note non-interactive.
        if(mCanEdit){

            // Buttons are added in a fixed order, yellow, blue, green, red; only these four take
            // part in selection toggling.
            mButtonList = new ArrayList<Button>();
            //set on click listener
            mBtnDelete.setOnClickListener(mOnClickListener);
            mBtnColorYellow = (Button) doneActionBarView.findViewById(R.id.mnu_ticker_yellow);
            mBtnColorYellow.setOnClickListener(mOnClickListener);
            mButtonList.add(mBtnColorYellow);
            mBtnColorBlue = (Button) doneActionBarView.findViewById(R.id.mnu_ticker_blue);
            mBtnColorBlue.setOnClickListener(mOnClickListener);
            mButtonList.add(mBtnColorBlue);
            mBtnColorGreen = (Button) doneActionBarView.findViewById(R.id.mnu_ticker_green);
            mBtnColorGreen.setOnClickListener(mOnClickListener);
            mButtonList.add(mBtnColorGreen);
            mBtnColorRed = (Button) doneActionBarView.findViewById(R.id.mnu_ticker_red);
            mBtnColorRed.setOnClickListener(mOnClickListener);
            mButtonList.add(mBtnColorRed);
            mBtnDone.setOnClickListener(mOnClickListener);

            mUserTextView.setText(mAnnotationUserText);

            mUpdateDateTextView.setText(mAnnotationModifiedDate);

            userIdLayout.setBackgroundColor(headerColor);
            mUserTextView.setBackgroundColor(headerColor);
            mUpdateDateTextView.setBackgroundColor(headerColor);

            // manageKeyBoard runs 200 ms later on the main thread's looper, after initControls and
            // onCreate have returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageKeyBoard();

                }
            }, 200);

            // Highlights the palette button matching the color loaded from the bundle.
            manageButtonSelectionAtFirstTime();
        }else{
            // INVISIBLE keeps the Delete button's space in the bar, whereas GONE below removes the
            // palette and the body header entirely.
            mBtnDelete.setVisibility(View.INVISIBLE);
            LinearLayout colorLayout = (LinearLayout) doneActionBarView.findViewById(R.id.lay_color);
            colorLayout.setVisibility(View.GONE);
            userIdLayout.setVisibility(View.GONE);


            LinearLayout userDetailsTopLayout = (LinearLayout) doneActionBarView.findViewById(R.id.layBar_user_dtls);
            userDetailsTopLayout.setVisibility(View.VISIBLE);

            TextView userNameTextView = (TextView) doneActionBarView.findViewById(R.id.txtBar_Annotation_user);
            userNameTextView.setText(mAnnotationUserText);

            TextView updateDateTextView = (TextView) doneActionBarView.findViewById(R.id.txtBar_Annotation_update_date);
            updateDateTextView.setText(mAnnotationModifiedDate);

            mNoteView.setFocusable(false);
            mNoteView.setClickable(false);
            mNoteView.setFocusableInTouchMode(false);
            mNoteView.setLongClickable(false);

            // In read-only mode Done finishes without calling setResult, so the caller gets the
            // default canceled result with no data.
            mBtnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finishActivity();
                }
            });
        }

    }

    /**
     * To initialize data from the given bundle
     * @param savedInstanceState bundle holding the annotation details
     */
    private void initDatatFromBundle(Bundle savedInstanceState) {
        // Every key is optional; a missing key leaves the field's current value, so a partial
        // bundle merges into the existing state.
        if (savedInstanceState.containsKey("color_red")) {
            mAnnotationColor.setRed(savedInstanceState.getFloat("color_red"));
        }

        if (savedInstanceState.containsKey("color_green")) {
            mAnnotationColor.setGreen(savedInstanceState.getFloat("color_green"));
        }

        if (savedInstanceState.containsKey("color_blue")) {
            mAnnotationColor.setBlue(savedInstanceState.getFloat("color_blue"));
        }

        if (savedInstanceState.containsKey("annotation_comment_text")) {
            mCommentAnnotationText = savedInstanceState.getString("annotation_comment_text");
        }

        if (savedInstanceState.containsKey("user_id")) {
            mAnnotationUserId = savedInstanceState.getString("user_id");
            // The id is split on commas. With exactly two parts the trimmed second part is shown,
            // for example "abc, xyz" gives the prefix plus "xyz". Otherwise the first part is
            // shown, so "p,q,r" gives "p", and an id without commas is used whole.
            String userIdArray [] = mAnnotationUserId.split(",");
            if(userIdArray.length == 2){
                mAnnotationUserText = getString(R.string.annotation_author_name_prefix) + userIdArray[1].trim();
            } else{
                mAnnotationUserText = getString(R.string.annotation_author_name_prefix) + userIdArray[0].trim();
            }

        }
        if (savedInstanceState.containsKey("annotation_modified_date")) {
            // The raw time is kept even when it is -1. Any value of zero or less shows an empty
            // date, and a positive value is formatted as milliseconds, since DateFormat.format
            // accepts a Number.
            long modifiedDate = savedInstanceState.getLong("annotation_modified_date", -1);
            mAnnotationModifiedTime = modifiedDate;
            if(modifiedDate > 0) {
                mAnnotationModifiedDate = mSimpleDateFormat.format(modifiedDate);
            }else{
                mAnnotationModifiedDate = "";
            }
        }

        // Decides in initControls which of the two UI modes is built.
        if (savedInstanceState.containsKey("is_annotation_modifiable")) {
            mCanEdit = savedInstanceState.getBoolean("is_annotation_modifiable", false);
        }

        if (savedInstanceState.containsKey("annotation_page_index")) {
            mAnnotationPageNumber = savedInstanceState.getInt("annotation_page_index", -1);
        }

        if (savedInstanceState.containsKey("annotation_local_db_id")) {
            mAnnotationLocalId = savedInstanceState.getLong("annotation_local_db_id", -1);
        }

        // Restores whether the note was recolored before recreation.
        if (savedInstanceState.containsKey(ANNOTATION_DIRTY_FLAG)) {
            mIsAnnotationDirty = savedInstanceState.getBoolean(ANNOTATION_DIRTY_FLAG, false);
        }

        if (savedInstanceState.containsKey("annotation_is_insert")) {
            mIsInsert= savedInstanceState.getBoolean("annotation_is_insert", false);
        }

        // Read by manageKeyBoard to decide whether the keyboard is shown on open.
        if(savedInstanceState.containsKey("is_create_new")){
            mIsNew = savedInstanceState.getBoolean("is_create_new", false);

        }
    }


    /**
     * To set the color of the text comment on the basis of color selected from the color palette
     * @param gradientResId background drawable of the note
     * @param headerColor background color of the user details header
     */
    private void setTextCommentColor(int gradientResId, int headerColor) {

        // Applies the new background first, then maps the drawable back to a ColorDto so the
        // stored color matches what is shown. The null check keeps the previous color if no
        // mapping comes back. The dirty flag is set even when the same color is picked again.
        mNoteView.setBackgroundResource(gradientResId);
        ColorDto color = getAnnotationColor(gradientResId);
        if (color != null) {
            mAnnotationColor = color;
        }
        userIdLayout.setBackgroundColor(headerColor);
        mUserTextView.setBackgroundColor(headerColor);
        mUpdateDateTextView.setBackgroundColor(headerColor);
         mIsAnnotationDirty = true;
    }

    /**
     * To get the float AnnotationColor object for selected color for the text comment icon
     * @param gradientResId background drawable of the note
     * @return the matching annotation color, yellow by default
     */
    private ColorDto getAnnotationColor(int gradientResId) {
        // The inverse of the color-to-drawable mapping in initControls; an unknown drawable id
        // yields yellow.
        switch (gradientResId){
            case R.drawable.text_comment_gradient_color_red:
                return AnnotationColor.getColorIOSRedForTextComment();
            case R.drawable.text_comment_gradient_color_green:
                return AnnotationColor.getColorIOSGreenForTextComment();
            case R.drawable.text_comment_gradient_color_blue:
                return AnnotationColor.getColorIOSBlueForTextComment();
                default:
                    return AnnotationColor.getColorIOSYellowForTextComment();
        }
    }

    /**
     * To set the updated annotation details as the result for the calling page.
     */
    private void saveAnnotation() {
        // The result carries delete_state false, the current color, the trimmed note text and the
        // identifiers under the same keys the launcher used, so the caller can read them back the
        // same way.
        Intent mMyIntent = new Intent();
        Bundle annotationDetailsBundle = new Bundle();

        annotationDetailsBundle.putBoolean("delete_state", false);
        annotationDetailsBundle.putString("user_id", mAnnotationUserId);
        annotationDetailsBundle.putFloat("color_red", mAnnotationColor.getRed());
        annotationDetailsBundle.putFloat("color_green", mAnnotationColor.getGreen());
        annotationDetailsBundle.putFloat("color_blue", mAnnotationColor.getBlue());
        // The text is read from the field here so the result reflects typing. Storing it in the
        // field also makes a later onSaveInstanceState save the committed text.
        mCommentAnnotationText = mNoteView.getText().toString().trim();
        annotationDetailsBundle.putString("annotation_comment_text", mCommentAnnotationText);
        annotationDetailsBundle.putLong("annotation_local_db_id", mAnnotationLocalId);
        annotationDetailsBundle.putInt("annotation_page_index", mAnnotationPageNumber);
        annotationDetailsBundle.putBoolean("is_annotation_modifiable", mCanEdit);
        annotationDetailsBundle.putBoolean("annotation_is_insert", mIsInsert);

        mMyIntent.putExtra("annotation_detail_bundle", annotationDetailsBundle);
        // Save and delete use the same result code; the caller tells them apart by delete_state.
        setResult(101, mMyIntent);

    }


    /**
     * To delete the annnotation... create the object(Annotation Details) to send back to the calling page.
     */
    private void deleteAnnotation() {
        // A delete result carries only the identifying fields, with no color or text.
        Intent mMyIntent = new Intent();
        Bundle annotationDetailsBundle = new Bundle();

        annotationDetailsBundle.putBoolean("delete_state", true);
        annotationDetailsBundle.putString("user_id", mAnnotationUserId);
        annotationDetailsBundle.putLong("annotation_local_db_id", mAnnotationLocalId);
        annotationDetailsBundle.putInt("annotation_page_index", mAnnotationPageNumber);
        annotationDetailsBundle.putBoolean("annotation_is_insert", mIsInsert);

        mMyIntent.putExtra("annotation_detail_bundle", annotationDetailsBundle);
        setResult(101, mMyIntent);

        // Delete finishes immediately, whereas save leaves finishing to the Done handler.
        finishActivity();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys initDatatFromBundle reads. The text saved is
        // mCommentAnnotationText, which is the loaded or last committed text, not the live field
        // content.
        super.onSaveInstanceState(outState);
        outState.putString("user_id", mAnnotationUserId);
        outState.putFloat("color_red", mAnnotationColor.getRed());
        outState.putFloat("color_green", mAnnotationColor.getGreen());
        outState.putFloat("color_blue", mAnnotationColor.getBlue());
        outState.putString("annotation_comment_text", mCommentAnnotationText);
        outState.putLong("annotation_modified_date", mAnnotationModifiedTime);
        outState.putBoolean("is_annotation_modifiable", mCanEdit);
        outState.putBoolean("is_create_new", mIsNew);
        outState.putLong("annotation_local_db_id", mAnnotationLocalId);
        outState.putInt("annotation_page_index", mAnnotationPageNumber);
        outState.putBoolean(ANNOTATION_DIRTY_FLAG, mIsAnnotationDirty);
        outState.putBoolean("annotation_is_insert", mIsInsert);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already loaded the same bundle, so the fields are reloaded.
        // initControls is not rerun, so the views keep their current state.
        initDatatFromBundle(savedInstanceState);

    }

    /**
     * Static entry point for opening the screen. annotationColor must be non-null because its
     * channels are read directly. A null modifiedDate is sent as -1, which shows as an empty date.
     * The account goes as a top-level extra and everything else in the nested bundle read by
     * onCreate. The request code is 0.
     */
    public static void startActivityForResult(AppCompatActivity currentActivity, Account account, String authorId, ColorDto annotationColor, String commentText, Date modifiedDate, boolean canEidt,  long localDbId, int pageNumber, boolean isInsert, boolean isNew){
        //Create bundle to pass extra data
        Intent iTextCommentAnnotation = new Intent(currentActivity, TextCommentAnnotationActivity.class);
        Bundle bundle = new Bundle();
        iTextCommentAnnotation.putExtra("activeAccount", account);
        bundle.putFloat("color_red", annotationColor.getRed());
        bundle.putFloat("color_green",annotationColor.getGreen());
        bundle.putFloat("color_blue", annotationColor.getBlue());
        bundle.putString("annotation_comment_text", commentText);
        bundle.putString("user_id", authorId);
        bundle.putBoolean("is_annotation_modifiable", canEidt);
        bundle.putBoolean("is_create_new", isNew);
        long time;
        if(modifiedDate != null)
            time =  modifiedDate.getTime();
        else
            time = -1;

        bundle.putLong("annotation_modified_date", time);
        bundle.putLong("annotation_local_db_id", localDbId);
        bundle.putInt("annotation_page_index", pageNumber);
        bundle.putBoolean("annotation_is_insert", isInsert);

        //bundle for comment screen
        iTextCommentAnnotation.putExtra("text_comment_annotation_details", bundle);

        currentActivity.startActivityForResult(iTextCommentAnnotation, 0);
    }

    /**
     * One listener serves Done, Delete and the four palette buttons, dispatching on view id; it is
     * attached only in editable mode.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.mnu_btn_done:
                    // If user manually edited the note, then flag data as dirty 
                    if (!TextUtils.equals(mCommentAnnotationText, mNoteView.getText().toString().trim())) {
                        mIsAnnotationDirty = true;
                    }
                    
                    saveAnnotation();
                    finishActivity();
                    break;

                case R.id.mnu_btn_delete:
                    deleteAnnotation();
                    break;

                case R.id.mnu_ticker_green:
                    manageSelection(mBtnColorGreen);
                    setTextCommentColor(R.drawable.text_comment_gradient_color_green, getResources().getColor(R.color.gradient_start_color_green));

                    break;

                case R.id.mnu_ticker_red:
                    manageSelection(mBtnColorRed);
                    setTextCommentColor(R.drawable.text_comment_gradient_color_red, getResources().getColor(R.color.gradient_start_color_red));

                    break;


                case R.id.mnu_ticker_blue:
                    manageSelection(mBtnColorBlue);
                    setTextCommentColor(R.drawable.text_comment_gradient_color_blue, getResources().getColor(R.color.gradient_start_color_blue));
                    break;


                case R.id.mnu_ticker_yellow:
                    manageSelection(mBtnColorYellow);
                    setTextCommentColor(R.drawable.text_comment_gradient_color_yellow, getResources().getColor(R.color.gradient_start_color_yellow));
                    break;
            }



        }
    };

    private void finishActivity(){
        finish();
    }


    /**
     * A new annotation gets focus and the soft keyboard. An existing one has the keyboard hidden
     * using the note field's window token.
     */
    private void manageKeyBoard(){
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(mIsNew && mNoteView != null) {
            mNoteView.requestFocus();
            imm.showSoftInput(mNoteView, 0);
        } else {
            imm.hideSoftInputFromWindow(mNoteView.getWindowToken(), 0);
        }



    }

    /**
     * Compares by reference, so exactly the passed button ends up selected and the other three are
     * deselected.
     */
    private void manageSelection(Button selectedButton){
        for (Button button : mButtonList) {
            if(selectedButton == button){
                button.setSelected(true);
            }else{
                button.setSelected(false);
            }
        }
    }

    /**
     * Uses the same color-code tests and yellow fallback as initControls, so the highlighted
     * button matches the note background.
     */
    private void manageButtonSelectionAtFirstTime() {
        if(AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.RED.getCode()){
            manageSelection(mBtnColorRed);
        } else if(AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.GREEN.getCode()){
            manageSelection(mBtnColorGreen);
        } else if(AnnotationColor.getColorCode(mAnnotationColor) == AnnotationColor.TextCommentIconStore.BLUE.getCode()){
            manageSelection(mBtnColorBlue);
        } else {
            manageSelection(mBtnColorYellow);
        }
    }


}
