/*
 * Hosts a recipients field where addresses become chips, each an ImageSpan drawn from a small view
 * plus a ClickSpan holding the address data. onCreateView reads the workspace policy, then
 * initAutoComplete connects the chip text watcher, the span tokenizer and the email adapter to the
 * field. The host activity must implement both IButtonEnabler and IListPopUpHolder: chip events
 * reach it through ButtonEnabler, and it holds the help-add-user popup that doClick reuses.
 * Callers read the entered recipients with getAddresses or getCurrentEmails. Methods that touch
 * the field or the adapter need onCreateView to have run first.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.autocomplete.adapter.SimpleSpanTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher.ClickSpan;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

import java.util.ArrayList;
import java.util.List;

public class EnterEmailFragment extends Fragment {

    /**
     * Implemented by the host activity so that one HelpAddUserDialog is held per activity; doClick
     * fetches it from here and stores it back.
     */
    public interface IListPopUpHolder{
       HelpAddUserDialog getListPopUp();
       void setListPopUp(HelpAddUserDialog listPopUp);
        List<String> getCurrentEmailList(int except);
    }

    // chips longer than this are shortened when redrawn
    private static final int CHIP_LENGTH_LIMIT = 35;
    /**
     * Four non-breaking spaces; when a long chip's address contains this run after its first
     * character, the label is cut at it instead of at CHIP_LENGTH_LIMIT.
     */
    private static final String CHIP_SUFFIX = "\u00a0\u00a0\u00a0\u00a0";

    /**
     * Copy of the holder's dialog, set each time doClick opens the popup.
     */
    protected HelpAddUserDialog mListPopup;

    private IButtonEnabler listener;
    /**
     * Created in onCreateView before initAutoComplete, which hands it to the chip watcher so chip
     * events reach the activity listener.
     */
    protected ButtonEnabler mShareButtonEnabler;
    private BaseChipTextWatcher mChipWatcher;

    private Context mContext;
    private ImageButton mHelpAddUserButton;
    private SimpleSpanTokenizer mSimpleTokenizer;
    private MultiAutoCompleteTextView mToAutoComplete;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    /**
     * Stays null until onCreateView reads it; null turns server autocomplete off in
     * initAutoComplete.
     */
    private OrganizationWorkspacesPolicyJson mWorkspPolicy =null;

    /**
     * Public flag set from outside; when true, doClick tells a freshly opened popup that its data
     * is already loaded.
     */
    public boolean mListDataLoaded = false;
    private IListPopUpHolder listPopUpHolder;

    /**
     * Root view from onCreateView; initAutoComplete and setHint look up their views in it, so they
     * fail before the view exists.
     */
    private View thisFragment=null;


    /**
     * The two casts throw ClassCastException unless the activity implements both IButtonEnabler
     * and IListPopUpHolder.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mContext = activity;
        listener = (IButtonEnabler) activity;
        listPopUpHolder = (IListPopUpHolder)activity;
    }


    /**
     * Redraws every chip whose address is in the list with a red-filled background and flags its
     * ClickSpan to be removed when tapped. Below API 16 nothing changes at all.
     */
    public void  ConvertToRed(List<String> AddressesToSelect) {
        //TODO should come here in JB only. Maybe should remove SDK check

        if (Build.VERSION.SDK_INT < 16) {
            return;
        }

        //first change the background color of all spans that are about to be selected///
        ImageSpan[] all_spans = mToAutoComplete.getEditableText().getSpans(0,
                mToAutoComplete.getEditableText().length(), ImageSpan.class);

        for (int i = 0; i < all_spans.length; i++) {

            ImageSpan span = all_spans[i];

            // Chips are matched by span source, which is the address; the replacement keeps the
            // same source, so a later call still finds it.
            if (AddressesToSelect.contains(span.getSource())) {

                Drawable background;
                // call ContextCompat if it is supported by SDK.
                if (Build.VERSION.SDK_INT >= 23) {
                    // From API 23 ContextCompat is used; older versions use the deprecated
                    // Resources.getDrawable.
                    background = ContextCompat.getDrawable(mContext, R.drawable.rounded_border_black_fill_red);
                }else{
                    background = getResources().getDrawable(R.drawable.rounded_border_black_fill_red);
                }


                String email = span.getSource();
                LayoutInflater inflater = (LayoutInflater) mToAutoComplete.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView t = (TextView) inflater.inflate(R.layout.composer_email_chip, null);
                t.setBackground(background);

                // Label rule: a 40-character address with no suffix run shows its first 35
                // characters plus "..."; one with the run at index 12 shows its first 12
                // characters; 35 characters or fewer are shown whole.
                if (email.length() > CHIP_LENGTH_LIMIT) {
                    int ix = email.indexOf(CHIP_SUFFIX);
                    if (ix > 0) {
                        t.setText(email.substring(0, email.indexOf(CHIP_SUFFIX)));
                    } else {
                        t.setText(email.substring(0, CHIP_LENGTH_LIMIT) + "...");
                    }
                } else {
                    t.setText(email);
                }

                // Lays the chip view out off screen at its natural size and copies its drawing
                // cache into a mutable bitmap, so the image outlives destroyDrawingCache.
                int spec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
                t.measure(spec, spec);
                t.layout(0, 0, t.getMeasuredWidth(), t.getMeasuredHeight());
                t.setDrawingCacheEnabled(true);
                Bitmap b = t.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                t.destroyDrawingCache();

                BitmapDrawable bd = new BitmapDrawable(mToAutoComplete.getContext().getResources(), b);
                bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                ImageSpan replacement = new ImageSpan(bd, email);
                // The replacement covers the same start and end as the old span, so the underlying
                // text is untouched and only its drawing changes.
                int start = mToAutoComplete.getEditableText().getSpanStart(span);
                int end = mToAutoComplete.getEditableText().getSpanEnd(span);

                mToAutoComplete.getEditableText().removeSpan(span);
                mToAutoComplete.getEditableText().setSpan(replacement, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // mark the matching chips so that they are removed when clicked
        ClickSpan spans[] = mToAutoComplete.getEditableText().getSpans(0, mToAutoComplete.getEditableText().length(), ClickSpan.class);

        // ClickSpans are separate from the ImageSpans, so the removal flag is set in a second pass
        // over the same range.
        for(int i=0;i<spans.length;i++){
            if(AddressesToSelect.contains(spans[i].getEmail())){
                spans[i].setShouldRemoveOnClick(true);
            }
        }

    }

    /**
     * @see {@link Fragment#onCreateView(android.view.LayoutInflater,android.view.ViewGroup, android.os.Bundle) Fragment#onCreateView }
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The workspace policy is read while the view is created. On ValnoroSDKException it stays
        // null, and initAutoComplete then treats server autocomplete as off.
        thisFragment = inflater.inflate(
                R.layout.enter_mail_layout, container, false);
        // Must exist before initAutoComplete, which passes it to the chip watcher.
        mShareButtonEnabler=new ButtonEnabler();
        Account acc = ValnoRoAccountManager.getActiveAccount(mContext);

        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, acc);
        try {
            mWorkspPolicy = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getUserData()
                    .getAbilities().getWorkspacesPolicy();
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        // Runs after the policy read because the adapter's autocomplete switch depends on
        // mWorkspPolicy.
        initAutoComplete();

        return thisFragment;
    }
    /**
     * Close the virtual keyboard if it is currently open.
     *
     * @param token  the window token
     * @param contextual  Context
     */
    protected void hideKeyboard(IBinder token, Context contextual){
        InputMethodManager  imm =(InputMethodManager)contextual.getSystemService (Activity.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow reports whether a keyboard was hidden; the result is only logged
        // as Y or N.
        boolean success =imm.hideSoftInputFromWindow(token, 0);
        WDLog.getLog().debug(getClass(), "closed keyboard with success "+(success?"Y":"N"));
    }


    /**
     * Returns the recipients text view.
     */
    public MultiAutoCompleteTextView getMultiAutoCompleteTextView() {
        return mToAutoComplete;
    }

    /**
     * Initialize logic for MultiAutoCompleteTextView
     */
    private void initAutoComplete() {
        mToAutoComplete = (MultiAutoCompleteTextView) thisFragment.findViewById(R.id.mactvTo);
        mToAutoComplete.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
        // LinkMovementMethod lets the ClickSpans in the text receive taps.
        mToAutoComplete.setMovementMethod(LinkMovementMethod.getInstance());
        ProgressBar pb = (ProgressBar) thisFragment.findViewById(R.id.pbAutoCompleteLoading);
        mChipWatcher = new EmailChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
        // Server autocomplete is requested only when a policy was read and it enables
        // autocomplete.
        mToAutoCompleteAdapter = new AutoCompleteEmailAdapter((FragmentActivity)mContext, getId(), mToAutoComplete, pb, mWorkspPolicy != null && mWorkspPolicy.isUseAutoComplete(), false);
        // The contacts loader starts only with READ_CONTACTS granted; otherwise the public
        // initLoader can start it once permission is given.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED) {
            mToAutoCompleteAdapter.initLoader(getId());
        }
        mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the chosen item before appending a space; the append changes the text,
                // so the chip watcher's text callbacks run with that item already known.
                mChipWatcher.setLastItemSelected(mToAutoCompleteAdapter.getItemAt(position));
                mToAutoComplete.getEditableText().append(" ");
            }
        });
        mToAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only an empty field gets the setFocus treatment when it gains focus.
                if (hasFocus && mToAutoComplete.getEditableText().length() == 0){
                    setFocus();
                }
            }
        });
        // The tokenizer shares the chip watcher, the watcher listens to text changes, and the
        // adapter is attached last.
        mSimpleTokenizer = new SimpleSpanTokenizer(mToAutoComplete, mChipWatcher);
        mToAutoComplete.setTokenizer(mSimpleTokenizer);
        mToAutoComplete.addTextChangedListener(mChipWatcher);
        mToAutoComplete.setAdapter(mToAutoCompleteAdapter);

        // init the help add user button
        mHelpAddUserButton = (ImageButton) thisFragment.findViewById(R.id.imgbtnHelpAddUser);
        mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup opens only when contacts may be read and the adapter has at least one
                // item. Otherwise a host of either shown type is asked for the permission with
                // this fragment's id; any other host gets no response.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED
                        && mToAutoCompleteAdapter != null && mToAutoCompleteAdapter.getItems() != null
                        && mToAutoCompleteAdapter.getItems().size() > 0) {
                    doClick();
                } else {
                    if(getActivity() instanceof PermittedAddGroupActivity){
                        ((PermittedAddGroupActivity) getActivity()).requestReadPermissionAndPerformAction(getId());
                    }
                    if(getActivity() instanceof ShareWorkspaceAdvancedSettingsActivity) {
                        ((ShareWorkspaceAdvancedSettingsActivity) getActivity()).requestReadPermissionAndPerformAction(getId());
                    }
                }
            }

        });
    }

    /**
     * returns an ArrayList of ArrayLists
     * first it contains a string array of individual users.
     * second contains exchange distribution lists and groups.
     * third contains active directory groups and the all group.
     * @return the recipient lists, or null if the entered text is corrupted
     *
     */
    public List<List<String>> getAddresses() {
        //to get the user's names;
        //first check if the last entry to the edit text was not followed by a "," (thus "committed"
        // and if is corrupted raise appropriate event via listener
        if ( mSimpleTokenizer== null||mToAutoComplete==null) {
            // Null before onCreateView has built the field and tokenizer.
            return null;
        }


        String pendingUser = null;

        // Text typed after the last chip must already be a valid email; otherwise the activity
        // gets chipsCorrupted and the caller gets null.
        if ( mSimpleTokenizer.hasTextAtEnd() ) {
            pendingUser = mSimpleTokenizer.getTrailingText();
            if (!EmailChipTextWatcher.isValidEmail(pendingUser)) {
                mShareButtonEnabler.chipsCorrupted();
                return null;
            }
        }


        //otherwise- we can assume that the chips are not corrupted.
        ClickSpan[] spansGroup = mToAutoComplete.getText().getSpans(0, mToAutoComplete.getText().length(), ClickSpan.class);
        List<String> users = new ArrayList<String>();

        if(pendingUser!=null){
            // The pending address, when present, is the first entry of users.
            users.add(pendingUser);
        }




        List<String> exchangeGroups = new ArrayList<String>();
        List<String> dropboxGroups = new ArrayList<String>();

        // Each span goes to exactly one list: an Exchange distribution list or a group that is not
        // the all-groups span goes to exchangeGroups by address; otherwise a span with a directory
        // group (for the all-groups span, its own address) goes to dropboxGroups; anything else is
        // a user.
        for (ClickSpan clickSpan : spansGroup) {

            String activeDirectoryGroup  = null;
            if(clickSpan.isToAllGourps()){
                activeDirectoryGroup = clickSpan.getEmail();
            }else {
                activeDirectoryGroup = clickSpan.getActiveDirectoryGroup();
            }

            if ((clickSpan.isExchange() && clickSpan.isDistrubutionList())
                    || (clickSpan.isGroup()&&!clickSpan.isToAllGourps())) {
                exchangeGroups.add(clickSpan.getEmail());
            }else if (activeDirectoryGroup!=null){
                dropboxGroups.add(activeDirectoryGroup);
            } else {
                users.add(clickSpan.getEmail());
            }
        }

        // Fixed order: index 0 users, 1 Exchange groups and lists, 2 directory groups, which
        // callers read by position.
        List<List<String>> recipients=new ArrayList<List<String>>();
        recipients.add(users);
        recipients.add(exchangeGroups);
        recipients.add(dropboxGroups);

        return recipients;
    }

    /**
     * Lets the a adapter (the one that generates the help add users) only return users
     */
    public void setUsersOnly(boolean selection) {
         // Needs initAutoComplete to have created the adapter first.
         mToAutoCompleteAdapter.setUsersOnly(selection);
    }

    public void setFocus(){

        // onPreExecute runs on the main thread to focus the field and show the cursor; the
        // background step then injects a space and a delete through Instrumentation, which cannot
        // be called on the main thread, so the field gets key input while its text ends unchanged.
        // Any failure there is ignored.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mToAutoComplete.setFocusable(true);
                mToAutoComplete.requestFocus();
                mToAutoComplete.setCursorVisible(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
                    Thread.sleep(20);
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                    Thread.sleep(20);
                } catch (Exception e) {}
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The allows the Fragment class access to a Dialog,this allows only one instance of
     * ListPopup for the app/session
     */
    public void doClick() {
        // Acts as a toggle: when the button is already selected, the only effect is to unselect
        // it.
        if (mHelpAddUserButton.isSelected()) {
            //if clicked while active - hide popup
            mHelpAddUserButton.setSelected(false);
        } else if (getActivity()!= null) {
            // The keyboard is hidden before the popup appears so the two do not overlap.
            hideKeyboard(mToAutoComplete.getWindowToken(), getActivity());

            mHelpAddUserButton.setSelected(true);
                // Reuses the activity's dialog; a new one is created and registered only when the
                // holder has none.
                mListPopup = listPopUpHolder.getListPopUp();

            if(mListPopup==null){

                mListPopup = new HelpAddUserDialog(getActivity(), R.layout.composer_help_add_user_dialog);
               listPopUpHolder.setListPopUp(mListPopup);
                mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mListPopup.setFocusable(false);
                        mListPopup.setOutsideTouchable(true);
                        mHelpAddUserButton.performClick();

                    }

                });
            }else{
                listPopUpHolder.setListPopUp(mListPopup);
            }

            // Focusable and not outside-touchable while shown, so touches stay with the popup.
            mListPopup.setFocusable(true);
            mListPopup.setOutsideTouchable(false);

            //disable the response to the filter text update
            mToAutoCompleteAdapter.disableFiltering(true);
            // The help list is built from a snapshot array of the adapter's items; the button
            // listener checks they exist before calling this.
            HelpAddUserAdapter helpAddUserAdapter = new HelpAddUserAdapter(getActivity(),
                    R.layout.composer_auto_complete_help_add_user_list_item, mToAutoCompleteAdapter.getItems().toArray(),
                    mChipWatcher, mToAutoComplete, true, mSimpleTokenizer);
            mListPopup.setAdapter(helpAddUserAdapter);
            // Items loaded before the popup was built would otherwise not be signalled to it.
            if(mListDataLoaded){
                mListPopup.dataLoaded(null, null, null);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Both dimensions wrap their content.
            mListPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Dismissal restores filtering and unselects the button, so the next click opens the
            // popup again.
            mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    //enable the response to the filter text update
                    mToAutoCompleteAdapter.disableFiltering(false);
                    mHelpAddUserButton.setSelected(false);


                }

            });

            // The last argument is 5 dp in pixels: at density 2.0 it is 10.
            ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mToAutoComplete, (int) (5 * metrics.density));
        }
    }

    public void initLoader() {
        mToAutoCompleteAdapter.initLoader(getId());
    }

    /**
     * The allows the Fragment class to remove all names in the MultiAutoCompleteTextView and update the
     * mToAutoCompleteAdapter as to which users are selected
     */
    public void emptyNames() {
        // remove all names in the MultiAutoCompleteTextView
        mToAutoComplete.setText("");
        // After clearing the text, every adapter item is unselected so the help list shows none
        // chosen; a null item list is skipped.
        List<HelpAddUserAdapter.AddUserItem> autoCompleteAdapterItems= mToAutoCompleteAdapter.getItems();
        if(autoCompleteAdapterItems!=null){
            for (HelpAddUserAdapter.AddUserItem addUserItem : autoCompleteAdapterItems) {
                addUserItem.setIsSelected(false);
            }
        }


    }

    /**
     * Forwards each chip event to the activity listener from onAttach; the watcher is handed this
     * inner object instead of the activity.
     */
    public class ButtonEnabler implements IButtonEnabler{

        @Override
        public void chipAdded() {
            listener.chipAdded();

        }

        @Override
        public void chipRemoved() {
            listener.chipRemoved();

        }

        @Override
        public void chipsCorrupted() {
            listener.chipsCorrupted();

        }

    }

    /**
     * Returns the individual users entered as chips.
     */
    public List<String> getCurrentEmails() {
        // Same sorting as getAddresses, but only the users are returned; the group lists are
        // discarded, and text not yet turned into a chip is ignored.
        ClickSpan[] spansGroup = mToAutoComplete.getText().getSpans(0, mToAutoComplete.getText().length(), ClickSpan.class);
        List<String> users = new ArrayList<String>();
        List<String> exchangeGroups = new ArrayList<String>();
        List<String> dropboxGroups = new ArrayList<String>();

        for (ClickSpan clickSpan : spansGroup) {

            String activeDirectoryGroup  = null;
            if(clickSpan.isToAllGourps()){
                activeDirectoryGroup = clickSpan.getEmail();
            }else {
                activeDirectoryGroup = clickSpan.getActiveDirectoryGroup();
            }

            if ((clickSpan.isExchange() && clickSpan.isDistrubutionList())
                    || (clickSpan.isGroup()&&!clickSpan.isToAllGourps())) {
                exchangeGroups.add(clickSpan.getEmail());
            }else if (activeDirectoryGroup!=null){
                dropboxGroups.add(activeDirectoryGroup);
            } else {
                users.add(clickSpan.getEmail());
            }
        }

        return users;
    }

    public void setHint(final String hintStr){
        // Looks the field up again from the root view, so it needs onCreateView to have run.
        MultiAutoCompleteTextView autoCompleteTextView = (MultiAutoCompleteTextView)thisFragment.findViewById(R.id.mactvTo);
        autoCompleteTextView.setHint(hintStr);
    }
}
