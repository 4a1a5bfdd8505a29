/*
 * Shows notifications as rows with sender, date, an icon and a description chosen from the
 * notification's action, plus an optional message or first comment that can expand. The adapter
 * copies the notifications it is given and builds a fresh row on every getView call, wiring clicks
 * back to the owning activity. In select mode a click flips the row's icon and toggles that
 * notification's selection; otherwise it asks the activity for the row dialog when a data network
 * is available. After a flip animation ends, a short delayed refresh redraws the list and lets the
 * activity leave select mode when nothing remains selected.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.EmbeddedNotificationsListActivity;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.lorrobex.oss.android.animation.AnimationFactory;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmbeddedNotificationsListAdapter extends BaseAdapter {
    /**
     * Pattern for each row's action date: abbreviated month, day, year and 24-hour time, in the
     * default locale.
     */
    public static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
    public static final String DATE_FORMAT_DATE_ONLY = "MMM dd, yyyy";

    /**
     * Static, so all instances share one inflater; each constructor replaces it with the one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Number of lines a comment shows while collapsed, and the limit the expand button returns to.
     */
    private final int MAX_LINE_COUNT = 2;
    private EmbeddedNotificationsListActivity mActivity;
    private List<EmbeddedNotificationJson> mEmbeddedNotifications;
    /**
     * Holds the pending post-flip refresh so a later flip can cancel it.
     */
    private Handler handlerSelectionChanged = null;
    private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // A new flip starting cancels a refresh still waiting from the previous flip, so rows
            // are not rebuilt while the icon is turning.
            if (null != handlerSelectionChanged) {
                handlerSelectionChanged.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handlerSelectionChanged = new Handler();
            handlerSelectionChanged.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rebuilding the rows shows the activity's current selection through
                    // setChildWithoutAnimatiom; once the last selection is gone, the activity
                    // clears selection and reloads its list.
                    notifyDataSetChanged();
                    if (!mActivity.hasSelections()) {
                        mActivity.clearSelectionAndRefreshList();
                    }
                }
            }, 50);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public EmbeddedNotificationsListAdapter(EmbeddedNotificationsListActivity activity, ArrayList<EmbeddedNotificationJson> embeddedNotifications) {
        this.mActivity = activity;
        // Own copy, so later changes to the caller's list don't alter what is shown until
        // repopulateData.
        mEmbeddedNotifications = new ArrayList<EmbeddedNotificationJson>();
        mEmbeddedNotifications.addAll(embeddedNotifications);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void repopulateData(ArrayList<EmbeddedNotificationJson> docList) {
        // set new data
        this.mEmbeddedNotifications.clear();
        // Only the items are copied; docList itself is not kept.
        this.mEmbeddedNotifications.addAll(docList);
        // repopulate data
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mEmbeddedNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmbeddedNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an id can point to a different notification after
        // repopulateData.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EmbeddedNotificationJson embeddedNotification = mEmbeddedNotifications.get(position);
        // Mutates the model: a notification whose workspace IManageUtil.isImanage accepts is
        // marked as a workspace notification before the description is built, which changes the
        // strings getNotificationDescription picks.
        if (IManageUtil.isImanage(embeddedNotification.getWorkspaceUuid()))
            embeddedNotification.setNotificationObject("WORKSPACE");
        final Holder holder = new Holder();
        // A new row is inflated on every call and convertView is never reused, so each row gets
        // its own Holder and listeners bound to this position's notification.
        View rowView = inflater.inflate(R.layout.embedded_notification_row_layout, null);
        holder.icon = (ImageView) rowView.findViewById(R.id.icon);
        holder.icon_selection_off = (ImageView) rowView.findViewById(R.id.icon_selection_off);
        holder.icon_selection_on = (ImageView) rowView.findViewById(R.id.icon_selection_on);
        holder.elementName = (TextView) rowView.findViewById(R.id.element_name);
        holder.notificationDesc = (TextView) rowView.findViewById(R.id.notification_desc);
        holder.notificationMore = (TextView) rowView.findViewById(R.id.notification_more);
        holder.notificationMoreBtn = (TextView) rowView.findViewById(R.id.notification_more_btn);
        holder.notificationDate = (TextView) rowView.findViewById(R.id.notification_date);
        holder.viewFlipper = (ViewFlipper) rowView.findViewById(R.id.viewFlipper);
        holder.btn_action = (ImageView) rowView.findViewById(R.id.btnShowMenu);
        holder.btn_action.getDrawable().setAlpha(255);
        // The menu button stays in the layout but is hidden when offline or in select mode.
        holder.btn_action.setVisibility(!NetworkHelper.isDataNetworkAvailable(mActivity) || mActivity.getSelectMode() ? View.INVISIBLE : View.VISIBLE);
        // A notification with no read date gets the unread background.
        rowView.findViewById(R.id.row_main).setBackgroundColor(mActivity.getResources().getColor(embeddedNotification.getReadDate() == null ? R.color.notification_row_unread : R.color.notification_row_read));
        if (mActivity.getSelectMode()) {
            holder.icon_selection_off.setVisibility(View.GONE);
            holder.icon_selection_on.setVisibility(View.VISIBLE);
            // Shows child 1 for a selected notification and child 0 otherwise, without the flip
            // animation so a redraw does not replay it.
            setChildWithoutAnimatiom(holder.viewFlipper, mActivity.isNotificationSelected(embeddedNotification) ? 1 : 0);
        } else {
            holder.icon_selection_off.setVisibility(View.VISIBLE);
            holder.icon_selection_on.setVisibility(View.GONE);
        }
        String senderInfo = "";
        if (!(TextUtils.isEmpty(embeddedNotification.getSenderName()))) {
            senderInfo = embeddedNotification.getSenderName();
        }
        // Sender text is the name alone, the address alone when there is no name, or "name
        // <address>" when both exist and differ; an address equal to the name is not repeated.
        if (!(TextUtils.isEmpty(embeddedNotification.getSenderAddress())) && !(embeddedNotification.getSenderAddress().equals(embeddedNotification.getSenderName()))) {
            if (TextUtils.isEmpty(senderInfo)) {
                senderInfo = embeddedNotification.getSenderAddress();
            } else {
                senderInfo += " <" + embeddedNotification.getSenderAddress() + ">";
            }
        }
        holder.elementName.setText(senderInfo);
        String dateFormated = "";
        // A new formatter per row; the date text stays empty when there is no action date.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        if (embeddedNotification.getActionDate() != null) {
            dateFormated = dateFormat.format(embeddedNotification.getActionDate());
        }
        holder.notificationDate.setText(dateFormated);

        // A message takes priority; only without one is the first comment shown, cut to
        // MAX_LINE_COUNT lines.
        if (!TextUtils.isEmpty(embeddedNotification.getMessage())) {
            holder.notificationMore.setText(embeddedNotification.getMessage());
        } else if (embeddedNotification.getCommentsInfo() != null && !embeddedNotification.getCommentsInfo().isEmpty() && embeddedNotification.getCommentsInfo().get(0) != null) {
            holder.notificationMore.setMaxLines(MAX_LINE_COUNT);
            String commentString = reformatCommentInfo(embeddedNotification.getCommentsInfo().get(0).getCommentData());
            holder.notificationMore.setText(commentString);
            // The toggle is shown up front when the comment has two or more line breaks (first and
            // last index differ) or exceeds 100 characters: "a\nb" keeps it hidden, "a\nb\nc"
            // shows it.
            if (commentString != null && ((commentString.contains("\n") && commentString.indexOf("\n") != commentString.lastIndexOf("\n")) || commentString.length() > 100)) {
                holder.notificationMoreBtn.setVisibility(View.VISIBLE);
            }

            // once laid out, show the expand/collapse button if the comment is ellipsized
            holder.notificationMore.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int lineCount = holder.notificationMore.getLineCount();
                        // Checks whether the last visible line was cut short. getLayout returns
                        // null before layout, and a zero line count gives index -1; the catch logs
                        // such failures instead of crashing the list.
                        int ellipsisCount = holder.notificationMore.getLayout().getEllipsisCount(lineCount - 1);
                        if (ellipsisCount > 0) {
                            holder.notificationMore.setMaxLines(MAX_LINE_COUNT);
                            holder.notificationMoreBtn.setVisibility(View.VISIBLE);
                            holder.notificationMoreBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The button's own label holds the state: while it reads
                                    // "more" the comment is collapsed, so a click lifts the line
                                    // limit and switches the label, and the next click restores
                                    // MAX_LINE_COUNT.
                                    boolean expand = holder.notificationMoreBtn.getText().equals(mActivity.getString(R.string.comment_expand_more));
                                    holder.notificationMore.setMaxLines((expand ? Integer.MAX_VALUE : MAX_LINE_COUNT));
                                    holder.notificationMoreBtn.setText(expand ? R.string.comment_expand_less : R.string.comment_expand_more);
                                }
                            });
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            });
        }
        holder.notificationDesc.setText(getNotificationDescription(embeddedNotification));
        holder.icon.setImageResource(getNotificationIcon(embeddedNotification));
        holder.viewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon over 350 ms; the listener is then put on the flipper's
                // in-animation so its end schedules the delayed refresh.
                AnimationFactory.flipTransition(holder.viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
                holder.viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);
                // Toggles selection in the activity, which the later redraw reads through
                // isNotificationSelected.
                mActivity.addRemoveSelectedNotification(embeddedNotification);
            }
        });
        // row_main carries its row view as tag and the row view carries the notification, linking
        // a click target back to its data.
        rowView.findViewById(R.id.row_main).setTag(rowView);
        rowView.findViewById(R.id.row_main).setOnClickListener(mActivity);
        rowView.setTag(embeddedNotification);
        rowView.findViewById(R.id.row_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a row click behaves like tapping the icon; outside it, the dialog
                // opens only with a data network, and offline the click does nothing.
                if (mActivity.getSelectMode()) {
                    holder.viewFlipper.callOnClick();
                } else if (NetworkHelper.isDataNetworkAvailable(mActivity)) {
                    mActivity.prepareRowDialog(embeddedNotification);
                }
            }
        });
        return rowView;
    }

    /**
     * Splits the comment on single spaces and strips the angle brackets from any token wrapped in
     * them; every token is followed by a space, so "hi <team> now" becomes "hi team now " and null
     * gives "".
     */
    private String reformatCommentInfo(String name) {
        String ret = "";
        if (name == null) {
            return ret;
        }
        int startMarkerIndex = -1;
        int endMarkerIndex = -1;
        String[] strings = name.split(" ");
        for (String s : strings) {
            if (s.startsWith("<") && s.endsWith(">")) {
                startMarkerIndex = s.indexOf("<");
                // The start index is always 0 here because the token starts with '<'; the end is
                // the first '>', so "<a>b>" yields "a".
                endMarkerIndex = s.indexOf(">");
                ret += s.substring(startMarkerIndex + 1, endMarkerIndex);
            } else {
                ret += s;
            }
            ret += " ";
        }
        return ret;
    }

    /**
     * Switches the child instantly by clearing both animations around setDisplayedChild, then
     * restores them so later clicks still animate.
     */
    void setChildWithoutAnimatiom(ViewFlipper flipper, int which) {
        Animation i = flipper.getInAnimation();
        Animation o = flipper.getOutAnimation();
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
        flipper.setDisplayedChild(which);
        flipper.setInAnimation(i);
        flipper.setOutAnimation(o);
    }

    /**
     * The icon comes from the action title. COMMENT splits into mention and reply by action type,
     * five titles share the share icon, and any unknown title falls back to the shield icon.
     */
    private int getNotificationIcon(EmbeddedNotificationJson embeddedNotification) {
        if (embeddedNotification.getActionTitle().equals("COMMENT")) {
            return embeddedNotification.getActionType().equals("USER_MENTIONED_IN_COMMENT") ? R.drawable.ic_at_white_24dp : R.drawable.ic_reply_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("ADDED_TO_FOLDER")
                || embeddedNotification.getActionTitle().equals("NEW_DOCUMENT")
                || embeddedNotification.getActionTitle().equals("SHARED_ANNOTATION")
                || embeddedNotification.getActionTitle().equals("NEW_VERSION")
                || embeddedNotification.getActionTitle().equals("SHARED_FILE")) {
            return R.drawable.ic_share_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("INVITATION_MESSAGE")) {
            return R.drawable.ic_email_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("UNLOCK_DOCUMENT")) {
            return R.drawable.ic_lock_open_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("READ_CONFIRMATION")) {
            return R.drawable.ic_playlist_add_check_white_24dp;
        } else {
            return R.drawable.ic_shield_white_24dp;
        }
    }

    /**
     * Builds the HTML description: picks the name to mention, then a string resource by action
     * type, or by action title when the type is null.
     */
    private Spanned getNotificationDescription(EmbeddedNotificationJson embeddedNotification) {
        String desc = "";
        String workspaceName = embeddedNotification.getWorkspaceName();
        boolean isWMWorkspace = IManageUtil.isImanage(embeddedNotification.getWorkspaceUuid());
        // The folder name replaces the workspace name only for folder notifications outside
        // workspaces IManageUtil.isImanage accepts; a document name, when present, overrides both.
        if ((embeddedNotification.getNotificationObject().equals("FOLDER")
        ) && !isWMWorkspace)
            workspaceName = embeddedNotification.getFolderName();
        if (embeddedNotification.getDocumentName() != null)
            workspaceName = embeddedNotification.getDocumentName();
        if (workspaceName != null)
            workspaceName = TextUtils.htmlEncode(workspaceName);
        // With no action type only four titles map to text; any other title, or an unmatched type
        // below, leaves desc empty and the row shows no description.
        if (embeddedNotification.getActionType() == null) {
            if (embeddedNotification.getActionTitle().equals("ADDED_TO_FOLDER")) {
                desc = mActivity.getString(embeddedNotification.getNotificationObject().equals("WORKSPACE") ? R.string.embedded_notification_shared_workspace : R.string.embedded_notification_shared_folder, workspaceName);
            } else if (embeddedNotification.getActionTitle().equals("NEW_DOCUMENT")
                    || embeddedNotification.getActionTitle().equals("SHARED_FILE")) {
                desc = mActivity.getString(R.string.embedded_notification_shared_file, workspaceName);
            } else if (embeddedNotification.getActionTitle().equals("SHARED_ANNOTATION")) {
                desc = mActivity.getString(R.string.embedded_notification_shared_annotated_file, workspaceName);
            } else if (embeddedNotification.getActionTitle().equals("NEW_VERSION")) {
                desc = mActivity.getString(R.string.embedded_notification_new_version_file, workspaceName);
            }
        } else if (embeddedNotification.getActionType().equals("USER_MENTIONED_IN_COMMENT")) {
            desc = mActivity.getString(R.string.embedded_notification_comment_mention, workspaceName);
        } else if (embeddedNotification.getActionType().equals("USER_REPLIED_TO_COMMENT")) {
            desc = mActivity.getString(R.string.embedded_notification_comment_replied, workspaceName);
        } else if (embeddedNotification.getActionType().equals("VIEW_PERMISSION_REQUEST")) {
            desc = mActivity.getString(
                    (embeddedNotification.getNotificationObject().equals("WORKSPACE")) || embeddedNotification.getNotificationObject().equals("FOLDER") ? R.string.embedded_notification_permission_access : R.string.embedded_notification_permission_view
                    , workspaceName);
        } else if (embeddedNotification.getActionType().equals("COMMENT_PERMISSION_REQUEST")) {
            desc = mActivity.getString(R.string.embedded_notification_permission_comment, workspaceName);
        } else if (embeddedNotification.getActionType().equals("EXTENSION_PERMISSION_REQUEST")) {
            desc = mActivity.getString(R.string.embedded_notification_permission_extend, workspaceName);
        } else if (embeddedNotification.getActionType().equals("PENDING_READ_CONFIRMATION")) {
            // A read-confirmation request whose original action was a new version gets its own
            // wording.
            if (embeddedNotification.getSenderOriginalAction() != null && embeddedNotification.getSenderOriginalAction().equals("NEW_VERSION")) {
                desc = mActivity.getString(R.string.embedded_notification_new_version_file_read_confirmation, workspaceName);
            } else {
                desc = mActivity.getString(R.string.embedded_notification_request_read_confirm, workspaceName);
            }
        } else if (embeddedNotification.getActionType().equals("READ_CONFIRMATION_APPROVED")) {
            desc = mActivity.getString(R.string.embedded_notification_read_confirmed, workspaceName);
        } else if (embeddedNotification.getActionType().equals("WORKSPACE_INVITATION_MESSAGE")) {
            desc = mActivity.getString(R.string.embedded_notification_message, workspaceName);
        } else if (embeddedNotification.getActionType().equals("FOLDER_INVITATION_MESSAGE")) {
            desc = mActivity.getString(embeddedNotification.getNotificationObject().equals("WORKSPACE") ? R.string.embedded_notification_message : R.string.embedded_notification_message, workspaceName);
        } else if (embeddedNotification.getActionType().equals("DOCUMENT_INVITATION_MESSAGE")) {
            desc = mActivity.getString(R.string.embedded_notification_message, workspaceName);
        } else if (embeddedNotification.getActionType().equals("PERMISSION_REQUEST_APPROVED")) {
            desc = mActivity.getString(R.string.embedded_notification_permission_approved, workspaceName);
        } else if (embeddedNotification.getActionType().equals("PERMISSION_REQUEST_DENIED")) {
            desc = mActivity.getString(R.string.embedded_notification_permission_deny, workspaceName);
        } else if (embeddedNotification.getActionType().equals("UNLOCK_BY_CHOICE")) {
            desc = mActivity.getString(R.string.embedded_notification_unlock_file_by_choice, workspaceName);
        } else if (embeddedNotification.getActionType().equals("UNLOCK_DUE_TO_EXPIRATION_TIMEOUT")) {
            desc = mActivity.getString(R.string.embedded_notification_unlock_file_by_timeout, workspaceName);
        }
        // FROM_HTML_MODE_LEGACY exists from API 24 on; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(desc);
        }


    }



    /**
     * Per-row view references that the row's listeners and the layout runnable capture; getView
     * creates a new one for every row.
     */
    public class Holder {
        ImageView icon;
        ImageView icon_selection_on;
        ImageView icon_selection_off;
        ImageView btn_action;
        TextView elementName;
        TextView notificationDesc;
        TextView notificationMore;
        TextView notificationMoreBtn;
        TextView notificationDate;
        ViewFlipper viewFlipper;
    }
}
