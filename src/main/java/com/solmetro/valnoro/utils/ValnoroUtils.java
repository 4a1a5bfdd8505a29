package com.solmetro.valnoro.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ManageSentPermissionsActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.OrganizationSyncPolicy;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.ExternalRepositoryCloudStatus;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.AggregatedPermissionTemplateJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsToUserForGetPermissionsJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: workspace and pseudo-workspace ids, names, MIME groups and icons, policies,
 * permissions, the cached workspaces, and small view helpers.
 */
public class ValnoroUtils {

    private static final Class TAG = ValnoroUtils.class;

    /** Ids of the pseudo-workspaces the lists show. */
    private static final String INBOX_ID = "-1";
    private static final String SENT_ID = "-2";
    private static final String OFFLINE_ID = "-3";
    private static final String FAVORITES_ID = "-4";
    private static final String RECENT_ID = "-5";
    private static final String PENDING_ACK_ID = "-6";

    /** Longest name, in characters, that a file, folder or workspace may have. */
    private static final int MAX_NAME_LENGTH = 255;

    /** Characters no file, folder or workspace name may hold. */
    private static final Pattern SPECIAL_CHARACTERS = Pattern.compile("[\\\\/:*?\"<>|]");

    private static final Pattern UUID_PATTERN =
            Pattern.compile("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");

    private static final Set<String> WORD_EXTENSIONS = new HashSet<>(Arrays.asList("doc", "docx", "docm", "dot", "dotx", "odt", "rtf"));
    private static final Set<String> EXCEL_EXTENSIONS = new HashSet<>(Arrays.asList("xls", "xlsx", "xlsm", "xlt", "xltx", "ods", "csv"));
    private static final Set<String> POWERPOINT_EXTENSIONS = new HashSet<>(Arrays.asList("ppt", "pptx", "pptm", "pps", "ppsx", "pot", "potx", "odp"));

    /** Secure transfer (STM) files: documents of these MIME groups are protected on transfer. */
    private static final String STM_EXTENSION = "stm";

    private static Pair<Object, Object> sActionToStartWith;

    public enum DocumentIconSize {
        DOCUMENT_ICON_SMALL,
        DOCUMENT_ICON_MEDIUM,
        DOCUMENT_ICON_LARGE
    }

    public enum ORG_POLICY_TEST_RESULT {
        OK,
        ERROR_SIZE,
        ERROR_FILE_NAME
    }

    /**
     * Drops emoji (surrogate pairs and symbol characters) from what is typed.
     */
    public static class NoEmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmojiChar(c)) {
                    changed = true;
                } else {
                    kept.append(c);
                }
            }
            return changed ? kept.toString() : null;
        }
    }

    private static boolean isEmojiChar(char c) {
        int type = Character.getType(c);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
    }

    // ---- pseudo-workspaces ----

    public static boolean isInbox(String workspace) {
        return INBOX_ID.equals(workspace) || Consts.INBOX_STRING.equals(workspace);
    }

    public static boolean isOutbox(String workspace) {
        return SENT_ID.equals(workspace) || Consts.SENT_STRING.equals(workspace);
    }

    /** A document in the exchange that another user sent to this account. */
    public static boolean isInbox(FolderOrDocument document) {
        return document != null && Consts.EXCHANGE.equals(document.getRoom()) && !isOutbox(document);
    }

    /** A document in the exchange with full access or sent by this account. */
    public static boolean isOutbox(FolderOrDocument document) {
        return document != null && Consts.EXCHANGE.equals(document.getRoom())
                && document.getAccessLevel() == com.valnoro.api.sdk.enums.DocumentAccessLevel.FULL;
    }

    public static boolean isAllOfflineFilesOnly(String workspace) {
        return OFFLINE_ID.equals(workspace);
    }

    public static boolean isFavoriteFilesOnly(String workspace) {
        return FAVORITES_ID.equals(workspace);
    }

    public static boolean isRecentFilesOnly(String workspace) {
        return RECENT_ID.equals(workspace);
    }

    public static boolean isPendingAcknowledgementFilesOnly(String workspace) {
        return PENDING_ACK_ID.equals(workspace);
    }

    public static boolean isUUID(String value) {
        return value != null && UUID_PATTERN.matcher(value).matches();
    }

    // ---- names ----

    public static boolean nameContainsSpecialCharacters(String name) {
        return name != null && SPECIAL_CHARACTERS.matcher(name).find();
    }

    /** True when the name is longer than a name may be. */
    public static boolean nameCharactersSize(String name) {
        return name != null && name.length() > MAX_NAME_LENGTH;
    }

    /** A file name that can be uploaded: not empty, no special characters, not too long. */
    public static boolean fileNameIsOK(String fileName) {
        return !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileName.trim())
                && !nameContainsSpecialCharacters(fileName) && !nameCharactersSize(fileName);
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isEmojiChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // ---- MIME groups and icons ----

    private static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static MimeGroup getMimeGroupFromContentType(String contentType) {
        return contentType == null ? MimeGroup.DEFAULT : MimeMapper.getMimeGroup(contentType.toLowerCase(Locale.ROOT));
    }

    public static MimeGroup getMimeGroupFromFilename(String fileName) {
        String extension = getExtension(fileName);
        if (WORD_EXTENSIONS.contains(extension)) {
            return MimeGroup.DOCUMENT;
        }
        if (EXCEL_EXTENSIONS.contains(extension)) {
            return MimeGroup.SPREADSHEET;
        }
        if (POWERPOINT_EXTENSIONS.contains(extension)) {
            return MimeGroup.PRESENTATION;
        }
        if ("txt".equals(extension)) {
            return MimeGroup.TEXT;
        }
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return getMimeGroupFromContentType(mime);
    }

    /** Both names are of one Office kind (Word, Excel or PowerPoint). */
    public static boolean isSameOfficeType(String fileName1, String fileName2) {
        MimeGroup group = getMimeGroupFromFilename(fileName1);
        return (group == MimeGroup.DOCUMENT || group == MimeGroup.SPREADSHEET || group == MimeGroup.PRESENTATION)
                && group == getMimeGroupFromFilename(fileName2);
    }

    public static boolean isStmFile(FolderOrDocument document) {
        return document != null && STM_EXTENSION.equals(getExtension(document.getFilename()));
    }

    private static int getIconForMimeGroup(MimeGroup group) {
        switch (group) {
            case DOCUMENT:
                return R.drawable.file_docx_large;
            case SPREADSHEET:
                return R.drawable.file_xlsx_large;
            case PRESENTATION:
                return R.drawable.file_pptx_large;
            case PDF:
                return R.drawable.file_pdf_large;
            case IMAGE:
                return R.drawable.file_image_large;
            case VIDEO:
                return R.drawable.file_video_large;
            case AUDIO:
                return R.drawable.file_audio_large;
            case ARCHIVE:
                return R.drawable.file_archive_large;
            default:
                return R.drawable.file_generic_large;
        }
    }

    public static int getIconResourceIDFromFileName(Context context, String fileName, DocumentIconSize size) {
        return getIconForMimeGroup(getMimeGroupFromFilename(fileName));
    }

    public static int getIconResourceIDFromContentType(Context context, String fileName, String contentType, DocumentIconSize size) {
        MimeGroup group = getMimeGroupFromContentType(contentType);
        return group == MimeGroup.DEFAULT ? getIconResourceIDFromFileName(context, fileName, size) : getIconForMimeGroup(group);
    }

    /** The icon of a file whose permissions are its own (greyed out when they are inherited). */
    public static int getIconResourceIDFromContentType(Context context, String fileName, String contentType, boolean customPermissions) {
        return getIconResourceIDFromContentType(context, fileName, contentType, DocumentIconSize.DOCUMENT_ICON_LARGE);
    }

    public static int getIconForEntityType(EntityType entityType) {
        if (entityType == null) {
            return R.drawable.permissions_user;
        }
        switch (entityType) {
            case USER:
                return R.drawable.permissions_user;
            case ACTIVE_DIRECTORY_GROUP:
                return R.drawable.permissions_ad_group;
            case DOMAIN:
            case EVERYONE:
                return R.drawable.permissions_entire_domain;
            default:
                return R.drawable.permissions_group;
        }
    }

    public static int getIconForEntityType(String entityType) {
        try {
            return getIconForEntityType(entityType == null ? null : EntityType.valueOf(entityType));
        } catch (IllegalArgumentException e) {
            return getIconForEntityType((EntityType) null);
        }
    }

    public static int getIconResourceIDFromSearchFilter(SearchFilter filter) {
        switch (filter) {
            case WORKSPACE:
                return R.drawable.workspace;
            case FOLDER:
                return R.drawable.folder;
            case FILE:
                return R.drawable.file_generic_large;
            default:
                return R.drawable.wd_ic_person_black_24dp;
        }
    }

    public static String getLabelStringFromSearchFilter(Context context, SearchFilter filter) {
        return getFilterNameFromSearchFilter(context, filter);
    }

    public static String getFilterNameFromSearchFilter(Context context, SearchFilter filter) {
        switch (filter) {
            case WORKSPACE:
                return context.getString(R.string.search_filter_workspace);
            case FOLDER:
                return context.getString(R.string.search_filter_folder);
            case FILE:
                return context.getString(R.string.search_filter_file);
            case BY:
                return context.getString(R.string.search_filter_by);
            case FROM:
                return context.getString(R.string.search_filter_from);
            default:
                return context.getString(R.string.search_filter_to);
        }
    }

    public static String getFilterHintFromSearchFilter(Context context, SearchFilter filter) {
        switch (filter) {
            case WORKSPACE:
            case FOLDER:
            case FILE:
                return context.getString(R.string.search_filter_name_hint);
            default:
                return context.getString(R.string.search_filter_email_hint);
        }
    }

    /** "filter: value" or "filter: \"some value\"", the filter's name followed by a colon. */
    private static final Pattern FILTER_TOKEN = Pattern.compile("(\\w+):\\s*(\"[^\"]*\"?|\\S*)");

    /** The "filter: value" parts of a search text whose filter is one of the known filters. */
    public static List<FilterToken> getFilterTokens(Context context, String search) {
        List<FilterToken> tokens = new ArrayList<>();
        if (search == null) {
            return tokens;
        }
        Set<String> names = new HashSet<>();
        for (SearchFilter filter : SearchFilter.values()) {
            names.add(getFilterNameFromSearchFilter(context, filter).toLowerCase());
        }
        Matcher matcher = FILTER_TOKEN.matcher(search);
        while (matcher.find()) {
            String name = matcher.group(1).toLowerCase();
            if (names.contains(name)) {
                tokens.add(new FilterToken(name, matcher.group(2).replace("\"", "").trim()));
            }
        }
        return tokens;
    }

    /** The search text without its filter tokens: the free text that is searched for. */
    public static String getCleanSearchString(String search, List<FilterToken> tokens) {
        if (search == null) {
            return null;
        }
        Set<String> names = new HashSet<>();
        for (FilterToken token : tokens) {
            names.add(token.tokenMatchString);
        }
        StringBuffer clean = new StringBuffer();
        Matcher matcher = FILTER_TOKEN.matcher(search);
        while (matcher.find()) {
            matcher.appendReplacement(clean, names.contains(matcher.group(1).toLowerCase()) ? "" : Matcher.quoteReplacement(matcher.group()));
        }
        matcher.appendTail(clean);
        return clean.toString().trim().replaceAll("\\s+", " ");
    }

    /** The text with each match of the search string in bold; second tells whether any matched. */
    public static Pair<SpannableString, Boolean> getHighlightedString(Context context, CharSequence text, String toHighlight, boolean ignoreCase) {
        SpannableString spannable = SpannableString.valueOf(text == null ? "" : text);
        boolean found = false;
        if (!TextUtils.isEmpty(toHighlight)) {
            String haystack = spannable.toString();
            String needle = toHighlight;
            if (ignoreCase) {
                haystack = haystack.toLowerCase();
                needle = needle.toLowerCase();
            }
            int at = haystack.indexOf(needle);
            while (at >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), at, at + needle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
                at = haystack.indexOf(needle, at + needle.length());
            }
        }
        return new Pair<>(spannable, found);
    }

    // ---- policies and permissions ----

    /** The workspace's organisation policy, else the user's. */
    public static OrganizationPolicy getWorkspaceOrgPolicy(WorkspaceInfoJson workspace, UserDataJson userData) {
        if (workspace != null && workspace.getOrganizationPolicyJson() != null) {
            return new OrganizationPolicy(workspace.getOrganizationPolicyJson());
        }
        return userData == null ? null : new OrganizationPolicy(userData.getOrganizationPolicyJson());
    }

    /** The workspace's sync policy, else the user's organisation sync policy. */
    public static OrganizationSyncPolicy getWorkspaceOrgSyncPolicy(UserDataJson userData, WorkspaceInfoJson workspace) {
        if (workspace != null && workspace.getSyncPolicy() != null) {
            return new OrganizationSyncPolicy(workspace.getSyncPolicy());
        }
        return new OrganizationSyncPolicy(userData == null ? null : userData.getOrganizationSyncPolicyJson());
    }

    /**
     * Whether a file may be synced: within the size limit (0 is none) and, by name, matching the
     * white list and none of the black list.
     */
    public static ORG_POLICY_TEST_RESULT checkOrgSyncPolicy(OrganizationSyncPolicy policy, FolderOrDocument document) {
        if (policy == null || document == null || document.isFolder()) {
            return ORG_POLICY_TEST_RESULT.OK;
        }
        Long maxSize = policy.getMaxSize();
        Long size = document.getOriginalSize();
        if (maxSize != null && maxSize > 0 && size != null && size > maxSize) {
            return ORG_POLICY_TEST_RESULT.ERROR_SIZE;
        }
        String name = document.getFilename();
        if (name != null) {
            Set<String> white = policy.getWhitelistExpressions();
            if (white != null && !white.isEmpty() && !matchesAny(white, name)) {
                return ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME;
            }
            Set<String> black = policy.getBlacklistExpressions();
            if (black != null && matchesAny(black, name)) {
                return ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME;
            }
        }
        return ORG_POLICY_TEST_RESULT.OK;
    }

    private static boolean matchesAny(Set<String> expressions, String name) {
        for (String expression : expressions) {
            try {
                if (Pattern.compile(expression, Pattern.CASE_INSENSITIVE).matcher(name).matches()) {
                    return true;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return false;
    }

    public static boolean userHasAdmin(WorkspaceInfoJson workspace) {
        return workspace != null && workspace.getAccessLevel() == RoomAccessLevel.ADMIN;
    }

    public static boolean userHasAdminOrContrib(WorkspaceInfoJson workspace) {
        return workspace != null && (workspace.getAccessLevel() == RoomAccessLevel.ADMIN
                || workspace.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR);
    }

    public static boolean userHasCapability(WorkspaceInfoJson workspace, WorkspaceCapabilityType capability) {
        return workspace != null && workspace.getRoomCapabilities() != null && workspace.getRoomCapabilities().contains(capability);
    }

    public static boolean userHasCapabilityAndAdminOrContrib(WorkspaceInfoJson workspace, WorkspaceCapabilityType capability) {
        return userHasCapability(workspace, capability) && userHasAdminOrContrib(workspace);
    }

    /** Whether the document is locked: by anyone (null), by this account (true), by another (false). */
    public static boolean isLockedBy(FolderOrDocument document, Account account, Boolean byThisAccount) {
        if (!(document instanceof WDFile)) {
            return false;
        }
        String lockingUser = ((WDFile) document).getLockingUserAddress();
        if (TextUtils.isEmpty(lockingUser)) {
            return false;
        }
        if (byThisAccount == null) {
            return true;
        }
        boolean mine = account != null && account.name.toLowerCase().startsWith(lockingUser.toLowerCase());
        return byThisAccount == mine;
    }

    public static ManageSentPermissionsActivity.EnterpriseType getEnterpriseType() {
        return ManageSentPermissionsActivity.EnterpriseType.Enterprise;
    }

    public static String getPdfConversionStatus(FolderOrDocument document) {
        String status = document == null ? null : document.getPdfConversionStatus();
        return status == null ? PdfConversionStatus.NOT_SUPPORTED.name() : status;
    }

    /** Template names as the user reads them: the displayed name where the server gives one. */
    public static void UpdatePermissionTemplateNames(Context context, List<PermissionTemplateResponseJson> templates) {
        if (templates == null) {
            return;
        }
        for (PermissionTemplateResponseJson template : templates) {
            if (!TextUtils.isEmpty(template.getDisplayedName())) {
                continue;
            }
            int id = context.getResources().getIdentifier("permission_template_" + template.getName().toLowerCase(Locale.ROOT), "string", context.getPackageName());
            template.setDisplayedName(id != 0 ? context.getString(id) : template.getName());
        }
    }

    private static boolean isTrue(Boolean b) {
        return b != null && b;
    }

    /**
     * The first template with the same rights; with original download allowed, FULL_ACCESS
     * matches whatever its other flags. -1 when none matches.
     */
    private static int findTemplate(List<PermissionTemplateResponseJson> templates, boolean copy, boolean downloadOriginal,
                                    boolean downloadProtected, boolean edit, boolean print, boolean progAccess, boolean spotlight) {
        if (templates == null) {
            return -1;
        }
        for (int i = 0; i < templates.size(); i++) {
            PermissionTemplateResponseJson t = templates.get(i);
            if ((downloadOriginal && "FULL_ACCESS".equalsIgnoreCase(t.getName()))
                    || (t.isCanCopy() == copy && t.isCanDownloadOriginal() == downloadOriginal
                    && t.isCanDownloadProtected() == downloadProtected && t.isCanEdit() == edit
                    && t.isCanPrint() == print && t.isProgrammaticAccess() == progAccess && t.isSpotlight() == spotlight)) {
                return i;
            }
        }
        return -1;
    }

    public static int getPermissionTemplateIndex(List<PermissionTemplateResponseJson> templates, PermissionsToUser p) {
        return p == null ? -1 : findTemplate(templates, isTrue(p.isCopy()), isTrue(p.isDownloadOriginal()), isTrue(p.isDownload()),
                isTrue(p.isEdit()), isTrue(p.isPrint()), isTrue(p.isProgAccess()), isTrue(p.isSpotlight()));
    }

    public static int getPermissionTemplateIndex(List<PermissionTemplateResponseJson> templates, PermissionsToUserForGetPermissionsJson p) {
        return p == null ? -1 : findTemplate(templates, isTrue(p.getCopy()), isTrue(p.getDownloadOriginal()), isTrue(p.getDownload()),
                isTrue(p.getEdit()), isTrue(p.getPrint()), isTrue(p.getProgAccess()), isTrue(p.getSpotlight()));
    }

    public static int getPermissionTemplateIndex(List<PermissionTemplateResponseJson> templates, AggregatedPermissionDetailsResponseJson details) {
        AggregatedPermissionTemplateJson p = details == null ? null : details.getAggregatedPermissions();
        return p == null ? -1 : findTemplate(templates, Boolean.parseBoolean(p.getCanCopy()), Boolean.parseBoolean(p.getCanDownloadOriginal()),
                Boolean.parseBoolean(p.getCanDownloadProtected()), Boolean.parseBoolean(p.getCanEdit()), Boolean.parseBoolean(p.getCanPrint()),
                Boolean.parseBoolean(p.getIsProgrammaticAccess()), Boolean.parseBoolean(p.getIsSpotlight()));
    }

    public static int getPermissionTemplateIndex(List<PermissionTemplateResponseJson> templates, CountingRoomEntityJson entity) {
        return entity == null ? -1 : findTemplate(templates, entity.isPermissionCopyPaste(), entity.isPermissionDownloadOriginal(),
                entity.isPermissionDownloadProtected(), entity.isPermissionEdit(), entity.isPermissionPrint(),
                entity.isPermissionProgrammaticAccess(), entity.isPermissionSpotlight());
    }

    public static String getPermissionTemplateName(List<PermissionTemplateResponseJson> templates, PermissionsToUserForGetPermissionsJson p) {
        int index = getPermissionTemplateIndex(templates, p);
        return index < 0 ? null : templates.get(index).getName();
    }

    // ---- workspaces, folders and the cache ----

    public static void setActionToStartWith(Pair<Object, Object> action) {
        sActionToStartWith = action;
    }

    public static Pair<Object, Object> getActionToStartWith() {
        return sActionToStartWith;
    }

    /** Records that the item was used now, in the local cache. */
    public static void updateLastUsage(ValnoRoApiManager apiManager, String guid, String workspaceId, Integer folderId, String cmisFolder) {
        try {
            if (apiManager == null) {
                return;
            }
            ValnoRoApiClient cache = apiManager.getCacheOnlyApiClient();
            if (cmisFolder != null) {
                cache.updateLastUsageDate(workspaceId, cmisFolder, guid, System.currentTimeMillis());
            } else {
                cache.updateLastUsageDate(workspaceId, folderId, guid, System.currentTimeMillis());
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    public static String getFolderGuidFromId(String workspaceId, String folderId) {
        try {
            FolderJson folder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(workspaceId, folderId);
            return folder == null ? null : folder.getUuid();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    public static FolderJson getFolderInfoByUuids(String workspaceGuid, String folderGuid, Context context, Account account) {
        return getFolderInfoByUuids(workspaceGuid, folderGuid, context, account, Boolean.FALSE);
    }

    /** The folder from the cache, or (unless cacheOnly) from the server. */
    public static FolderJson getFolderInfoByUuids(String workspaceGuid, String folderGuid, Context context, Account account, Boolean cacheOnly) {
        GetFolderInfoJson request = new GetFolderInfoJson();
        request.setRoomGuid(workspaceGuid);
        request.setFolderGuid(folderGuid);
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        try {
            FolderJson folder = manager.getCacheOnlyApiClient().getFolderInfo(request);
            if (folder == null && !isTrue(cacheOnly) && NetworkHelper.isDataNetworkAvailable(context)) {
                folder = manager.getWebAndCacheApiClient().getFolderInfo(request);
            }
            return folder;
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /** Fetches the workspace into the local cache when it isn't there. */
    public static void ensureWorkspaceInDb(String workspaceId, Context context, Account account) throws ValnoroSDKException {
        if (TextUtils.isEmpty(workspaceId)) {
            return;
        }
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        String id = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
        if (manager.getCacheOnlyApiClient().getWorkspaceInfo(id) == null && NetworkHelper.isDataNetworkAvailable(context)) {
            manager.getWebAndCacheApiClient().getWorkspaceInfo(id);
            updateWorkspacesInSingleton(context, account);
        }
    }

    public static void makeSureAllRelevantWorkspacesAreInDB(FolderAndDocumentList list, Context context, Account account) throws ValnoroSDKException {
        if (list == null || list.getItems() == null) {
            return;
        }
        Set<String> rooms = new HashSet<>();
        for (FolderOrDocument item : list.getItems()) {
            String room = item.getRoom();
            if (room != null && !Consts.EXCHANGE.equals(room) && rooms.add(room)) {
                ensureWorkspaceInDb(room, context, account);
            }
        }
    }

    public static ItemListJson listRoomsByType(ValnoRoApiClient client, boolean includeArchived, boolean includeDeleted, boolean includePermissions) throws ValnoroSDKException {
        return listRoomsByType(client, includeArchived, includeDeleted, includePermissions, null);
    }

    /** The workspaces of one repository (all of them when it is null). */
    public static ItemListJson listRoomsByType(ValnoRoApiClient client, boolean includeArchived, boolean includeDeleted, boolean includePermissions, String externalRepositoryUuid) throws ValnoroSDKException {
        if (externalRepositoryUuid == null) {
            return client.listRooms(includeArchived, includeDeleted, includePermissions);
        }
        ListRoomsByTypeJson request = new ListRoomsByTypeJson();
        request.setExternalRepositoryUuid(externalRepositoryUuid);
        return client.listRoomsByType(request);
    }

    public static ItemListJson listExternalRepositories(ValnoRoApiClient client, ListSimpleDataExternalRepositoriesSettingsJson request) throws ValnoroSDKException {
        return client.listExternalRepositoriesSimpleData(request);
    }

    /** Reloads the cached workspaces into the singleton; true when the list changed. */
    public static boolean updateWorkspacesInSingleton(Context context, Account account) {
        return updateWorkspacesInSingleton(context, account, false);
    }

    public static boolean updateWorkspacesInSingleton(Context context, Account account, boolean onlyIfChanged) {
        List<WorkspaceInfoJson> workspaces = cachedWorkspaces(context, account);
        return workspaces != null && putWorkspacesInSingleton(workspaces, onlyIfChanged);
    }

    /**
     * Puts the workspaces in the singleton (only a changed list, with onlyIfChanged); true when the list changed. One thread
     * at a time: another's replacement would empty the list being compared.
     */
    private static synchronized boolean putWorkspacesInSingleton(List<WorkspaceInfoJson> workspaces, boolean onlyIfChanged) {
        List<WorkspaceInfoJson> current = ValnoroSingleton.getAllWorkspaces();
        boolean changed = current == null || !current.equals(workspaces);
        if (changed || !onlyIfChanged) {
            ValnoroSingleton.setAllWorkspaces(workspaces);
        }
        return changed;
    }

    /** The workspaces that the cache holds; null when it has none listed or can't be read. */
    @SuppressWarnings("unchecked")
    private static List<WorkspaceInfoJson> cachedWorkspaces(Context context, Account account) {
        try {
            ItemListJson rooms = listRoomsByType(ValnoRoComponentManager.getValnoRoApiManager(context, account).getCacheOnlyApiClient(), true, false, true);
            return rooms == null || rooms.getItems() == null ? null : new ArrayList<>((List<WorkspaceInfoJson>) (List<?>) rooms.getItems());
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * Reads the cached workspaces in the background and puts a changed list in the singleton on the main thread,
     * where the drawer reads it (a replacement empties the old list first); true when workspaces are loaded.
     */
    public static boolean asyncUpdateWorkspacesInSingleton(final Activity activity) {
        final Account account = com.solmetro.valnoro.authenticator.ValnoRoAccountManager.getActiveAccount(activity);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<WorkspaceInfoJson> workspaces = cachedWorkspaces(activity, account);
                if (workspaces != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            putWorkspacesInSingleton(workspaces, true);
                        }
                    });
                }
            }
        });
        return ValnoroSingleton.getAllWorkspaces() != null;
    }

    /** Reloads the external repositories into the singleton; false when that failed. */
    public static boolean updateExternalRepos(boolean fromCache) {
        try {
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager();
            if (manager == null) {
                return false;
            }
            // not from the cache: the server's list, which the cache then keeps
            ValnoRoApiClient client = fromCache ? manager.getCacheOnlyApiClient() : manager.getSyncedCacheApiClient();
            // no type (nor set of types) asked for: the repositories of every type
            ListSimpleDataExternalRepositoriesSettingsJson allTypes = new ListSimpleDataExternalRepositoriesSettingsJson();
            allTypes.setExternalRepositoryTypes(null);
            ValnoroSingleton.setExternalRepositories(listExternalRepositories(client, allTypes));
            return true;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return false;
        }
    }

    public static boolean isExternalRepositoryStatusOK(WorkspaceInfoJson workspace) {
        return workspace == null || workspace.getExternalRepositoryCloudStatus() == null
                || workspace.getExternalRepositoryCloudStatus() == ExternalRepositoryCloudStatus.OK;
    }

    public static boolean isExternalRepositoryNotAuthenticated(WorkspaceInfoJson workspace) {
        return workspace != null && workspace.getExternalRepositoryCloudStatus() == ExternalRepositoryCloudStatus.AUTHENTICATION_ERROR;
    }

    // ---- network ----

    /**
     * True when transfers must wait for Wi-Fi: not on Wi-Fi while the app's Wi-Fi only setting
     * (on unless turned off) or the OS's background data restriction is in force.
     */
    public static boolean shouldRestrictInternetDataTransfer(Context context) {
        if (WifiReceiver.IsWifiConnected(context)) {
            return false;
        }
        SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(context);
        return preferences.getBoolean("download_only_via_wifi", true) || WifiReceiver.IsOsSettingsRestrictBackgroundStatus(context);
    }

    // ---- views ----

    /** Shows the icon of a cached workspace; false when the workspace isn't known here. */
    public static boolean SetWorkspaceIconResource(String workspaceId, View iconHolder, Account account, Context context) {
        WorkspaceInfoJson workspace = ValnoroSingleton.getWorkspace(workspaceId);
        if (workspace == null) {
            return false;
        }
        SetWorkspaceIconResource(context, workspace, iconHolder, null, account == null ? null : account.name, false);
        return true;
    }

    /** Shows the workspace's icon (by the user's role) and, where given, its name. */
    public static void SetWorkspaceIconResource(Context context, WorkspaceInfoJson workspace, View iconHolder, TextView name, String accountName, boolean showName) {
        int icon = userHasAdmin(workspace) ? R.drawable.workspace_admin : R.drawable.workspace;
        setIcon(iconHolder, icon);
        if (name != null && workspace != null && showName) {
            name.setText(workspace.getName());
        }
    }

    public static void SetFolderIconResource(Context context, View iconHolder, boolean customPermissions, String role,
                                             Set<WorkspaceCapabilityType> capabilities, boolean grayOut, boolean sharedWithMe) {
        SetFolderIconResource(context, iconHolder, customPermissions, role, capabilities, grayOut, null, sharedWithMe);
    }

    public static void SetFolderIconResource(Context context, View iconHolder, boolean customPermissions, String role,
                                             Set<WorkspaceCapabilityType> capabilities, boolean grayOut, boolean sharedWithMe, boolean dropboxInvitation) {
        SetFolderIconResource(context, iconHolder, customPermissions, role, capabilities, grayOut, null, sharedWithMe, dropboxInvitation);
    }

    public static void SetFolderIconResource(Context context, View iconHolder, boolean customPermissions, String role,
                                             Set<WorkspaceCapabilityType> capabilities, boolean grayOut, String workspaceId, boolean sharedWithMe) {
        SetFolderIconResource(context, iconHolder, customPermissions, role, capabilities, grayOut, workspaceId, sharedWithMe, false);
    }

    /** Shows the folder icon, greyed out when the user can't upload into it. */
    public static void SetFolderIconResource(Context context, View iconHolder, boolean customPermissions, String role,
                                             Set<WorkspaceCapabilityType> capabilities, boolean grayOut, String workspaceId,
                                             boolean sharedWithMe, boolean dropboxInvitation) {
        setIcon(iconHolder, R.drawable.folder);
        ImageView image = findImage(iconHolder);
        if (image != null && image.getDrawable() != null) {
            addGrayscaleFilter(image.getDrawable().mutate(), grayOut
                    || (capabilities != null && !capabilities.contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT)));
        }
    }

    private static ImageView findImage(View holder) {
        if (holder instanceof ImageView) {
            return (ImageView) holder;
        }
        if (holder instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) holder;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ImageView) {
                    return (ImageView) layout.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void setIcon(View holder, int icon) {
        ImageView image = findImage(holder);
        if (image != null) {
            image.setImageResource(icon);
        } else if (holder != null) {
            holder.setBackgroundResource(icon);
        }
    }

    public static Drawable addGrayscaleFilter(Drawable drawable, boolean gray) {
        if (drawable == null) {
            return null;
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            drawable.clearColorFilter();
        }
        return drawable;
    }

    public static void setMenuIconState(boolean enabled, MenuItem item) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        if (item.getIcon() != null) {
            item.getIcon().mutate().setAlpha(enabled ? 255 : 128);
        }
    }

    /** As setMenuIconState(enabled, item); a disabled item's open action view is closed when asked. */
    public static void setMenuIconState(boolean enabled, MenuItem item, boolean collapseWhenDisabled) {
        setMenuIconState(enabled, item);
        if (item != null && !enabled && collapseWhenDisabled) {
            item.collapseActionView();
        }
    }

    public static void showDisabledSwitchWithColor(CompoundButton switchView, Context context) {
        switchView.setEnabled(false);
        switchView.setAlpha(0.5f);
    }

    public static void radioGroupCheckButtonById(RadioGroup group, int id) {
        if (group == null) {
            return;
        }
        View button = group.findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(true);
        }
    }

    public static void showListPopupAsDropDown(View anchorButton, PopupWindow popup, View anchor, int offset) {
        popup.showAsDropDown(anchor, 0, offset);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHt(Context context) {
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = attrs.getDimensionPixelSize(0, 0);
        attrs.recycle();
        return height;
    }
}
