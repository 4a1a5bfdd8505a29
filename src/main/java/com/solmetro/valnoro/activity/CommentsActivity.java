/*
 * Shows one document's comment threads and lets the user post, reply, edit, delete, mention
 * contacts, search and filter. updateCommentsList rebuilds every view from mCommentsList, turning
 * stored "<name><@address>" mentions into coloured text and "<name><#path>" links into clickable
 * spans; posting turns typed server URLs back into that link markup. Each change runs as an
 * AsyncTask that calls the web API, reloads through the synced cache and redraws on the UI thread.
 * A handler chain refreshes every TIME_BETWEEN_SERVER_POLL ms and redraws only when the comments'
 * JSON changes; onPause stops it and onResume restarts it. mEditComment and mReplyToComment switch
 * edit and reply modes, which narrow the list to one thread.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteCommentsEmailAdapter;
import com.solmetro.valnoro.autocomplete.adapter.ContactDetail;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.InlineTextMultiAutoCompleteTextView;
import com.solmetro.valnoro.autocomplete.adapter.UserInTextTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.events.NetworkStateReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.DeleteCommentJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UpdateCommentJson;
import com.valnoro.api.sdk.json.UrlJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.EditText;
import com.valnoro.good.GDUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for the edit and delete rows of the comment menu, its own
 * loader callback for the contacts cursor that feeds mention autocomplete, its own search listener
 * and its own network listener. Most state lives in fields shared between the UI thread and the
 * AsyncTasks: background reads replace mCommentsList wholesale, and the redraw reads it on the UI
 * thread.
 */
public class CommentsActivity extends AbstractBaseRoboSherlockFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Request code passed to checkPermissionAndPerformAction for READ_CONTACTS.
     * performActionAfterPermissionGranted and performActionAfterPermissionDenied switch on the
     * literal 50, so the two values must stay equal.
     */
    private static final Integer ADD_MEMBERS = 50;
    /**
     * Placeholder uuid for a comment drawn locally before the server answers. Using it as both
     * commentUuid and parentCommentUuid makes the row look top-level. A main comment with this
     * uuid gets no reply button, and any row with it gets no actions menu.
     */
    private static final String NEW_COMMENT_INDICATOR = "new_comment_indicator";
    /**
     * Angle brackets are turned into these entities before Html.fromHtml so that literal brackets
     * in comment text show as text; only the mention font tags are turned back into markup.
     */
    private static final String LT = "&lt;";
    private static final String GT = "&gt;";
    private static final String MENTION_REGEX = "<[^\\[<>(){}&%\";\\]]+><@[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?>";
    /**
     * Matches stored document-link markup "<name><#/ngdox/...>", the form formatCommentToCXMLLinks
     * writes. A match is split on "><#" into the shown name and the server-relative path.
     */
    private static final String LINK_REGEXP = "<[^<>:\\\"\\/\\\\|?\\*][^<>:\\\"\\/\\\\|?\\*]*><#\\/ngdox\\/[^<>]*>";
    private static final String NGDOX_LINK_REGEXP = "ngdox\\/[^<>]*";
    /**
     * Same character class as the name part of MENTION_REGEX.
     */
    private static final String NAME_REGEX = "[^\\[<>(){}&%\";\\]]+";
    /**
     * Same pattern as the document-name part of LINK_REGEXP.
     */
    private static final String DOC_REGEX = "[^<>:\\\"\\/\\\\|?\\*][^<>:\\\"\\/\\\\|?\\*]*";
    /**
     * Same pattern as the address part of MENTION_REGEX.
     */
    private static final String EMAIL_REGEX = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
    private static final String FORBIDDEN_ACCOUNT_NAME_CHARS_REGEX = "\\[<>(){}&%\";\\]";
    /**
     * Delay before each poll. The next delay starts only when the previous refresh finishes,
     * because refreshCommentTask.onPostExecute schedules it, so polls are spaced by 5 s plus the
     * fetch time.
     */
    private static int TIME_BETWEEN_SERVER_POLL = 5000; //  milliseconds
    private FolderOrDocument mFod;
    private Account mAccount;
    /**
     * Top-level comments, each holding its replies in getReplyCommentsList. Background tasks
     * replace it, and updateCommentsList reads it on the UI thread.
     */
    private ItemListJson mCommentsList;
    /**
     * Created in onLoadFinished. editCommentMode uses it to turn mentions back into chips, so the
     * loader must have finished before a comment is edited.
     */
    private EmailChipTextWatcher mChipWatcher;
    /**
     * Concatenated getJson of every top-level comment as of the last change refreshCommentTask
     * saw. A redraw happens only when a new fetch yields a different string; null forces the first
     * one.
     */
    private String mCommentListAsString = null;
    private String mAccountEmail;
    /**
     * Limits the contacts permission request to the first onResume.
     */
    private boolean mInAnimationSeen = false;
    private AutoCompleteCommentsEmailAdapter mAutoAdapter;
    private UserInTextTokenizer mTokenizer;
    private TextView mBtnPost;
    private ProgressBar mAutoProgress;
    /**
     * Top-level comment being replied to. While it is set, only its thread is drawn and new
     * comments are sent with it as parent. commentShouldBeFilteredOut swaps it for the matching
     * instance in each newly loaded list.
     */
    private DocumentCommentJson mReplyToComment = null;
    /**
     * Comment being edited. While it is set, only the thread that contains it is drawn and the
     * post button sends an update instead of a new comment.
     */
    private DocumentCommentJson mEditComment = null;
    /**
     * The one open comment menu. A tap on an actions button is ignored while it is showing, and
     * onClick dismisses it.
     */
    private WDMenuDialog mContextMenuDialog = null;
    private OrganizationExchangePolicyJson mExchangesPolicy;
    /**
     * Set once in onCreate; together with authorship it decides whether a row gets the edit/delete
     * menu.
     */
    private boolean mIsAdmin;
    private CommentSearchType mCommentSearchType = CommentSearchType.ALL;
    /**
     * Uuids of main comments whose collapsed replies the user expanded. Views are rebuilt on every
     * redraw, so this list is what keeps those threads open.
     */
    private ArrayList<String> mExpandedReplyComments;
    /**
     * Uuids of comments whose text is shown beyond MAX_LINE_COUNT lines; it keeps that state
     * across redraws in the same way.
     */
    private ArrayList<String> mExpandedMoreComments;
    /**
     * Set in onPause and cleared in onResume. The pending poll runnable and
     * refreshCommentTask.onPostExecute both check it, so a pause stops the poll chain at its next
     * step.
     */
    private boolean mPauseServerPoll = false;
    /**
     * Keeps only the handler of the latest poll, because pollServerForNewComments makes a new one
     * each time. onResume clears its pending callbacks before restarting the chain.
     */
    private Handler mPollServerhandler = null;
    private String mAccountURL;
    /**
     * Time of the last ACTION_DOWN. dispatchTouchEvent uses it to leave presses longer than 500 ms
     * alone.
     */
    private long touchDownTime;
    /**
     * Becomes non-null on the first onCreateOptionsMenu, and that call alone builds the
     * SearchView.
     */
    private Menu mMenu;
    /**
     * Whether the user was looking at the end of the list. Poll redraws scroll only when it is
     * true. It stays true below API 23, where no scroll listener is set.
     */
    private boolean isOnScrollOnBottom = true;
    private UserDataJson mUserDetails;
    private Pattern mentionCommentPattern;
    private Pattern linkCommentPattern;
    /**
     * Pattern for the update date shown in each row, formatted with the default locale and time
     * zone.
     */
    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
    /**
     * Current search text from the SearchView; null or empty means no text filter.
     */
    private String mTextToSearch;
    /**
     * Uuid of the comment opened from a link, which is highlighted and scrolled to. Posting,
     * editing, search changes and a successful delete clear it.
     */
    private String linkCommentGuid;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Null until the first network callback, so whichever callback comes first counts as a change
     * and redraws.
     */
    private Boolean bHasNetworkConnection;
    /**
     * Number of lines a comment shows before the more/less toggle appears.
     */
    private int MAX_LINE_COUNT = 5;

    /**
     * The input box. Mentions appear in it as chip spans once onLoadFinished has set up the
     * adapter and chip watcher.
     */
    private InlineTextMultiAutoCompleteTextView mCommentEditText;

    /**
     * Acts only on a change of state, meaning the first call or a call after networkUnavailable.
     * It marks the server reachable and redraws with the poll flag, so the list scrolls only if
     * the user is at its end.
     */
    public void networkAvailable() {
        if (!Boolean.TRUE.equals(bHasNetworkConnection)) {
            bHasNetworkConnection = Boolean.TRUE;
            NetworkHelper.setServerReachable(this, true);
            updateCommentsList(true);
        }
    }

    /**
     * Mirror of networkAvailable. The redraw disables the input box and post button and shows the
     * offline message.
     */
    public void networkUnavailable() {
        if (!Boolean.FALSE.equals(bHasNetworkConnection)) {
            bHasNetworkConnection = Boolean.FALSE;
            NetworkHelper.setServerReachable(this, false);
            updateCommentsList(true);
        }
    }

    /**
     * The order matters. Intent values are read first, then the header, receiver, patterns and
     * input views are set up, then the reply target and admin role are worked out, and only then
     * comes the first draw, which reads all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_layout);
        // Fills mFod, mAccount, mCommentsList, mAccountEmail, mAccountURL and mUserDetails, which
        // everything below reads.
        getBundleValues();

        // Without a document there is nothing to show, so the activity closes with the same
        // slide-down animation as onBackPressed.
        if(mFod == null) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.disappear_to_bottom);
            return;
        }

        TextView tvFileName = (TextView) findViewById(R.id.file_name);
        ImageView ivFileIcon = (ImageView) findViewById(R.id.file_icon);

        tvFileName.setText(mFod.getName());
        ivFileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, mFod.getName(),
                ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));

        // Only the listener is attached here; the receiver is registered in onResume and
        // unregistered in onPause.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        mentionCommentPattern = Pattern.compile(MENTION_REGEX);
        linkCommentPattern = Pattern.compile(LINK_REGEXP);

        mExpandedReplyComments = new ArrayList<String>();
        mExpandedMoreComments = new ArrayList<String>();

        mBtnPost = (TextView) findViewById(R.id.post_btn);
        // Starts disabled. The text watcher below and updateCommentsList enable it only for
        // non-blank text while online.
        mBtnPost.setEnabled(false);

        mCommentEditText = (InlineTextMultiAutoCompleteTextView) findViewById(R.id.new_comment);

        // Turn off personalized keyboard learning and voice input when GD blocks dictation
        if(GDUtils.isGoodBlockAndroidDictation(this)) {
            mCommentEditText.setImeOptions(0x1000000);
            mCommentEditText.setPrivateImeOptions("nm");
        }

        mAutoProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoading);
        // Assumes the extras exist, as getBundleValues has already read them.
        linkCommentGuid = getIntent().getExtras().getString("document_link_comments");
        // Handles opening from a link that asks for a reply. If no list came with the intent, the
        // cached list is read so the thread holding the linked comment becomes the reply target
        // before the first draw. isCommentLinked also matches when the link points to a reply, so
        // a linked reply selects its top-level comment. A failed cache read leaves reply mode off.
        if (Boolean.TRUE.equals(getIntent().getExtras().getBoolean("document_link_comments_reply"))) {
            if(mCommentsList == null) {
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount);
                    ListDocumentCommentsJson listComments = new ListDocumentCommentsJson();
                    listComments.setDocumentUuid(mFod.getGuid());

                    mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listComments);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            if (linkCommentGuid != null && mCommentsList != null && mCommentsList.getItems() != null) {
                for (BaseJson commentJson : mCommentsList.getItems()) {
                    if (isCommentLinked((DocumentCommentJson) commentJson)) {
                        mReplyToComment = (DocumentCommentJson) commentJson;
                        break;
                    }
                }
            }
        }

        // Room "0" is My Docs. There the user counts as admin when the account name starts with
        // the document sender, ignoring case.
        if (mFod.getRoom().equals("0")) { //My Docs
            mIsAdmin = mAccount.name.toLowerCase().startsWith(mFod.getSender().toLowerCase());
        } else {
            // The workspace lookup falls back in order: the singleton, then an external workspace,
            // then a refresh of the singleton from the server and a second lookup.
            WorkspaceInfoJson workspace = ValnoroSingleton.getWorkspace(mFod.getRoom());

            // if this is a external workspace
            if (workspace == null && ValnoroSdkCmis.isWorkspaceCmis(mFod.getRoom())) {
                workspace = ValnoroSdkCmis.getWorkspace(mFod.getRoom());
            }

            if(workspace == null) {
                ValnoroUtils.updateWorkspacesInSingleton(this, mAccount, false);
                workspace = ValnoroSingleton.getWorkspace(mFod.getRoom());
            }

            // Cached folder of the document. A failed read leaves it null, which changes which
            // rule decides admin below.
            FolderJson currentFolder = null;
            try {
                currentFolder = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount).getCacheOnlyApiClient().getFolder(mFod.getRoom(), mFod.getParentFolderId().toString());
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            // When the folder is known, only its ADMINS role counts; the workspace ADMIN level
            // counts only when no folder was read. Example: a folder with another role gives false
            // even for a workspace admin.
            mIsAdmin = (currentFolder == null && workspace != null && workspace.getAccessLevel() == RoomAccessLevel.ADMIN) ||
                    currentFolder != null && "ADMINS".equals(currentFolder.getFolderRole());
        }

        // When a list is already available, it is drawn at once and polling starts here. Otherwise
        // refreshCommentTask loads the list behind a spinner and starts polling when it ends.
        if(mCommentsList != null && mCommentsList.getItems() != null) {
            updateCommentsList();
            pollServerForNewComments();
        } else {
            refreshCommentTask(false, true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Blank or whitespace-only text disables posting. Non-blank text enables it only when
        // online; offline, the button stays disabled as updateCommentsList left it.
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s.toString().trim())) {
                    mBtnPost.setTextColor(getResources().getColor(R.color.comments_no_comments));
                    mBtnPost.setEnabled(false);
                } else if(hasNetworkConnection()) {
                    mBtnPost.setTextColor(getResources().getColor(R.color.button_blue));
                    mBtnPost.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Connectivity and the enabled state are both checked again at tap time before anything is
        // sent.
        mBtnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!hasNetworkConnection()) {
                    return;
                }

                if(!mBtnPost.isEnabled()) {
                    return;
                }

                // Cleared so the next redraw stops highlighting and scrolling to the linked
                // comment.
                linkCommentGuid = null;

                // Edit mode sends an update of mEditComment. Otherwise a new comment is sent, as a
                // reply when mReplyToComment is set.
                if(mEditComment != null) {
                    editCommentTask();
                } else {
                    newCommentTask();
                }
            }
        });

        final ScrollView commentsList = (ScrollView) findViewById(R.id.comments_list);
        // View.setOnScrollChangeListener exists from API 23. On older devices isOnScrollOnBottom
        // keeps its initial true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        commentsList.setOnScrollChangeListener(new View.OnScrollChangeListener() {

	            @Override
	            public void onScrollChange(View v, int scrollX, int scrollY,
	                                       int oldScrollX, int oldScrollY) {
	                try {
	                    LinearLayout lm = (LinearLayout) commentsList.getChildAt(0);
	                    View lastChildView = lm.getChildAt(lm.getChildCount()-1);
	                    // Distance from the visible bottom to the bottom of the last comment. The
	                    // list counts as at its end when that distance is less than the last
	                    // comment's height. Example: bottom 2000, height 300 and a viewport of 800
	                    // scrolled to 1000 give a diff of 200, under 300, so the result is true.
	                    int diff = (lastChildView.getBottom() - (commentsList.getHeight() + commentsList.getScrollY()));

	                    isOnScrollOnBottom = (diff < lastChildView.getHeight());
	                } catch (Exception e) {
	                    // An empty container makes getChildAt return null, the call fails, and
	                    // this path counts that as being at the end.
	                    isOnScrollOnBottom = true;
	                }
	            }

	        });
        }
    }

    /**
     * The menu is inflated again on each call, but the SearchView is built and attached only on
     * the first, while mMenu is still null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu);

        if(mMenu == null) {
            mMenu = menu;

            SearchView searchView = new SearchView(this);
            searchView.setQueryHint(getString(R.string.comment_search_hint));
            // Lets the expanded SearchView fill the action bar instead of keeping its default
            // maximum width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Each change of the query goes to onQueryTextChange, which filters the list.
            searchView.setOnQueryTextListener(this);

            MenuItem mSearchItem = menu.findItem(R.id.action_search);

            // Turn off personalized keyboard learning when GD blocks dictation
            if(GDUtils.isGoodBlockAndroidDictation(this)) {
                searchView.setImeOptions(0x1000000);
            }

            // Shown as an action that stays collapsed into an icon until tapped.
            MenuItemCompat.setShowAsAction(mSearchItem.setActionView(searchView), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return true;
    }

    /**
     * Clears the menu first so that a repeated call does not add the items twice.
     */
    private void inflateMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.comments_menu, menu);
    }

    /**
     * Posts a new comment or a reply. The UI thread captures the text and draws a placeholder
     * comment at once. The background step converts links, creates the comment, reloads the list
     * from the synced cache and looks for permission requests to grant. The result step shows the
     * grant dialog or a failure toast, then redraws.
     */
    private void newCommentTask() {
        // The thread-pool executor lets this run alongside poll refreshes instead of queueing
        // behind them.
        new AsyncTask<Void, Void, Boolean>() {
            // Captured on the UI thread in onPreExecute, then rewritten in the background by
            // formatCommentToCXMLLinks.
            String newCommentString;
            ArrayList<String> requesters = new ArrayList<String>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                newCommentString = mCommentEditText.getText().toString().trim();
                Spannable sp = mCommentEditText.getText();
                int startIndex = 0;
                int endIndex = mCommentEditText.getText().length();
                // Each chip span holds an address and its display form. The address text is
                // replaced by getDisplayNameCXML so the stored comment carries the mention markup.
                // The set skips an address already seen, because String.replace substituted every
                // occurrence of it on the first pass.
                BaseChipTextWatcher.ClickSpan[] clickableSpans = sp.getSpans(startIndex, endIndex, BaseChipTextWatcher.ClickSpan.class);
                Set<String> replacedEmails = new HashSet<String>();
                for (BaseChipTextWatcher.ClickSpan span : clickableSpans) {
                    if (replacedEmails.add(span.getEmail())) {
                        newCommentString = newCommentString.replace(span.getEmail(), span.getDisplayNameCXML());
                    }
                }

                // The placeholder shows the comment before the server answers and disappears when
                // mCommentsList is replaced by the reloaded list. A failure here is only logged,
                // and the comment is still sent.
                try {
                    //Add locally new comment
                    DocumentCommentJson newComment = new DocumentCommentJson();

                    newComment.setCommentUuid(NEW_COMMENT_INDICATOR);
                    newComment.setParentCommentUuid(NEW_COMMENT_INDICATOR);
                    newComment.setCreatingUserAddress(mAccountEmail);
                    newComment.setCreatingUserName(mAccountEmail);
                    newComment.setUpdateDate(new Date(java.lang.System.currentTimeMillis()));
                    newComment.setCreationDate(new Date(java.lang.System.currentTimeMillis()));
                    newComment.setData(newCommentString);

                    List<BaseJson> commentsList;
                    // A list with no items gets a fresh one so the placeholder can still be added.
                    if(mCommentsList.getItems() == null) {
                        commentsList = new ArrayList<BaseJson>();
                    } else {
                        commentsList = (List<BaseJson>) (List<?>) mCommentsList.getItems();
                    }

                    // A reply goes into the reply list of the matching top-level comment, with the
                    // reply target as its parent, instead of into the top level.
                    if(mReplyToComment == null) {
                        commentsList.add(newComment);
                    } else {
                        for(DocumentCommentJson comment : (List<DocumentCommentJson>)(List<?>) commentsList) {
                            if(comment.getCommentUuid().equals(mReplyToComment.getCommentUuid())) {
                                newComment.setParentCommentUuid(mReplyToComment.getCommentUuid());
                                List<DocumentCommentJson> list = comment.getReplyCommentsList();
                                if(list == null) {
                                    list = new ArrayList<DocumentCommentJson>();
                                }

                                list.add(newComment);
                                comment.setReplyCommentsList(list);
                            }
                        }
                    }

                    mCommentsList.setItems(commentsList);
                    updateCommentsList();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                // Cleared only after the text and its spans were read above.
                mCommentEditText.getText().clear();
                hideKeyboard();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean result = Boolean.FALSE;
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

                    // Only text that contains the account server URL, in any case, is scanned for
                    // links, since the scan may need server lookups for each link.
                    if(newCommentString.toLowerCase().indexOf(mAccountURL.toLowerCase()) >= 0) {
                        newCommentString = formatCommentToCXMLLinks(valnoRoApiManager, newCommentString);
                    }

                    CreateNewCommentJson createNewCommentJson = new CreateNewCommentJson();
                    createNewCommentJson.setDocumentUuid(mFod.getGuid());
                    if(mReplyToComment != null ) {
                        createNewCommentJson.setParentCommentUuid(mReplyToComment.getCommentUuid());
                    }
                    createNewCommentJson.setData(newCommentString);

                    // Success means a comment uuid came back; the list is then reloaded through
                    // the synced cache so the server's copy replaces the placeholder. The
                    // permission-request check after this runs whether or not the create call
                    // succeeded, but its result is used only on success. An exception there leaves
                    // result as already set.
                    if(valnoRoApiManager.getWebOnlyApiClient().createNewComment(createNewCommentJson).getCommentUuid() != null) {
                        ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                        listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                        mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
                        result = Boolean.TRUE;
                    }

                    // Check users with comment permission request
                    requesters = checkForPermissionRequests(valnoRoApiManager, newCommentString);

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean bTaskSuccess) {
                super.onPostExecute(bTaskSuccess);
                if(CommentsActivity.this == null) {
                    return;
                }

                // Success ends reply mode, so the redraw below shows the full list again.
                if(bTaskSuccess) {
                    mReplyToComment = null;

                    try {
                        showPermissionRequestDialog(requesters);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                } else {
                    // The message depends on whether the device is online now. The cached list is
                    // then reloaded, which drops the placeholder comment.
                    if(hasNetworkConnection()) {
                        Toast.makeText(CommentsActivity.this, R.string.comment_add_failed, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CommentsActivity.this, R.string.comment_add_failed_offline, Toast.LENGTH_LONG).show();
                    }

                    try {
                        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

                        ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                        listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                        mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // Redraws in both cases without the poll flag, so the list scrolls to its end or
                // to the linked comment.
                updateCommentsList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks whether to grant comment permission to mentioned users who had requested it. Nothing is
     * shown for a null or empty list. One name fills the singular message. Several are joined,
     * each after a newline, so two addresses give "\nfirst\nsecond". The dialog cannot be
     * dismissed with back, and Cancel does nothing.
     */
    private void showPermissionRequestDialog(final ArrayList<String> requesters) throws Exception {
        if (requesters == null || requesters.isEmpty()) {
            return;
        }

        String msg;
        if (requesters.size() == 1) {
            msg = getString(R.string.comment_grant_permission_singular, requesters.get(0));
        } else {
            String requestersStr = "";
            for (String user : requesters) {
                requestersStr = requestersStr + "\n" + user;
            }
            msg = getString(R.string.comment_grant_permission_plural, requestersStr);
        }

        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setTitle(getString(R.string.add_permitted_group_title))
                .setPositiveButton(getString(R.string.comment_grant_permission_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        grantCommentPermissionTask(requesters);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Approves each requester's pending COMMENT request while keeping the permission they already
     * have. My Docs documents, with room null or "0", read direct permissions; workspace documents
     * read aggregated permission details for the room. Any exception stops the loop and returns
     * null, which the result step reports as failure.
     */
    private void grantCommentPermissionTask(final ArrayList<String> requesters) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

                    ArrayList<AggregatedPermissionDetailsResponseJson> aggPermList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
                    ArrayList<EntityPermissionJson> permissions = new ArrayList<EntityPermissionJson>();

                    if(mFod.getRoom() == null || mFod.getRoom().equals("0")) {
                        // My Docs: collects every direct permission of the document, searched
                        // below by address.
                        ItemListJson permList = valnoRoApiManager.getWebOnlyApiClient().getPermissions(mFod.getGuid());

                        if (permList != null && permList.getItems() != null) {
                            for (EntityPermissionJson perm : (List<EntityPermissionJson>) (List<?>) permList.getItems()) {
                                permissions.add(perm);
                            }
                        }
                    } else {
                        ListPermissionDetailsJson listDetails = new ListPermissionDetailsJson();
                        int roomId;
                        try {
                            // Numeric room ids are used as they are. A non-numeric id is an
                            // external workspace, whose numeric id comes from ValnoroSdkCmis.
                            roomId = Integer.parseInt(mFod.getRoom());
                        } catch (NumberFormatException e) {
                            WDLog.getLog().printStackTrace(e);
                            roomId = ValnoroSdkCmis.getWorkspaceId(mFod.getRoom());
                        }
                        listDetails.setRoomId(roomId);
                        Set<String> docUuids = new HashSet<String>();
                        docUuids.add(mFod.getGuid());
                        listDetails.setDocumentGuids(docUuids);

                        PermissionDetailsJson permDetails = valnoRoApiManager.getWebOnlyApiClient().listPermissionDetails(listDetails);
                        if(permDetails != null) {
                            for (AggregatedPermissionDetailsResponseJson aggPerm : permDetails.getAggregatedPermissionDetailsList()) {
                                aggPermList.add(aggPerm);
                            }
                        }
                    }

                    // Makes one approval call per requester. An exception on one abandons the
                    // rest, and earlier approvals stay in place.
                    for(String requester : requesters) {
                        boolean isMyDoc = mFod.getRoom() == null || mFod.getRoom().equals("0");
                        Date expirationDate = null;

                        AggregatedPermissionDetailsResponseJson aggPermToRequester = null;
                        EntityPermissionJson permToRequester = null;

                        // Takes the first entry whose address equals the requester, ignoring case.
                        // If none is found it stays null and the defaults below apply.
                        if(!isMyDoc) {
                            // Workspace documents
                            for(AggregatedPermissionDetailsResponseJson permJson : aggPermList) {
                                if(permJson.getPermittedEntityInRoom().getEntityDisplayedAddress().compareToIgnoreCase(requester) == 0) {
                                    aggPermToRequester = permJson;
                                    break;
                                }
                            }
                        } else {
                            // My Docs
                            for(EntityPermissionJson permJson : permissions) {
                                if(permJson.getPermittedEntity().getAddress().compareToIgnoreCase(requester) == 0) {
                                    permToRequester = permJson;
                                    break;
                                }
                            }
                        }

                        // Expiration is carried over from the requester's existing permission, if
                        // there is one.
                        if(!isMyDoc) {
                            expirationDate = aggPermToRequester != null ? aggPermToRequester.getExpirationDate() : null;
                        } else {
                            expirationDate = permToRequester != null?permToRequester.getPermissions().getExpirationDate():null;
                        }

                        // My Docs user with no expiration gets the account default, counted from
                        // now. Example: 30 default days gives now plus 30 days. Null or 0 days,
                        // or no user details, means no expiration.
                        if(expirationDate == null && isMyDoc) {
                            Integer expirationDays = mUserDetails == null || mUserDetails.getDefaultExchangePermissions().getDefaultExpirationDays() == null?0:mUserDetails.getDefaultExchangePermissions().getDefaultExpirationDays();

                            if(expirationDays > 0) {
                                Date now = new Date();

                                Calendar cal = Calendar.getInstance();
                                cal.setTime(now);
                                cal.add(Calendar.DAY_OF_MONTH, expirationDays);

                                expirationDate = cal.getTime();
                            }
                        }

                        // Watermark follows the existing permission. A My Docs requester without
                        // one falls back to the account default watermark when user details are
                        // known.
                        boolean isWaterMark = !isMyDoc ? aggPermToRequester != null && Boolean.valueOf(aggPermToRequester.getIsWaterMark()).compareTo(Boolean.TRUE) == 0 : permToRequester != null && permToRequester.getPermissions().getWatermark().compareTo(Boolean.TRUE) == 0;
                        if(permToRequester == null && isMyDoc && mUserDetails != null) {
                            isWaterMark = mUserDetails.getDefaultExchangePermissions().isWatermark();
                        }

                        // ONLINE_VIEW is used unless a closer template is found. For My Docs, the
                        // account default permissions, overlaid with the requester's existing
                        // rights, are matched against the server's templates, and a match supplies
                        // the template name. No match, or any exception, including missing user
                        // details, keeps ONLINE_VIEW.
                        PermissionTemplateNameRequest templeteRequest = PermissionTemplateNameRequest.ONLINE_VIEW;
                        
                        if(isMyDoc) {
                        	try {
                                ItemListJson listPermissionTemplates = valnoRoApiManager.getWebOnlyApiClient().listPermissionTemplates();
                                
                                PermissionsToUser permissionsToUser = new PermissionsToUser(mUserDetails.getDefaultExchangePermissions());
                                
                                if(permToRequester != null) {
                                	permissionsToUser.setProgAccess(permToRequester.getPermissions().getProgAccess());
                                	permissionsToUser.setCopy(permToRequester.getPermissions().getCopy());
                                	permissionsToUser.setDownloadOriginal(permToRequester.getPermissions().getDownloadOriginal());
                                	permissionsToUser.setDownload(permToRequester.getPermissions().getDownload());
                                	permissionsToUser.setEdit(permToRequester.getPermissions().getEdit());
                                	permissionsToUser.setPrint(permToRequester.getPermissions().getPrint());
                                	permissionsToUser.setSpotlight(permToRequester.getPermissions().getSpotlight());
                                }

                                int foundIndex = ValnoroUtils.getPermissionTemplateIndex((List<PermissionTemplateResponseJson>)(List<?>)listPermissionTemplates.getItems(), permissionsToUser);
                                if (foundIndex >= 0) {
                                        // Enum.valueOf throws when the server name is not a
                                        // PermissionTemplateNameRequest constant; the catch below
                                        // then keeps the default.
                                        templeteRequest = Enum.valueOf(PermissionTemplateNameRequest.class, ((PermissionTemplateResponseJson) listPermissionTemplates.getItems().get(foundIndex)).getName());
                                }
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                        
                        ResolveActionForDocumentPermissionRequestJson resolveRequest = new ResolveActionForDocumentPermissionRequestJson();
                        resolveRequest.setAction(PermissionRequestAdminAction.APPROVE);
                        // Workspace documents are approved by adding the requester as a direct
                        // user; My Docs documents are not.
                        resolveRequest.setApproveByAddingAsDirectUsers(!isMyDoc);
                        resolveRequest.setApproveBySendCopy(Boolean.FALSE);
                        resolveRequest.setDocUUID(mFod.getGuid());
                        resolveRequest.setExpirationDate(expirationDate);
                        resolveRequest.setGroupAddressToBeApprovedBy(null);
                        resolveRequest.setMessageToSend("");
                        resolveRequest.setSendEmail(Boolean.FALSE);
                        resolveRequest.setSetNeverExpires(null);

                        // A one-element set, so each call resolves exactly one requester's COMMENT
                        // request.
                        Set<PermissionRequestUserAndTypeJson> setUsers = new HashSet<PermissionRequestUserAndTypeJson>();
                        PermissionRequestUserAndTypeJson requestersJson = new PermissionRequestUserAndTypeJson();
                        requestersJson.setRequesterAddress(requester);
                        requestersJson.setRequestType(PermissionRequestType.COMMENT);
                        setUsers.add(requestersJson);
                        resolveRequest.setRequesters(setUsers);

                        PermissionsTemplateRequestJson permissionTemplate = new PermissionsTemplateRequestJson();
                        permissionTemplate.setComment(Boolean.TRUE);
                        // Unlike the request expiration above, the template expiration comes only
                        // from a workspace permission and never from the My Docs default.
                        permissionTemplate.setExpirationDate(aggPermToRequester != null ? aggPermToRequester.getExpirationDate() : null);
                        permissionTemplate.setWatermark(isWaterMark);
                        // A workspace requester keeps the template name of their current
                        // permission. A name that is not a known constant falls back to
                        // templeteRequest.
                        if(aggPermToRequester != null) {
                            try {
                                permissionTemplate.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, aggPermToRequester.getAggregatedPermissions().getTemplateName()));
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                                permissionTemplate.setTemplateName(templeteRequest);
                            }
                        } else {
                            permissionTemplate.setTemplateName(templeteRequest);
                        }

                        resolveRequest.setPermissionTemplateToBeApprovedBy(permissionTemplate);

                        valnoRoApiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(resolveRequest);
                    }

                    return Boolean.TRUE;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean bTaskSuccess) {
                super.onPostExecute(bTaskSuccess);

                // doInBackground returns either Boolean.TRUE or null, so this identity test tells
                // success from failure.
                Toast.makeText(CommentsActivity.this, bTaskSuccess == Boolean.TRUE ? R.string.comment_grant_permission_success : R.string.comment_grant_permission_failed, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ArrayList<String> checkForPermissionRequests(ValnoRoApiManager valnoRoApiManager, String newCommentString) throws ValnoroSDKException {
        ArrayList<String> permittedRequesters = new ArrayList<String>();

        ListDocumentsPermissionRequestsJson permRequestsListJson = new ListDocumentsPermissionRequestsJson();
        Boolean isCmis = ValnoroSdkCmis.isDocumentCmis(mFod.getGuid());

        ItemListJson documentPermissionRequestsResultsList = valnoRoApiManager.getSyncedCacheApiClient().listDocumentsPermissionRequests(permRequestsListJson, isCmis, false);
        if (documentPermissionRequestsResultsList != null && documentPermissionRequestsResultsList.getItems() != null) {
            for (BaseJson _permRequestsResultsJson : documentPermissionRequestsResultsList.getItems()) {
                if (isCmis) {
                    TransientDocumentPermissionRequestsResultsJson permRequestsResultsJson = (TransientDocumentPermissionRequestsResultsJson) _permRequestsResultsJson;
                    if(permRequestsResultsJson.getWorkspaceUuid().equals(ValnoroSdkCmis.getWorkspaceCmisGuid(mFod.getRoom())) && permRequestsResultsJson.getPath().equals(ValnoroSdkCmis.getPathFromGuid(mFod.getGuid()))) {
                        for (TransientDocumentPendingPermissionRequestJson detailPermRequestsResultsJson : permRequestsResultsJson.getPermissionRequests()) {
                            if (detailPermRequestsResultsJson.getRequestType() == PermissionRequestType.COMMENT && newCommentString.toLowerCase().contains("<@" + detailPermRequestsResultsJson.getRequesterEmail().toLowerCase() + ">")) {
                                permittedRequesters.add(detailPermRequestsResultsJson.getRequesterEmail());
                            }
                        }
                        break;
                    }
                } else {
                    DocumentPermissionRequestsResultsJson permRequestsResultsJson = (DocumentPermissionRequestsResultsJson) _permRequestsResultsJson;
                    if (permRequestsResultsJson.getGuid().equals(mFod.getGuid())) {
                        for (DocumentPendingPermissionRequestJson detailPermRequestsResultsJson : permRequestsResultsJson.getPermissionRequests()) {
                            if (detailPermRequestsResultsJson.getRequestType() == PermissionRequestType.COMMENT && newCommentString.toLowerCase().contains("<@" + detailPermRequestsResultsJson.getRequesterEmail().toLowerCase() + ">")) {
                                permittedRequesters.add(detailPermRequestsResultsJson.getRequesterEmail());
                            }
                        }
                        break;
                    }
                }
            }
        }

        return permittedRequesters;
    }

    /**
     * Redraw outside polling, which always scrolls after drawing.
     */
    private void updateCommentsList() {
        updateCommentsList(false);
    }

    /**
     * Rebuilds every comment view from mCommentsList. When offline, input is disabled. An empty
     * list shows the no-comments view. Otherwise filtered threads are drawn, the title and button
     * are set for the current mode, and after 500 ms, once the new views are laid out, the list
     * scrolls to the linked comment or to its end. A poll redraw scrolls only if the user was
     * already at the end.
     */
    private void updateCommentsList(boolean bServerPoll) {
        final ScrollView commentsList;
        commentsList = (ScrollView) findViewById(R.id.comments_list);
        String msg = getString(R.string.comments_instructions);

        if(!hasNetworkConnection()) {
            msg = getString(R.string.comment_offline_msg);
            mCommentEditText.setEnabled(false);
            mBtnPost.setTextColor(getResources().getColor(R.color.comments_no_comments));
            mBtnPost.setEnabled(false);
        } else {
            mCommentEditText.setEnabled(true);
            // When online, non-blank text enables posting; blank text leaves the button as it was.
            if(!TextUtils.isEmpty(mCommentEditText.getEditableText().toString().trim())) {
                mBtnPost.setTextColor(getResources().getColor(R.color.button_blue));
                mBtnPost.setEnabled(true);
            }
        }

        ((TextView) findViewById(R.id.comments_msg)).setText(msg);

        // A null list, null items and zero items all count as no comments.
        if(mCommentsList == null || mCommentsList.getItems() == null || mCommentsList.getItems().size() == 0) {
            setTitle(R.string.comments_title_no_comments);
            commentsList.setVisibility(View.GONE);
            findViewById(R.id.no_comments).setVisibility(View.VISIBLE);
            return;
        }

        findViewById(R.id.no_comments).setVisibility(View.GONE);
        commentsList.setVisibility(View.VISIBLE);
        final LinearLayout listContainer = (LinearLayout) findViewById(R.id.comments_list_container);
        // Views are rebuilt from scratch. Expansion state lives in mExpandedReplyComments and
        // mExpandedMoreComments, not in the views.
        listContainer.removeAllViews();

        List<? extends BaseJson> comments = mCommentsList.getItems();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View linkCommentToScrollTo = null;
        // If more than one drawn thread counts as linked, the last one drawn becomes the scroll
        // target.
        for(DocumentCommentJson comment : (List<DocumentCommentJson>) (List<?>) comments) {
            if(commentShouldBeFilteredOut(comment)) {
                continue;
            }

            boolean isLinkedComment = isCommentLinked(comment);
            View mainCommentView = addMainCommentToView(listContainer, inflater, comment);
            if(isLinkedComment) {
                linkCommentToScrollTo = mainCommentView;
            }
        }

        if(mEditComment != null) {
            setTitle(getString(R.string.comments_title_edit_comment));
            mBtnPost.setText(getString(R.string.comment_update_button));
            mCommentEditText.setHint(R.string.comments_title_edit_comment);
        } else if(mReplyToComment != null) {
            int replyComments = mReplyToComment.getReplyCommentsList() != null?mReplyToComment.getReplyCommentsList().size():0;
            if(replyComments > 0) {
                setTitle(getString(R.string.reply_comment));
            } else {
                setTitle(getString(R.string.reply_comment));
            }

            mBtnPost.setText(getString(R.string.reply_comment));

            mCommentEditText.setHint(R.string.reply_comment);
        } else {
            setTitle(getString(R.string.comments_title_no_comments));
            mBtnPost.setText(getString(R.string.post_comment));
            mCommentEditText.setHint(R.string.add_comment_hint);
        }

        final View finalScrollToView = linkCommentToScrollTo;
        // The scroll runs when the redraw is not a poll, or when it is a poll and the user is at
        // the end. Otherwise the position is left alone, so a background refresh does not move the
        // list.
        if(!bServerPoll || isOnScrollOnBottom) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(finalScrollToView == null) {
                        commentsList.smoothScrollTo(0, listContainer.getHeight());
                    } else {
                        commentsList.smoothScrollTo(0, finalScrollToView.getTop());
                    }
                }
            }, 500);
        }
    }

    /**
     * Decides, recursively, whether a comment is hidden. Edit mode keeps only the thread that
     * contains mEditComment, and reply mode only the reply target's thread; when the comment is
     * found, the field is replaced by this instance from the current list. After that the
     * MENTIONS_ME filter and the search text apply. A top-level comment that fails them is still
     * kept when any reply passes.
     */
    private boolean commentShouldBeFilteredOut(DocumentCommentJson comment) {
        if(mEditComment != null) {
            // Another comment stays only if one of its replies passes the whole filter, which for
            // a reply means being the edited comment and passing the filters below.
            if(!mEditComment.getCommentUuid().equals(comment.getCommentUuid())) {
                if(comment.getReplyCommentsList() != null) {
                    for (DocumentCommentJson replyComment : comment.getReplyCommentsList()) {
                        if (!commentShouldBeFilteredOut(replyComment)) {
                            return false;
                        }
                    }
                }

                return true;
            } else {
                // The edited comment itself goes on to the mention and search filters below.
                mEditComment = comment;
            }
        } else if(mReplyToComment != null) {
            // The reply target is kept without applying the mention and search filters.
            if(mReplyToComment.getCommentUuid().equals(comment.getCommentUuid())) {
                mReplyToComment = comment;
                return false;
            } else {
                if(comment.getReplyCommentsList() != null) {
                    for (DocumentCommentJson replyComment : comment.getReplyCommentsList()) {
                        if (!commentShouldBeFilteredOut(replyComment)) {
                            return false;
                        }
                    }
                }

                return true;
            }
        }

        // Kept when the user wrote it, or when its text contains "@" plus the user's address,
        // which matches the "<@address>" markup. It is also kept when any direct reply meets
        // either test. All comparisons ignore case.
        if(mCommentSearchType == CommentSearchType.MENTIONS_ME) {
            boolean bMentionsMeToFilterOut = true;
            if(mAccountEmail.toLowerCase().equals(comment.getCreatingUserAddress().toLowerCase()) || comment.getData().toLowerCase().contains("@" + mAccountEmail.toLowerCase())) {
                bMentionsMeToFilterOut = false;
            }

            if(bMentionsMeToFilterOut) {
                if(comment.getReplyCommentsList() != null) {
                    for (DocumentCommentJson replyComment : comment.getReplyCommentsList()) {
                        if(replyComment.getData().toLowerCase().contains("@" + mAccountEmail.toLowerCase()) || mAccountEmail.toLowerCase().equals(replyComment.getCreatingUserAddress().toLowerCase())) {
                            bMentionsMeToFilterOut = false;
                        }
                    }
                }
            }
            if(bMentionsMeToFilterOut) {
                return true;
            }
        }

        // Comments without a creating user name are searched by address only.
        String creatingUserName = comment.getCreatingUserName() != null?comment.getCreatingUserName():comment.getCreatingUserAddress();

        // Kept when the query appears in the address, the name or the text, ignoring case.
        // Otherwise it is kept only when a reply passes the whole filter. Example: searching "ann"
        // keeps a thread started by someone else whose reply was written by ann, and
        // commentFoundBySearch highlights that reply.
        if(!TextUtils.isEmpty(mTextToSearch) && !comment.getCreatingUserAddress().toLowerCase().contains(mTextToSearch.toLowerCase())
                && !creatingUserName.toLowerCase().contains(mTextToSearch.toLowerCase())
                && !comment.getData().toLowerCase().contains(mTextToSearch.toLowerCase())) {
            if(!TextUtils.isEmpty(mTextToSearch) || mCommentSearchType == CommentSearchType.MENTIONS_ME) {
                if(comment.getReplyCommentsList() != null) {
                    for (DocumentCommentJson replyComment : comment.getReplyCommentsList()) {
                        if(!commentShouldBeFilteredOut(replyComment)){
                            return false;
                        }
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Draws one thread: the main comment, then its replies, with long threads collapsed behind an
     * expander. The border is highlighted when the thread holds the linked comment, and the reply
     * button puts the activity into reply mode for this thread.
     */
    private View addMainCommentToView(LinearLayout listContainer, LayoutInflater inflater, final DocumentCommentJson mainComment) {
        View mainCommentView = inflater.inflate(R.layout.comments_main_comment_layout, null);
        LinearLayout mainCommentContainer = (LinearLayout) mainCommentView.findViewById(R.id.main_comment_container);

        // -2 means no link is set or the link is elsewhere, -1 means the main comment itself, and
        // 0 or more is the index of the linked reply.
        int linkedCommentIndex = getCommentLinkIndex(mainComment);
        if(linkCommentGuid != null && linkedCommentIndex > -2) {
            mainCommentView.findViewById(R.id.main_comment_container_border).setBackgroundColor(getResources().getColor(R.color.button_blue));
        }
        addCommentToView(inflater, mainCommentContainer, mainComment, false);

        if(mainComment.getReplyCommentsList() != null ) {
            boolean bAddExpander = false;
            int commentsToIgnore = mainComment.getReplyCommentsList().size();
            boolean bAlreadyExpanded = mExpandedReplyComments.contains(mainComment.getCommentUuid());
            // A thread collapses when it has more than four replies, there is no search text,
            // neither edit nor reply mode is on, and the thread was not expanded before.
            boolean bCollapsedState = ((mTextToSearch == null || mTextToSearch.isEmpty()) && commentsToIgnore > 4 && mEditComment == null && mReplyToComment == null && !bAlreadyExpanded);

            for(int i = 0; i < mainComment.getReplyCommentsList().size(); i++) {
                DocumentCommentJson replyComment = mainComment.getReplyCommentsList().get(i);

                // The expander goes before the first reply, and only when the link is absent, on
                // the main comment, or at the third reply or later.
                if(!bAddExpander && i == 0 && (linkedCommentIndex < 0 || linkedCommentIndex > 1)) {
                    if(bCollapsedState) {
                        bAddExpander = true;
                        addCommentExpandToView(inflater, mainCommentContainer, linkedCommentIndex < 0?commentsToIgnore - 2:linkedCommentIndex - 1, mainComment.getCommentUuid());
                    }
                }

                // With no link in the replies, all but the last two replies are hidden; with a
                // linked reply at index k, those before k-1 are hidden. Example: six replies and
                // no link give an expander of 4 and hide replies 0 to 3, while a link at reply 3
                // gives an expander of 2 and hides replies 0 and 1. A link at reply 0 or 1 hides
                // nothing.
                addCommentToView(inflater, mainCommentContainer, replyComment, ((linkedCommentIndex < 0 && i < commentsToIgnore - 2) || i < linkedCommentIndex - 1) && bCollapsedState);
            }
        }

        TextView replyCommentBtn = (TextView) mainCommentView.findViewById(R.id.btn_reply);
        // The reply button is hidden in edit or reply mode, on the placeholder and when offline;
        // the listener is set either way.
        if(mEditComment != null || mReplyToComment != null || mainComment.getCommentUuid().equals(NEW_COMMENT_INDICATOR) || !hasNetworkConnection()) {
            mainCommentView.findViewById(R.id.btn_reply_container).setVisibility(View.GONE);
        }
        replyCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reply mode draws only this thread. The keyboard opens without the extra toggle
                // that edit mode uses.
                mReplyToComment = mainComment;
                updateCommentsList();
                showKeyboard(mCommentEditText, false);
            }
        });

        listContainer.addView(mainCommentView);

        return mainCommentView;
    }

    /**
     * Adds the row that reveals hidden replies, with their count in its title. A tap records the
     * thread so later redraws draw it open, makes every child of the thread visible, and then
     * hides itself. The loop also shows the expander, so hiding it must come last.
     */
    private void addCommentExpandToView(LayoutInflater inflater, final LinearLayout mainCommnetLayout, int size, final String mainCommentGuid) {
        final View commentExpandView = inflater.inflate(R.layout.comments_comment_expand, null);
        final TextView expandTitle = (TextView) commentExpandView.findViewById(R.id.expand_title);
        expandTitle.setText(getString(R.string.comment_expand_title, size));

        commentExpandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpandedReplyComments.add(mainCommentGuid);
                for(int i = 0; i < mainCommnetLayout.getChildCount(); i++) {
                    View child = mainCommnetLayout.getChildAt(i);
                    child.setVisibility(View.VISIBLE);
                }
                commentExpandView.setVisibility(View.GONE);
            }
        });

        mainCommnetLayout.addView(commentExpandView);
    }

    /**
     * Builds one comment row: creator, date, text with coloured mentions and clickable document
     * links, a highlight for search or link, line clamping, the mention indicator and the
     * edit/delete menu. With bHide the row is added hidden, for collapsed replies.
     */
    private void addCommentToView(LayoutInflater inflater, final LinearLayout listContainer, final DocumentCommentJson comment, boolean bHide) {
        final View commentView = inflater.inflate(R.layout.comments_comment_layout, null);
        if(bHide) {
            commentView.setVisibility(View.GONE);
        }

        // Shows the address alone when there is no name or the name equals the address; otherwise
        // "name <address>".
        String creatorName = (comment.getCreatingUserName() == null || comment.getCreatingUserName().equals(comment.getCreatingUserAddress())) ? comment.getCreatingUserAddress() : comment.getCreatingUserName() + " <" + comment.getCreatingUserAddress() + ">";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        // The date shown is the update date, so a comment edited locally shows the time of the
        // edit.
        String created = sdf.format(comment.getUpdateDate());

        String strData = comment.getData();

        Matcher m = mentionCommentPattern.matcher(strData);
        Matcher m1 = linkCommentPattern.matcher(strData);
        // Builds the font tag from the colour resource text. substring(3) drops the "#" and the
        // two alpha digits of its #AARRGGBB form, leaving RRGGBB.
        String color_string = "font color='#" + getResources().getString(R.color.button_blue).substring(3) + "'";

        // Each mention is rewritten with escaped entities so that the global escape below leaves
        // it alone. "<name><@address>" becomes the escaped font tag and the name, then the address
        // in escaped brackets when it differs from the name, then the escaped closing tag. After
        // the escape only the font tags are turned back into markup, so the name shows coloured
        // and the address shows in literal brackets.
        while(m.find()) {
            String mentionUser = m.group();
            String[] split = mentionUser.substring(1,mentionUser.length() - 1).split("><@");

            String strToReplace = split[0];
            String strReplaceWith = split[1];

            String replaceHTML = LT + color_string + GT;
            String replaceHTMLWith = replaceHTML + strToReplace;

            if(!strToReplace.equals(strReplaceWith)) {
                replaceHTMLWith += LT + strReplaceWith + GT;
            }

            replaceHTMLWith += LT + "/font" + GT;

            strData = strData.replace(mentionUser, replaceHTMLWith);
        }

        // Every remaining bracket, link markup included, becomes text; the next two lines restore
        // only the mention tags.
        strData = strData.replace("<",  LT);
        strData = strData.replace(">",  GT);
        strData = strData.replace(LT+ color_string + GT,  "<" + color_string + ">");

        strData = strData.replace(LT + "/font" + GT, "</font>");
        // Line breaks become <br/> so that Html.fromHtml keeps them.
        strData = strData.replace("\n", "<br/>");

        TextView publisher = (TextView) commentView.findViewById(R.id.creator_name);
        TextView create_date = (TextView) commentView.findViewById(R.id.create_date);
        final TextView tvData = (TextView) commentView.findViewById(R.id.comment_data);

        publisher.setText(creatorName);
        create_date.setText(created);
        // Plain-text version, replaced below when the comment contains links.
        tvData.setText(Html.fromHtml(strData));

        final Map<String, SpannableString> linkMap = new HashMap<String, SpannableString>();
        // Each document-link markup becomes a span that shows the name and opens the
        // server-relative path. The map key is the whole markup, so it can be found in the text
        // later.
        while(m1.find()) {
            String docPathAndName = m1.group();
            String[] split = docPathAndName.substring(1, docPathAndName.length() - 1).split("><#");
            String strReplaceTo = split[0];
            String strReplaceWith = split[1];

            if(!linkMap.containsKey(docPathAndName)) {
                linkMap.put(docPathAndName, makeLinkSpan(strReplaceTo, strReplaceWith));
            }
        }

        // Server URLs still written out in full, as in text typed before conversion, become spans
        // that show the URL and open the part after the account URL. A word counts only when it is
        // a whole space-separated word that begins with the URL, ignoring case.
        for (String link : strData.split(" ")) {
            if(link.toLowerCase().startsWith(mAccountURL.toLowerCase())) {
                if(!linkMap.containsKey(link)) {
                    linkMap.put(link, makeLinkSpan(link, link.substring(mAccountURL.length())));
                }
            }
        }

        // Highlighted when it matches the search, or when it is the linked comment while a link is
        // active.
        if(commentFoundBySearch(comment) || (linkCommentGuid != null && comment.getCommentUuid().equals(linkCommentGuid))) {
            commentView.findViewById(R.id.comment_row).setBackgroundColor(getResources().getColor(R.color.comment_background_search));
        }

        // With links, the text is rebuilt in pieces. Brackets are restored so the markup keys can
        // be found. Then the earliest key in the rest of the text is located, the text before it
        // is appended as escaped HTML, followed by the span and a space, and the loop continues
        // after the key until no key is left. Example: "see <Plan><#/ngdox/p> now" gives "see ", a
        // "Plan" span, " " and " now".
        if (linkMap.size() > 0) {
            tvData.setText("");
            tvData.setMovementMethod(LinkMovementMethod.getInstance());

            if(strData != null) {
                strData = strData.replace(LT, "<");
                strData = strData.replace(GT, ">");
            }

            while (!strData.isEmpty()) {
                int nearestLinkIndex = strData.length();
                String nearestLinkText = null;

                for (String keyLinkText : linkMap.keySet()) {
                    if (strData.indexOf(keyLinkText) < nearestLinkIndex && strData.indexOf(keyLinkText) >= 0) {
                        nearestLinkIndex = strData.indexOf(keyLinkText);
                        nearestLinkText = keyLinkText;
                    }
                }

                if (nearestLinkText == null) {
                    tvData.append(Html.fromHtml(escapeCommentChunk(strData, color_string)));
                    strData = "";
                } else {
                    tvData.append(Html.fromHtml(escapeCommentChunk(strData.substring(0, nearestLinkIndex), color_string)));
                    tvData.append(linkMap.get(nearestLinkText));
                    tvData.append(" ");
                    strData = strData.substring(nearestLinkIndex + nearestLinkText.length());
                }
            }
        }

        // The line count is known only after layout, so the check is posted. Longer texts show a
        // more/less toggle whose state comes from mExpandedMoreComments, so a redraw keeps an
        // expanded comment open.
        tvData.post(new Runnable() {
            @Override
            public void run() {
                if(tvData.getLineCount() > MAX_LINE_COUNT) {
                    final TextView btnExpand = (TextView) commentView.findViewById(R.id.comment_data_expand);
                    btnExpand.setVisibility(View.VISIBLE);

                    Boolean bExpandMore = mExpandedMoreComments.contains(comment.getCommentUuid());
                    tvData.setMaxLines(bExpandMore?Integer.MAX_VALUE:MAX_LINE_COUNT);
                    btnExpand.setText(bExpandMore?R.string.comment_expand_less:R.string.comment_expand_more);

                    btnExpand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle flips the stored state for this uuid and the line limit
                            // together.
                            boolean bExpandMore = !mExpandedMoreComments.contains(comment.getCommentUuid());
                            btnExpand.setTag(!bExpandMore);
                            btnExpand.setText(bExpandMore?R.string.comment_expand_less:R.string.comment_expand_more);
                            tvData.setMaxLines(bExpandMore?Integer.MAX_VALUE:MAX_LINE_COUNT);
                            if(bExpandMore) {
                                mExpandedMoreComments.add(comment.getCommentUuid());
                            } else {
                                mExpandedMoreComments.remove(comment.getCommentUuid());
                            }
                        }
                    });
                }
            }
        });

        // Authorship is a case-insensitive match of the account address with the creator address.
        final boolean bOwner = mAccountEmail.toLowerCase().equals(comment.getCreatingUserAddress().toLowerCase());
        boolean bNewComment = comment.getCommentUuid().equals(NEW_COMMENT_INDICATOR);

        // The indicator stays visible only for comments the user wrote or that mention the user's
        // address in "<@address>" form.
        if(!bOwner && comment.getData().toLowerCase().indexOf("<@" + mAccountEmail.toLowerCase() + ">") < 0) {
            View ownerInducator = commentView.findViewById(R.id.owner_indicator);
            ownerInducator.setVisibility(View.INVISIBLE);
        }

        // The placeholder never gets actions. Other comments get them when the user wrote them or
        // is admin, while online and outside edit and reply modes.
        boolean bNotOneOfTheAdminRoles = ((!bOwner && !mIsAdmin) || bNewComment);

        if(bNotOneOfTheAdminRoles || !hasNetworkConnection() || mReplyToComment != null || mEditComment != null) {
            commentView.findViewById(R.id.comment_actions).setVisibility(View.GONE);
        }

        // Top-level comments have their own uuid as parent, so only replies show the sub icon.
        if(comment.getParentCommentUuid().equals(comment.getCommentUuid())) {
            commentView.findViewById(R.id.comment_sub_icon).setVisibility(View.GONE);
        }

        // Opens the edit/delete menu. Edit is offered only to the author, and each button's tag
        // carries the comment for onClick.
        commentView.findViewById(R.id.comment_actions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContextMenuDialog != null && mContextMenuDialog.isShowing()) {
                    return;
                }

                mContextMenuDialog = new WDMenuDialog(v.getContext(), R.layout.comment_menu_dialog);

                TextView txtTitle = (TextView) mContextMenuDialog.findViewById(R.id.comment_line_txt);
                txtTitle.setText(comment.getCreatingUserAddress());

                LinearLayout btnEdit = (LinearLayout) mContextMenuDialog.findViewById(R.id.edit_comment_row_menu_button);
                LinearLayout btnDelete = (LinearLayout) mContextMenuDialog.findViewById(R.id.delete_comment_menu_button);

                if (!bOwner) {
                    btnEdit.setVisibility(View.GONE);
                }

                btnEdit.setTag(comment);
                btnDelete.setTag(comment);

                btnEdit.setOnClickListener(CommentsActivity.this);
                btnDelete.setOnClickListener(CommentsActivity.this);

                mContextMenuDialog.show();
            }
        });

        listContainer.addView(commentView);
    }

    /**
     * Reads the intent extras: the document, the account, and the optional comment list and user
     * details. The account must be present, since its name gives the user's address and its server
     * URL is read. The exchange policy, if any, is handed to the autocomplete adapter.
     */
    private void getBundleValues() {
        Bundle recdBundle = getIntent().getExtras();
        mFod = (FolderOrDocument) recdBundle.get("document_detail");
        mAccount = (Account) recdBundle.get("activeAccount");
        mCommentsList = (ItemListJson) recdBundle.get("document_comments");
        mAccountEmail = ValnoRoAccountManager.getMailFromAccountName(this, mAccount.name);
        mAccountURL = ValnoRoAccountManager.getServerURL(this, mAccount);

        mUserDetails = (UserDataJson) recdBundle.get("user_detail");
        if(mUserDetails != null && mUserDetails.getAbilities() != null) {
            mExchangesPolicy = mUserDetails.getAbilities().getExchangesPolicy();
        }
    }

    /**
     * The first resume requests READ_CONTACTS; the result either starts the contacts loader or
     * builds autocomplete without contacts. After a pause, any pending poll on the old handler is
     * removed and a new chain is started. The receiver registered here is unregistered in onPause.
     */
    @Override
    protected void onResume() {
        if(!mInAnimationSeen) {
            checkPermissionAndPerformAction(android.Manifest.permission.READ_CONTACTS, ADD_MEMBERS);
            mInAnimationSeen = true;
        }

        if(mPauseServerPoll) {
            mPauseServerPoll = false;

            if(mPollServerhandler != null)
                mPollServerhandler.removeCallbacksAndMessages(null);

            pollServerForNewComments();
        }

        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        super.onResume();
    }

    /**
     * Back leaves edit mode first, then reply mode, clearing the input and redrawing the full
     * list; it closes the activity only when neither mode is set. Example: in reply mode, one back
     * shows every thread and a second one closes.
     */
    @Override
    public void onBackPressed() {
        if(mEditComment != null || mReplyToComment != null) {
            if(mEditComment != null) {
                mEditComment = null;
            } else {
                mReplyToComment = null;
            }
            mCommentEditText.getText().clear();
            updateCommentsList();
            return;
        }
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.disappear_to_bottom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back, so it also leaves edit or reply mode first.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_more:
                // After opening the filter dialog, control passes on to the superclass.
                showMentionsMeDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the edit and delete rows of the comment menu; the tapped row carries its comment as
     * its tag. mContextMenuDialog is the menu holding these rows, so it is open when this runs and
     * is dismissed after the action.
     */
    @Override
    public void onClick(View v) {
        DocumentCommentJson comment = (DocumentCommentJson) v.getTag();
        switch(v.getId()) {
            case R.id.edit_comment_row_menu_button:
                editCommentMode(comment);
                break;
            case R.id.delete_comment_menu_button:
                deleteCommentDialog(comment);
                break;
        }

        mContextMenuDialog.dismiss();
    }

    /**
     * Comments that have a reply list, even an empty one, get the thread wording. Only the Delete
     * button acts, and back cannot dismiss the dialog.
     */
    private void deleteCommentDialog(final DocumentCommentJson comment) {
        int msg = R.string.comment_delete_message;
        int title = R.string.comment_delete_title;

        if(comment.getReplyCommentsList() != null) {
            msg = R.string.comment_delete_thread_message;
            title = R.string.comment_delete_thread_title;
        }

        new AlertDialog.Builder(this)
                .setMessage(getString(msg))
                .setTitle(getString(title))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCommentTask(comment);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Loads a stored comment into the input for editing. Link markup becomes the account URL plus
     * its path again, so posting converts it back. Each space-separated word holding a mention
     * becomes its bare address, and the chip watcher is told which contact was selected so it can
     * draw a chip. Example: "hi" followed by a mention of Ann is typed as "hi " and then Ann's
     * address. The redraw then shows only the edited thread with update labels.
     */
    private void editCommentMode(DocumentCommentJson comment) {
        mEditComment = comment;
        mCommentEditText.getText().clear();

        String data = mEditComment.getData();

        Matcher mDocLink = linkCommentPattern.matcher(data);
        while(mDocLink.find()) {
            String linkText = mDocLink.group();
            String[] split = linkText.substring(1,linkText.length() - 1).split("><#");
            data = data.replace(linkText, mAccountURL + split[1]);
        }

        mCommentEditText.getText().clear();

        String[] dataSplit = data.split(" ");
        for(int i = 0; i < dataSplit.length; i++) {
            String tmpData = dataSplit[i];

            Matcher mMention = mentionCommentPattern.matcher(tmpData);
            if(mMention.find()) {
                String mentionText = mMention.group();
                String[] split = mentionText.substring(1, mentionText.length() - 1).split("><@");
                String name = split[0];
                tmpData = split[1];

                ContactDetail selectedMention = new ContactDetail();
                selectedMention.setEmail(tmpData);
                selectedMention.setName(name);
                selectedMention.setIsSelected(true);

                mChipWatcher.setLastItemSelected(selectedMention);
            }

            // Every word is followed by a space, so the input ends with one.
            mCommentEditText.append(tmpData);
            mCommentEditText.append(" ");
        }

        updateCommentsList();
        // Edit mode also toggles the soft keyboard, on top of requesting it.
        showKeyboard(mCommentEditText, true);
    }

    /**
     * Sends an edit of mEditComment. The UI thread captures the text, applies it to the matching
     * comment in the current list and leaves edit mode at once. The background step converts
     * links, updates the comment on the server and reloads. On failure the cached list is
     * reloaded, which undoes the local change.
     */
    private void editCommentTask() {
        new AsyncTask<Void, Void, Boolean>() {
            String newCommentString;
            String editCommentUUID;
            ArrayList<String> requesters = new ArrayList<String>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Unlike newCommentTask, the text is not trimmed, and spans are replaced without
                // skipping repeated addresses.
                newCommentString = mCommentEditText.getText().toString();
                Spannable sp = mCommentEditText.getText();
                int startIndex = 0;
                int endIndex = mCommentEditText.getText().length();
                BaseChipTextWatcher.ClickSpan[] cs = sp.getSpans(startIndex, endIndex, BaseChipTextWatcher.ClickSpan.class);
                for (BaseChipTextWatcher.ClickSpan span : cs) {
                    newCommentString = newCommentString.replace(span.getEmail(), span.getDisplayNameCXML());
                }
                mCommentEditText.getText().clear();
                hideKeyboard();

                // Finds the top-level comment whose uuid equals the edited comment's parent. A
                // top-level edit, whose parent is itself, updates that comment; a reply edit
                // updates the matching entry in its reply list.
                for(DocumentCommentJson comment : (mCommentsList.getItems()==null?new ArrayList<DocumentCommentJson>():(List<DocumentCommentJson>)(List<?>)mCommentsList.getItems())) {
                    if(comment.getCommentUuid().equals(mEditComment.getParentCommentUuid())) {
                        if(mEditComment.getParentCommentUuid().equals(mEditComment.getCommentUuid())) {
                            comment.setUpdateDate(new Date(java.lang.System.currentTimeMillis()));
                            comment.setData(newCommentString);
                        } else {
                            for(DocumentCommentJson replyComment : comment.getReplyCommentsList()) {
                                if(replyComment.getCommentUuid().equals(mEditComment.getCommentUuid())) {
                                    replyComment.setUpdateDate(new Date(java.lang.System.currentTimeMillis()));
                                    replyComment.setData(newCommentString);
                                }
                            }
                        }
                        break;
                    } else {
                        continue;
                    }
                }

                // Saved because mEditComment is cleared next and the background step needs the
                // uuid.
                editCommentUUID = mEditComment.getCommentUuid();
                // Leaving edit mode before the redraw brings back the full list at once.
                mEditComment = null;
                updateCommentsList();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean result = Boolean.FALSE;
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

                    if(newCommentString.toLowerCase().indexOf(mAccountURL.toLowerCase()) >= 0) {
                        newCommentString = formatCommentToCXMLLinks(valnoRoApiManager, newCommentString);
                    }

                    UpdateCommentJson updateCommentJson = new UpdateCommentJson();
                    updateCommentJson.setCommentUuid(editCommentUUID);
                    updateCommentJson.setDocumentUuid(mFod.getGuid());
                    updateCommentJson.setData(newCommentString);

                    // Success means the server reports full success; the list is then reloaded
                    // through the synced cache.
                    if(valnoRoApiManager.getWebOnlyApiClient().updateComment(updateCommentJson).isFullSuccess()) {
                        ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                        listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                        mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
                        result = Boolean.TRUE;
                    }

                    // Check users with comment permission request
                    requesters = checkForPermissionRequests(valnoRoApiManager, newCommentString);

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean bTaskSuccess) {
                super.onPostExecute(bTaskSuccess);
                if(CommentsActivity.this == null) {
                    return;
                }

                if(bTaskSuccess) {
                    try {
                        showPermissionRequestDialog(requesters);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                } else {
                    if(hasNetworkConnection()) {
                        Toast.makeText(CommentsActivity.this, R.string.comment_update_failed, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CommentsActivity.this, R.string.comment_update_failed_offline, Toast.LENGTH_LONG).show();
                    }

                    try {
                        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

                        ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                        listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                        mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                updateCommentsList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * hideSoftInputFromWindow needs a view's window token, so a new View is used when nothing has
     * focus. Focus is then cleared from the comment input.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        mCommentEditText.clearFocus();
    }

    /**
     * Focuses the view and asks for the keyboard. With bToggle, soft input is also toggled, as
     * edit mode does.
     */
    private void showKeyboard(MultiAutoCompleteTextView textView, boolean bToggle) {
        textView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
        if(bToggle) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    /**
     * Deletes a comment on the server and, on full success, reloads the list through the synced
     * cache. The result step leaves reply mode when its target was deleted, drops the link
     * highlight and redraws. A failure only shows a toast and keeps the list.
     */
    private void deleteCommentTask(final DocumentCommentJson comment) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean result = Boolean.FALSE;
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);

                    DeleteCommentJson deleteComment = new DeleteCommentJson();
                    deleteComment.setCommentUuid(comment.getCommentUuid());
                    deleteComment.setDocumentUuid(mFod.getGuid());

                    if(valnoRoApiManager.getWebOnlyApiClient().deleteComment(deleteComment).isFullSuccess()) {
                        ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                        listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                        mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
                        result = Boolean.TRUE;
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean bTaskSuccess) {
                super.onPostExecute(bTaskSuccess);
                if(bTaskSuccess) {
                    if(mReplyToComment != null && mReplyToComment.getCommentUuid().equals(comment.getCommentUuid())) {
                        mReplyToComment = null;
                        hideKeyboard();
                    }

                    linkCommentGuid = null;

                    Toast.makeText(CommentsActivity.this, R.string.comment_delete_success, Toast.LENGTH_LONG).show();
                    updateCommentsList();
                } else {
                    Toast.makeText(CommentsActivity.this, R.string.comment_delete_failed, Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loader id 0, started from performActionAfterPermissionGranted, which queries contact names
     * and addresses.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return AutoCompleteCommentsEmailAdapter.createNameEmailCursorLoader(this);
    }

    /**
     * Sets up mention autocomplete: the adapter over the contact list, the chip watcher and the
     * tokenizer. It also runs with a null cursor when contacts permission is denied. An exception
     * leaves autocomplete unset and is only logged.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<ContactDetail> list = AutoCompleteCommentsEmailAdapter.extractContactEmailList(cursor);
        try {
            mAutoAdapter = new AutoCompleteCommentsEmailAdapter(this, 0, list, mCommentEditText, mAutoProgress, mExchangesPolicy, Boolean.TRUE, Boolean.FALSE);
            mChipWatcher = new EmailChipTextWatcher(mCommentEditText, null, Boolean.TRUE);
            mTokenizer = new UserInTextTokenizer();
            mCommentEditText.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
            mCommentEditText.setMovementMethod(LinkMovementMethod.getInstance());
            mCommentEditText.setTokenizer(mTokenizer);
            // After a suggestion is picked, the rest of the current word to the right of the
            // cursor, up to the next space or the end, is deleted, and then a space is appended.
            // Example: a cursor before "xyz rest" removes "xyz"; a rest that is empty or starts
            // with a space removes nothing.
            mCommentEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HelpAddUserAdapter.AddUserItem addUserItem = (HelpAddUserAdapter.AddUserItem) mAutoAdapter.getItem(position);
                    // Contacts pass through updateUserNameIfNeeded before being handed to the chip
                    // watcher.
                    HelpAddUserAdapter.AddUserItem uiClicked = addUserItem instanceof ContactDetail ? mAutoAdapter.updateUserNameIfNeeded((ContactDetail)addUserItem) : addUserItem;
                    mChipWatcher.setLastItemSelected(uiClicked);

                    int startCursorPosition = mCommentEditText.getSelectionEnd();

                    String strRest = mCommentEditText.getEditableText().toString().substring(startCursorPosition);
                    int endCursorPositionIndex = -1;
                    if(!strRest.isEmpty() && !strRest.startsWith(" ")) {
                        endCursorPositionIndex = startCursorPosition + (strRest.indexOf(" ") < 0?strRest.length():strRest.indexOf(" "));
                    }

                    if(endCursorPositionIndex > 0) {
                        mCommentEditText.getText().delete(startCursorPosition, endCursorPositionIndex);
                    }

                    mCommentEditText.getEditableText().append(" ");
                }
            });

            mCommentEditText.addTextChangedListener(mChipWatcher);
            mCommentEditText.setAdapter(mAutoAdapter);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    /**
     * Turns angle brackets in a piece of comment text back into entities, keeping only the
     * mention colour tags and line breaks as markup.
     */
    private String escapeCommentChunk(String text, String colorTag) {
        // Everything is escaped first and only exact tag strings are restored, so any other tag
        // stays text; "a<b" becomes "a&lt;b".
        return text.replace("<", LT).replace(">", GT)
                .replace(LT + colorTag + GT, "<" + colorTag + ">")
                .replace(LT + "/font" + GT, "</font>")
                .replace(LT + "br/" + GT, "<br/>");
    }

    /**
     * Clickable span drawn with the default link style minus the underline.
     */
    private abstract class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * The whole text becomes one clickable span. link is a path relative to the account URL, and a
     * tap asks for confirmation before opening it.
     */
    private SpannableString makeLinkSpan(CharSequence text, final String link) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View textView) {
                openLinkDialog(link);
            }
        }, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * After confirmation, LaunchActivity receives the account URL plus the path as its data URI.
     * No does nothing, and the dialog cannot be dismissed with back.
     */
    private void openLinkDialog(final String link) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.comment_open_link_msg))
                .setTitle(getString(R.string.comment_open_link_title))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CommentsActivity.this, LaunchActivity.class);
                        intent.setData(Uri.parse(mAccountURL + link));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Replaces each space-separated word that starts with the account URL, ignoring case, by
     * "<name><#path>", where path is the rest of the URL. Shortened URLs are expanded first and
     * their query is cut off. A workspace and folder uuid pair in the link gives the folder name,
     * or the workspace name when the folder has no path; otherwise the name comes from the shape
     * of the path. Any failure leaves the word unchanged. Words are rejoined with single spaces,
     * so the empty words between double spaces keep the spacing.
     */
    private String formatCommentToCXMLLinks(ValnoRoApiManager valnoRoApiManager, String commentStr) {
        String[] linkArr = commentStr.split(" ");
        DocumentLinkHandler valnoRoDocumentLinkHandler = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(CommentsActivity.this, mAccount);

        String afterReplace = "";
        for (String link : linkArr) {
            try {
                // indexOf == 0 requires the URL to start the word, not merely appear in it.
                if (link.toLowerCase().indexOf(mAccountURL.toLowerCase()) == 0) {
                    if (DocumentLinkHandler.isUriShortenedUrl(Uri.parse(link))) {
                        try {
                            UrlJson urlJson = new UrlJson();
                            urlJson.setUrl(link);
                            link = ValnoRoComponentManager.getValnoRoApiAnonymousClient(mAccountURL, this).longUrl(urlJson).getUrl();
                            // Cuts the query string off the expanded URL.
                            if(link.indexOf("?") > 0) {
                                link = link.substring(0, link.indexOf("?"));
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    String[] ngdoxNameAndId = valnoRoDocumentLinkHandler.getWorkspaceGuidAndFolderUuidFromLink(Uri.parse(link));
                    if(ngdoxNameAndId != null && ngdoxNameAndId.length == 2) {
                        String wsGuid = ngdoxNameAndId[0];
                        String folderUuid = ngdoxNameAndId[1];
                        if (!TextUtils.isEmpty(wsGuid) && !TextUtils.isEmpty(folderUuid)) {
                            FolderJson folderJson = ValnoroUtils.getFolderInfoByUuids(wsGuid, folderUuid, this, mAccount);
                            if (folderJson != null) {
                                link = "<" + (folderJson.getFullPath() == null || folderJson.getFullPath().equals("") ? ValnoroSdkCmis.getWorkspace(wsGuid).getName() : folderJson.getName()) + "><#" + link.substring(mAccountURL.length()) + ">";
                                afterReplace += link + " ";
                                continue;
                            }
                        }
                    }

                    // Path after the account URL, split on "/", which puts an empty part at index
                    // 0.
                    String docLinkPart = link.substring(mAccountURL.length());
                    String[] parts = docLinkPart.split("/");

                    String docOrFolderName;
                    // "/ngdox/workspaces/W" splits into four parts, so parts[3] is the workspace
                    // and its name is used; longer paths use their last segment.
                    if (docLinkPart.toLowerCase().indexOf("/ngdox/workspaces/") == 0) {
                        if (parts.length > 4) {
                            docOrFolderName = parts[parts.length - 1];
                        } else {
                            ValnoroUtils.ensureWorkspaceInDb(parts[3], this, mAccount);
                            docOrFolderName = ValnoroSingleton.getWorkspace(parts[3]).getName();
                        }
                    } else if (docLinkPart.toLowerCase().indexOf("/ngdox/transient/workspace") == 0) {
                        if (parts.length > 5) {
                            docOrFolderName = parts[parts.length - 1];
                        } else {
                            if (ValnoroSdkCmis.getWorkspace(parts[4]) == null) {
                                ValnoroUtils.ensureWorkspaceInDb(parts[4], this, mAccount);
                            }
                            docOrFolderName = ValnoroSdkCmis.getWorkspace(parts[4]).getName();
                        }
                    } else if (docLinkPart.toLowerCase().indexOf("/ngdox/transient/") == 0) {
                        // Other transient links hold a doubly URL-encoded path in the
                        // second-to-last segment. It is decoded twice, and its last path part
                        // names the document.
                        String doublyEncodedPath = parts[parts.length - 2];
                        String docPath = URLDecoder.decode(URLDecoder.decode(doublyEncodedPath));
                        String[] docPathSplitted = docPath.split("/");
                        docOrFolderName = docPathSplitted[docPathSplitted.length - 1];
                    } else {
                        // Any other path ends in a document id, whose name comes from the document
                        // info.
                        String docId = parts[parts.length - 1];
                        docOrFolderName = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId).getName();
                    }

                    link = "<" + docOrFolderName + ">" + "<#" + link.substring(mAccountURL.length()) + ">";
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            afterReplace += link + " ";
        }

        // Drops the space added after the last word.
        return afterReplace.substring(0, afterReplace.length() - 1);
    }

    /**
     * Request code 50 is ADD_MEMBERS. Granting READ_CONTACTS starts loader 0, which onCreateLoader
     * and onLoadFinished handle.
     */
    @Override
    protected void performActionAfterPermissionGranted(int PERMISSION_REQUEST_CODE) {
        switch (PERMISSION_REQUEST_CODE) {
            case 50:
                try {
                    getSupportLoaderManager().initLoader(0, null, this);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                break;
        }
    }

    /**
     * When contacts permission is denied, autocomplete is still set up by calling onLoadFinished
     * with no loader and no cursor.
     */
    @Override
    protected void performActionAfterPermissionDenied(int PERMISSION_REQUEST_CODE) {
        switch (PERMISSION_REQUEST_CODE) {
            case 50:
                onLoadFinished(null, null);
                break;
        }
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Filtering already happens on each change, so submit does nothing more.
     */
    @Override
    public boolean onQueryTextSubmit(String newQuery) {
        return false;
    }

    /**
     * Filters on every keystroke and drops the link highlight, so the scroll goes to the end
     * instead of to the linked comment.
     */
    @Override
    public boolean onQueryTextChange(String newQuery) {
        mTextToSearch = newQuery;
        linkCommentGuid = null;
        updateCommentsList();
        return false;
    }

    /**
     * Shows the All / Mentions-me filter, posted so that it opens after the menu callback returns.
     * Picking the other option sets mCommentSearchType, redraws and closes the dialog; picking the
     * already-checked option fires no change.
     */
    private void showMentionsMeDialog() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog MenuDialog = new AlertDialog.Builder(CommentsActivity.this).create();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.filter_comments, null);
                MenuDialog.setView(dialogLayout);
                MenuDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
                MenuDialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
                MenuDialog.setCancelable(true);

                final RadioButton sortCommentsOptionAll = (RadioButton) dialogLayout.findViewById(R.id.show_all);
                final RadioButton sortCommentsOptionMention = (RadioButton) dialogLayout.findViewById(R.id.show_mentions_me);
                sortCommentsOptionAll.setChecked(mCommentSearchType == CommentSearchType.ALL);
                sortCommentsOptionMention.setChecked(mCommentSearchType == CommentSearchType.MENTIONS_ME);

                RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radGroup1);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.show_all:
                                mCommentSearchType = CommentSearchType.ALL;
                                break;
                            case R.id.show_mentions_me:
                                mCommentSearchType = CommentSearchType.MENTIONS_ME;
                                break;
                        }
                        updateCommentsList();
                        MenuDialog.dismiss();
                    }
                });

                MenuDialog.show();
            }
        });
    }

    /**
     * Loads comments in two steps. onPreExecute reads the cache-only list on the UI thread and
     * redraws at once if it differs from the last fingerprint; doInBackground reads the synced
     * cache. onPostExecute compares again, redraws on change, schedules the next poll unless
     * paused, and closes the spinner. bServerPoll makes redraws keep the scroll position unless
     * the user is at the end.
     */
    private void refreshCommentTask(final boolean bServerPoll, final boolean bShowSpinner) {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog spinner;
            String innerlinkCommentGuid;

            @Override
            protected void onPreExecute() {
                // The link target is saved at the start and restored at the end, so the one in
                // effect when the task began is kept after the fetch.
                innerlinkCommentGuid = linkCommentGuid;
                super.onPreExecute();
                if(bShowSpinner) {
                    spinner = new ProgressDialog(CommentsActivity.this);
                    spinner.setTitle(CommentsActivity.this.getResources().getString(R.string.comments_title_no_comments));
                    spinner.setMessage(CommentsActivity.this.getResources().getString(R.string.loading));
                    spinner.setCancelable(false);
                    spinner.show();
                }
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
                    ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                    listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                    mCommentsList = valnoRoApiManager.getCacheOnlyApiClient().listComments(listDocumentCommentsJson);

                    String commentListAsString = "";

                    if(mCommentsList != null && mCommentsList.getItems() != null) {
                        for (BaseJson jsonObj : mCommentsList.getItems()) {
                            commentListAsString += ((DocumentCommentJson) jsonObj).getJson();
                        }
                    }
                    if(mCommentListAsString == null || mCommentListAsString.compareTo(commentListAsString) != 0) {
                        mCommentListAsString = commentListAsString;
                        // While the spinner shows, an empty cached list is not drawn, though its
                        // empty fingerprint is still stored.
                        if(!bShowSpinner || !commentListAsString.isEmpty()) {
                            updateCommentsList(bServerPoll);
                        }
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean result = Boolean.FALSE;
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(CommentsActivity.this, mAccount);
                    ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                    listDocumentCommentsJson.setDocumentUuid(mFod.getGuid());
                    mCommentsList = valnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
                    result = Boolean.TRUE;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean bTaskSuccess) {
                super.onPostExecute(bTaskSuccess);
                linkCommentGuid = innerlinkCommentGuid;
                // Reply-from-link mode picks the reply target again from the fresh list, as
                // onCreate does.
                if (Boolean.TRUE.equals(getIntent().getExtras().getBoolean("document_link_comments_reply"))) {
                    if (linkCommentGuid != null && mCommentsList != null && mCommentsList.getItems() != null) {
                        for (BaseJson commentJson : mCommentsList.getItems()) {
                            if (isCommentLinked((DocumentCommentJson) commentJson)) {
                                mReplyToComment = (DocumentCommentJson) commentJson;
                                break;
                            }
                        }
                    }
                }
                
                String commentListAsString = "";

                if(mCommentsList != null && mCommentsList.getItems() != null) {
                    for (BaseJson jsonObj : mCommentsList.getItems()) {
                        commentListAsString += ((DocumentCommentJson) jsonObj).getJson();
                    }
                }
                
                if(mCommentListAsString == null || mCommentListAsString.compareTo(commentListAsString) != 0) {
                    mCommentListAsString = commentListAsString;
                    updateCommentsList(bServerPoll);
                }

                // Keeps the poll chain going; a pause stops it here.
                if(!mPauseServerPoll) {
                	pollServerForNewComments();
                }

                if(spinner != null) {
                    spinner.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True when the comment is the linked one or holds it as a reply.
     */
    private boolean isCommentLinked(DocumentCommentJson comment) {
        return getCommentLinkIndex(comment) > -2;
    }

    /**
     * Example: with the link on the third reply the result is 2, and on the comment itself it is
     * -1. It is -2 when no link is set or the link is not in this thread.
     */
    private int getCommentLinkIndex(DocumentCommentJson comment) {
        if(linkCommentGuid == null) {
            return -2;
        }
        else if(comment.getCommentUuid().equals(linkCommentGuid)) {
            return -1;
        }

        if (comment.getReplyCommentsList() != null) {
            for (int i = 0; i < comment.getReplyCommentsList().size(); i++) {
                if (comment.getReplyCommentsList().get(i).getCommentUuid().equals(linkCommentGuid)) {
                    return i;
                }
            }
        }

        return -2;
    }

    private boolean hasNetworkConnection() {
        return NetworkHelper.isDataNetworkAvailable(this);
    }

    /**
     * Same test as the search filter, but without checking replies; it decides only whether a row
     * is highlighted.
     */
    private boolean commentFoundBySearch(DocumentCommentJson comment) {
        if(mTextToSearch == null || mTextToSearch.isEmpty()) {
            return false;
        }
        String creatingUserName = comment.getCreatingUserName() != null?comment.getCreatingUserName():comment.getCreatingUserAddress();
        return comment.getCreatingUserAddress().toLowerCase().contains(mTextToSearch.toLowerCase())
                || creatingUserName.toLowerCase().contains(mTextToSearch.toLowerCase())
                || comment.getData().toLowerCase().contains(mTextToSearch.toLowerCase());
    }

    /**
     * Schedules one refresh after TIME_BETWEEN_SERVER_POLL; the chain continues from
     * refreshCommentTask.onPostExecute. The pause flag is checked when the runnable fires, and the
     * document's guid is passed to setFilePolled, which onPause resets to null.
     */
    private void pollServerForNewComments() {
        mPollServerhandler = new Handler();
        mPollServerhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mPauseServerPoll) {
                	refreshCommentTask(true, false);
                	ValnoroNotificationManager.getInstance(CommentsActivity.this).setFilePolled(mFod.getGuid());
                }
            }
        }, TIME_BETWEEN_SERVER_POLL);
    }

    /**
     * The flag stops the pending poll and keeps an in-flight refresh from scheduling another.
     * setFilePolled is cleared, and the receiver registered in onResume is removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPauseServerPoll = true;
        ValnoroNotificationManager.getInstance(CommentsActivity.this).setFilePolled(null);
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * After a configuration change, if the user was at the end and the list is showing, the list
     * scrolls back to the end 50 ms later, once the new layout exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(isOnScrollOnBottom && findViewById(R.id.no_comments).getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ScrollView commentsList = (ScrollView) findViewById(R.id.comments_list);
                    final LinearLayout listContainer = (LinearLayout) findViewById(R.id.comments_list_container);

                    commentsList.smoothScrollTo(0, listContainer.getHeight());
                }
            }, 50);
        }
    }

    /**
     * Handles taps for the keyboard. Presses longer than 500 ms pass through unchanged. A short
     * tap outside the focused edit text hides the keyboard, and a tap inside it with an empty
     * input focuses the comment box through setFocus. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }

        if(event.getAction() == MotionEvent.ACTION_UP) {
            if((System.currentTimeMillis() - touchDownTime) > 500) {
                return super.dispatchTouchEvent(event);
            }
            // When nothing is focused, or the comment container is, and the input is empty, the
            // tap is tested against the comment input instead.
            if((v == null || v.getId() == R.id.relativelayout_comment) && mCommentEditText.getEditableText().length() == 0) {
                v = mCommentEditText;
            }

            // The test is against the imported com.valnoro.good.EditText type.
            if(v instanceof EditText){
                int scrcoords[] = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Turns the raw screen position into the view's parent coordinates so it can be
                // compared with the view's bounds. Example: a view with left 16 at screen x 16 and
                // a tap at raw x 10 give x 10, left of the view, so the keyboard hides.
                float x = event.getRawX() + v.getLeft() - scrcoords[0];
                float y = event.getRawY() + v.getTop() - scrcoords[1];

                if(x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom()) {
                    hideKeyboard();
                } else if(mCommentEditText.getEditableText().length() == 0) {
                    setFocus();
                }
            } else {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent( event );
    }

    /**
     * ALL applies no author or mention filter; MENTIONS_ME keeps threads the user wrote or is
     * mentioned in.
     */
    enum CommentSearchType {
        ALL,
        MENTIONS_ME;
    }

    /**
     * Focuses the comment input and shows its cursor on the UI thread. Then, from a background
     * thread, it injects a space key and a delete key 20 ms apart, which leaves the text as it
     * was. Failures are ignored.
     */
    public void setFocus() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mCommentEditText.setFocusable(true);
                mCommentEditText.requestFocus();
                mCommentEditText.setCursorVisible(true);
            };

            @Override
            protected Void doInBackground(java.lang.Void... params) {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
                    Thread.sleep(20);
                    instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
