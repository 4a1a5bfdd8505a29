/*
 * Turns recipient text in an AutoCompleteTextView into chips: addTextChip renders the text through
 * an inflated layout into a bitmap and covers the text range with an ImageSpan showing it plus a
 * ClickSpan holding the recipient's flags. A lowercase list of chip texts flags duplicates, whose
 * ImageSpan then gets an empty source, so removing a chip by its source never matches a duplicate.
 * Chips are removed by tapping (ClickSpan.onClick) or by subclasses, which then call chipRemoved
 * to update the list, the adapter and the button enabler. The TextWatcher callbacks here do
 * nothing; subclasses fill them in and skip changes made while a tapped chip's text is deleted.
 */
package com.solmetro.valnoro.autocomplete.textwatchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.IButtonEnabler;
import com.solmetro.valnoro.adapter.AutoCompleteGroupOnlyAdapter;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseChipTextWatcher implements TextWatcher {

    /**
     * Static, so shared by every watcher instance; true only around the delete in
     * ClickSpan.onClick, so subclasses' afterTextChanged returns early for that edit.
     */
    private static boolean programmaticallyDeleting = false;
    /**
     * Chip texts longer than this are shortened for display and skip the duplicate check.
     */
    public static final int MAX_CHIP_TEXT_LENGTH = 35;

    protected AutoCompleteTextView mToAutoComplete;
    /**
     * Written by SimpleSpanTokenizer.terminateToken with the chosen suggestion's length;
     * subclasses take it as the chip length, counted back from the end of the text.
     */
    public int mWordLength;
    public boolean mAutoSelected = false;

    /**
     * Set by subclasses' beforeTextChanged when an edit shrinks text that contains a space.
     */
    protected boolean mSpaceDeleted = false;

    /**
     * Bitmaps of chips not seen before; clearBmpCache recycles them.
     */
    protected List<Bitmap> mBmpCacheList = new ArrayList<Bitmap>();
    /**
     * TRUE renders chips with the comments layout; null or FALSE keeps the composer layout.
     */
    protected Boolean mInlineTextChips = null;

    protected IButtonEnabler mShareButtonEnabler = null;

    /**
     * Lowercase texts of added chips, used to detect a repeated recipient.
     */
    private List<String> mEmailList = new ArrayList<String>();

    /**
     * Result of the last duplicate check, read when building the spans.
     */
    private boolean mIsNotAdded = false;

    /**
     * Set by setLastItemSelected; subclasses read it when making a chip and then set it back to
     * null.
     */
    protected HelpAddUserAdapter.AddUserItem mLastItemSelected = null;

    public BaseChipTextWatcher(AutoCompleteTextView toAutoComplete,
                               IButtonEnabler buttonEnabler) {
        mToAutoComplete = toAutoComplete;
        mShareButtonEnabler = buttonEnabler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Same as the overload below, with no display name.
     */
    protected void addTextChip(CharSequence text, int wordStart, Editable edit, boolean isExchangeContact,
                               boolean isDistributionList, String activeDirectoryGroup, boolean isGroup, boolean isToAllGroup, boolean isToAllPermitedMember) {
    	addTextChip(text, wordStart, edit, isExchangeContact, isDistributionList, activeDirectoryGroup, isGroup,
    			isToAllGroup, isToAllPermitedMember, null);
    }
    /**
     * adds an image span chip to the edit text, covering text.length() characters from wordStart
     *
     * @param text
     * @param wordStart
     * @param edit
     */
    protected void addTextChip(CharSequence text, int wordStart, Editable edit, boolean isExchangeContact,
    		boolean isDistributionList, String activeDirectoryGroup, boolean isGroup, boolean isToAllGroup, boolean isToAllPermitedMember, String displayName) {

        LayoutInflater inflater = (LayoutInflater) mToAutoComplete.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView txtView = (TextView) inflater.inflate((R.layout.composer_email_chip), null);

        // Inline mode replaces the composer view with a view from the comments layout.
        if(mInlineTextChips != null && mInlineTextChips == true) {
            txtView = (TextView) inflater.inflate((R.layout.comments_email_chip), null);
        }

        // When four non-breaking spaces appear after index 0, the chip shows the part before them;
        // otherwise the first 35 characters plus "...", e.g. a 40-character text shows characters
        // 0 to 34 and "...".
        if(text.length() > MAX_CHIP_TEXT_LENGTH){
            if(text.toString().indexOf("\u00a0\u00a0\u00a0\u00a0")>0){
            	txtView.setText(text.toString().substring(0,text.toString().indexOf("\u00a0\u00a0\u00a0\u00a0")));
            }else{
                txtView.setText(text.toString().substring(0,MAX_CHIP_TEXT_LENGTH) + "...");
            }
            // The shortened text is what goes into the list, and a long text always counts as new.
            mEmailList.add(txtView.getText().toString().toLowerCase());
            mIsNotAdded = true;
        }
        else{
            // Case-insensitive duplicate check; a repeat still gets a chip, but with an empty
            // ImageSpan source.
            if(!mEmailList.contains(text.toString().toLowerCase())){
                mEmailList.add(text.toString().toLowerCase());
                mIsNotAdded = true;
            }
            else
            {
                mIsNotAdded = false;
            }
            txtView.setText(text);
        }

        // The view has no parent, so UNSPECIFIED lets it take its natural size; measure and layout
        // must run before the drawing cache has anything to draw.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        txtView.measure(spec, spec);
        txtView.layout(0, 0, txtView.getMeasuredWidth(), txtView.getMeasuredHeight());
        Bitmap bmp = null;
        txtView.setDrawingCacheEnabled(true);
        // Copying keeps a mutable ARGB_8888 bitmap that outlives destroyDrawingCache below.
        bmp = txtView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        BitmapDrawable bdf = new BitmapDrawable(mToAutoComplete.getContext().getResources(), bmp);
        if(mIsNotAdded) {
            mBmpCacheList.add(bmp);
            bdf.setBounds( 0, 0, bdf.getIntrinsicWidth(), bdf.getIntrinsicHeight());
        }
        txtView.destroyDrawingCache();

        if(edit != null) {
            // Both spans cover exactly the chip text from wordStart; EXCLUSIVE_EXCLUSIVE keeps
            // text typed at either edge outside the chip.
            edit.setSpan(new ImageSpan(bdf,mIsNotAdded? (String)text:""), wordStart, text.length() + wordStart,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The ClickSpan keeps the full, unshortened text together with the recipient's flags.
            edit.setSpan(new ClickSpan("" + text, isExchangeContact, isDistributionList, activeDirectoryGroup, isGroup, isToAllGroup, isToAllPermitedMember, displayName), wordStart, text.length()
                    + wordStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The adapter is told of the full text.
        if(mToAutoComplete.getAdapter() instanceof AutoCompleteBaseAdapter) {
            ((AutoCompleteBaseAdapter) mToAutoComplete.getAdapter()).addressAdded((String)text);
        }

        if(mShareButtonEnabler!=null){
            mShareButtonEnabler.chipAdded();
        }
    }
    /**
     * Recycled bitmaps can no longer be drawn, so this should run only once the chips are no
     * longer shown.
     */
    public void clearBmpCache() {
        for(Bitmap bmp:mBmpCacheList) {
            bmp.recycle();
        }
    }

    /**
     * Lowercased to match the list entries; the adapter gets the text in its original case.
     */
    public void chipRemoved(String email) {
        mEmailList.remove(email.toLowerCase());
        if(mToAutoComplete.getAdapter() instanceof AutoCompleteBaseAdapter) {
            ((AutoCompleteBaseAdapter) mToAutoComplete.getAdapter()).addressRemoved(email);
        }
        // With a group-only adapter, removing a chip clears the whole field and drops its input
        // filters.
        if(mToAutoComplete.getAdapter() instanceof AutoCompleteGroupOnlyAdapter) {
            mToAutoComplete.setText("");
            mToAutoComplete.setFilters(new InputFilter[0]);
        }
        if(mShareButtonEnabler!=null)
            mShareButtonEnabler.chipRemoved();
    }

    public void setLastItemSelected(HelpAddUserAdapter.AddUserItem lastItemSelected) {
        mLastItemSelected = lastItemSelected;
    }

    protected boolean IsProgrammaticallyDeleting() {
        return programmaticallyDeleting;
    }

	//-----------------------------------------------------------------------------
	/**
	 *	Used to remove recipients when their associated ImageSpan is
	 *	clicked.
	 */
	//-----------------------------------------------------------------------------
    public class ClickSpan extends ClickableSpan {

        /**
         * Full chip text; anything after four non-breaking spaces is left out of what
         * getDisplayEmail shows.
         */
        private String mEmail;
        private boolean mIsExchange;
        private boolean mIsDistributionList;
        private String mActiveDirectoryGroup;
        private boolean mIsGroup;
        private boolean mIsToAllGroups;
        private boolean mIsToAllPermitedMembers;
        /**
         * False by default, so a tap shows the text in a toast; set it true to make a tap delete
         * the chip.
         */
        private boolean mShouldRemoveOnClick;
        private String mDisplayName;

        public ClickSpan(String text, boolean isExchangeContact, boolean isDistributionList, String activeDirectoryGroup, boolean isGroup, boolean isToAllGroup, boolean isToAllPermitedMembers, String displayName) {
            mEmail = text;
            mIsExchange = isExchangeContact;
            mIsDistributionList = isDistributionList;
            mActiveDirectoryGroup = activeDirectoryGroup;
            mIsGroup = isGroup;
            mIsToAllGroups = isToAllGroup;
            mIsToAllPermitedMembers = isToAllPermitedMembers;
            mShouldRemoveOnClick = false;
            mDisplayName = displayName;
        }

        public void setShouldRemoveOnClick(boolean shouldRemove) {
            mShouldRemoveOnClick = shouldRemove;
        }

        @Override
        public void onClick(View widget) {
            if ( mShouldRemoveOnClick ) {
                boolean foundSpanToRemove = false;
                //Locate the clicked ImageSpan within the EditText, remove it together with its text.
                if (mToAutoComplete != null && mToAutoComplete.getEditableText() != null) {
                    // Only the first ImageSpan whose source equals this chip's text is acted on.
                    ImageSpan[] spans = mToAutoComplete.getEditableText().getSpans(0, mToAutoComplete.getEditableText().length(), ImageSpan.class);
                    for (int j=0; j < spans.length; j++) {
                        ImageSpan curSpan = spans[j];
                        // Only the first ImageSpan whose source equals the full chip text is
                        // handled. The loop stops after it, whether or not it was removed.
                        if( mEmail.compareTo(curSpan.getSource()) == 0 ) {
                            int stepStart = mToAutoComplete.getEditableText().getSpanStart(curSpan);
                            int stepSpan  = mToAutoComplete.getEditableText().getSpanEnd(curSpan);
                            // A start of -1 means the span is no longer attached to the text.
                            if( stepStart >= 0 && stepSpan > 0  ) {
                                mToAutoComplete.getEditableText().removeSpan(curSpan);
                                foundSpanToRemove = true;

                                //Sets up a status variable for afterTextChanged(Editable s) to ignore the text changing.
                                programmaticallyDeleting = true;
                                // The delete fires the text watchers at once; the static flag
                                // makes subclasses' afterTextChanged ignore it instead of handling
                                // it as a user edit.
                                mToAutoComplete.getEditableText().delete(stepStart, stepSpan);
                                programmaticallyDeleting = false;
                                break;
                            }
                            break;
                        }
                    }
                }

                if(foundSpanToRemove) {
                    // Only the part before the four non-breaking spaces is passed on.
                    chipRemoved(getDisplayEmail());
                }
            }
            else
            {
                Toast toast = Toast.makeText(widget.getContext(), getDisplayEmail(),
                        Toast.LENGTH_SHORT);
                int[] location = new int[2];
                widget.getLocationOnScreen(location);
                int horizontalMiddlePosition = 0;
                // The y offset is the widget's top on screen plus its height, placing the toast
                // just below it, centred horizontally.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, horizontalMiddlePosition, location[1] + widget.getHeight());
                toast.show();
            }
        }
        /**
         * For a text of "A", four non-breaking spaces and "B", this returns "A"; separators at
         * index 0 are not treated.
         */
        private String getDisplayEmail(){
            if(mEmail.indexOf("\u00A0\u00A0\u00A0\u00A0")>0){
                return mEmail.substring(0,mEmail.indexOf("\u00A0\u00A0\u00A0\u00A0"));
            }
            return mEmail;
        }


        public String getEmail() {
            return mEmail;
        }

        public boolean isExchange() {
            return mIsExchange;
        }


        public boolean isDistrubutionList() {
            return mIsDistributionList;
        }
        
        public String getActiveDirectoryGroup() {
        	return mActiveDirectoryGroup;
        }

        public boolean isGroup() { return mIsGroup; }

        public boolean isToAllGourps() { return mIsToAllGroups; }

        public boolean isToAllPermitedMembers() { return mIsToAllPermitedMembers; }

        public String getDisplayNameCXML(){
        	return "<"+(mDisplayName!=null&&!mDisplayName.isEmpty()?mDisplayName:mEmail)
					+">"+"<@"+mEmail+">";
        }
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return mToAutoComplete;
    }
}
