/*
 * Replacement document server (stubs/server): its data. Everything the server knows lives in one
 * Db object kept in memory; with a data folder it is written to DIR/db.json after every change and
 * the file contents to DIR/blobs/, and read back at start. Written for this project from the app's
 * client calls; not the original server.
 */
package docserver;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class User {
        public String email, fullName, guid, password, containerToken;
        public String auth = "oauth";           // "oauth" (web sign-in page) or "email" (PIN)
        public String publicKey, privateKey;    // base64 X.509 / PKCS#8
        public java.util.Set<String> notificationsOff;   // the kinds of notification the user's device settings turned off
    }
    /** A device asked for by e-mail; confirmed by its PIN or its mailed link, after which its id opens sessions. */
    public static class Device { public String id, email, pin; public long created; public boolean used, confirmed; }
    public static class Token { public String access, refresh, email; public long expires; }
    public static class Code { public String code, email; public long expires; }
    public static class Room {
        public int id; public String uuid, name, description, creator; public boolean personal;
        public Date created, deleted; public int rootFolder;
        public String repository, externalPath;   // a workspace in an external repository: that repository's uuid and the path in it
        public boolean credentialsRefused;         // its saved sign-in to that repository is refused (ExternalCredentialRoutes)
    }
    public static class Folder { public int id, roomId; public Integer parentId; public String uuid, name; public Date updated; public boolean deleted;
        public String sharedFolderId; }   // a Dropbox shared-folder invitation not yet accepted
    public static class Version {
        public String uuid, contentGuid, filename, creator; public long size; public Date date;
        public String contentKey;               // base64 AES key; the current version's (which the licence carries) seals every version
    }
    public static class Doc {
        public int id, roomId, folderId;        // roomId 0: exchange (sent) document
        public String guid, name, contentType, creator, lockedBy;
        public Date created, modified, deleted;
        public List<Version> versions = new ArrayList<>();
        public String current;                  // current version uuid
        public boolean collaboration;           // a sent document's recipients may upload versions of it (Allow uploads)
    }
    public static class Upload { public String guid; public int roomId; public String creator, name; public List<long[]> chunks = new ArrayList<>(); public boolean completed; }
    public static class Member { public int roomId; public String entity, type = "USER", role; }
    public static class Group { public int roomId; public String name; public Set<String> members = new LinkedHashSet<>(), managers = new LinkedHashSet<>(); }
    /** A grant on one document or one folder (and what lies in it) to a user or a group. */
    public static class Perm {
        public String docGuid, folderUuid, entity, type = "USER";
        public boolean view = true, print, edit, copy, downloadOriginal, watermark, comment;
        public Date expires;
    }
    public static class PermRequest {
        public String id, docGuid, folderUuid, requester, type, message, action = "NONE", resolvedBy;
        public Date date, resolved;
    }
    public static class Repository { public String uuid, name, type, user, password; }   // user, password: the repository's own sign-in (the seed's)
    public static class Comment { public String uuid, docGuid, parent, author, data; public Date created, updated, deleted; }
    public static class Activity { public String docGuid, version, email, type, application; public Date date; }
    public static class Notification {
        public String uuid, email, type, title, message, sender, docGuid, roomUuid, folderUuid;
        public Date date, read; public boolean hidden, deleted;
    }

    /** The organization's settings, given to its users as the policy and abilities of the user data reply. */
    public static class Policy {
        public static class Organization {
            public Boolean enableComments = true, commentsDefaultValue = true, enableSharingWithoutEmailNotification = false,
                    shareFilesWithNotificationByDefault = true, useAutoComplete = true, autoCompleteAllowToAll = true,
                    allowLockingDocuments = true, allowOpenOriginalsInOtherApps = true, allowOpenUnsupportedInOtherApps = false, allowShareEmailDomains = false,
                    forcePinWorkspaces = false, allowDownloadProtected = true, allowDownloadOriginal = true, allowMobileAndroid = true,
                    isAllowedToShareDocumentsWithAllWorkspaceGroups = true, isAllowedToShareDocumentsWithSelectedGroups = true,
                    isAllowedToShareDocumentsWithWorkspaceAdmins = true, isAllowedToShareDocumentsWithUsersManually = true,
                    isAllowedToShareAnnotationsWithAllWorkspaceGroups = true, isAllowedToShareAnnotationsWithSelectedGroups = true,
                    isAllowedToShareAnnotationsWithWorkspaceAdmins = true, isAllowedToShareAnnotationsWithUsersManually = true,
                    defaultAddGroupsAsDefaultEntity = false;
            public Integer licenseHoursValid = 24;
        }
        /** Rules for documents sent to people (exchanges). */
        public static class Exchanges {
            public boolean useAutoComplete = true, allowNonControllableFileTypes = true, enableReadConfirmation = false,
                    readConfirmByDefault = false, enableSimpleSharing = false, protectImagesInExchangeDocuments = true;
        }
        /** Rules for documents in workspaces. */
        public static class Workspaces {
            public boolean useAutoComplete = true, allowNonControllableFileTypes = true, enableReadConfirmation = false,
                    readConfirmByDefault = false, protectImagesInWorkspaces = true;
        }
        /** The permissions a document sent to people gets unless the sender changes them. */
        public static class Template {
            public boolean canPrint = true, canDownloadProtected = true, canCopy, canEdit, canDownloadOriginal, watermark = true,
                    spotlight, curtain, programmaticAccess, pdfPrint;
            public Boolean comment = true;
            public Integer defaultExpirationDays;
        }
        /** A named set of rights that an administrator gives in one choice. */
        public static class PermissionTemplate {
            public Integer id, order;
            public String name;
            public boolean canPrint, canDownloadProtected = true, canCopy, canEdit, canDownloadOriginal;
            PermissionTemplate() { }
            PermissionTemplate(int id, String name, boolean print, boolean copy, boolean edit, boolean original) {
                this.id = id; this.order = id; this.name = name; canPrint = print; canCopy = copy; canEdit = edit; canDownloadOriginal = original;
            }
        }
        public List<PermissionTemplate> templates = new ArrayList<>(List.of(new PermissionTemplate(1, "ONLINE_VIEW", false, false, false, false),
                new PermissionTemplate(2, "PRINT", true, false, false, false), new PermissionTemplate(3, "FULL_ACCESS", true, true, true, true)));
        public boolean activeDirectory = false;
        public Organization organization = new Organization();
        public Template exchangePermissions = new Template();
        public Exchanges exchanges = new Exchanges();
        public Workspaces workspaces = new Workspaces();
        public boolean enableComments = true, enableReadConfirmation = false, pinRequired = false;
    }

    public static class Db {
        public int nextId = 1;
        public Policy policy = new Policy();
        public Map<String, User> users = new HashMap<>();
        public List<Device> devices = new ArrayList<>();
        public List<Token> tokens = new ArrayList<>();
        public List<Code> codes = new ArrayList<>();
        public List<Room> rooms = new ArrayList<>();
        public List<Folder> folders = new ArrayList<>();
        public List<Doc> docs = new ArrayList<>();
        public Map<String, Upload> uploads = new HashMap<>();
        public List<Member> members = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        public List<Perm> perms = new ArrayList<>();
        public List<PermRequest> requests = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Activity> activity = new ArrayList<>();
        public Set<String> favourites = new LinkedHashSet<>();   // email|guid
        public Set<String> reads = new LinkedHashSet<>();        // email|version uuid
        public Set<String> hidden = new LinkedHashSet<>();       // email|guid: a received document the user hid
        public Set<String> quietRooms = new LinkedHashSet<>();   // email|workspace uuid: a workspace whose notifications the user turned off
        public List<Repository> repositories = new ArrayList<>();   // the organisation's external repositories
        public Set<String> repositorySignIns = new LinkedHashSet<>();   // email|repository uuid: the user signed in to that repository (iManage)
        public List<Notification> notifications = new ArrayList<>();
        public Map<String, String> orgKeys = new HashMap<>();    // "domain:<d>.pub" / "everyone.priv" ... base64
    }

    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public Db db = new Db();
    private final File dir;
    private final Map<String, byte[]> memBlobs = new HashMap<>();

    public Store(File dir) throws IOException {
        this.dir = dir;
        if (dir != null) {
            new File(dir, "blobs").mkdirs();
            File f = new File(dir, "db.json");
            if (f.exists()) db = MAPPER.readValue(f, Db.class);
        }
    }

    public synchronized void save() throws IOException {
        if (dir == null) return;
        File tmp = new File(dir, "db.json.tmp");
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(tmp, db);
        Files.move(tmp.toPath(), new File(dir, "db.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public byte[] blob(String id) throws IOException {
        if (dir == null) return memBlobs.getOrDefault(id, new byte[0]);
        File f = new File(dir, "blobs/" + id);
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    /** Writes data at offset start of blob id, dropping what lay at and after start. */
    public void writeBlob(String id, long start, byte[] data) throws IOException {
        byte[] old = blob(id);
        int keep = (int) Math.min(start, old.length);
        byte[] all = new byte[keep + data.length];
        System.arraycopy(old, 0, all, 0, keep);
        System.arraycopy(data, 0, all, keep, data.length);
        if (dir == null) memBlobs.put(id, all);
        else Files.write(new File(dir, "blobs/" + id).toPath(), all);
    }

    public int id() { return db.nextId++; }
    public static String uuid() { return UUID.randomUUID().toString(); }

    public User user(String email) { return email == null ? null : db.users.get(email.toLowerCase()); }

    public Room room(String idOrUuid) {
        for (Room r : db.rooms) if (r.deleted == null && (String.valueOf(r.id).equals(idOrUuid) || r.uuid.equals(idOrUuid))) return r;
        return null;
    }
    public Room room(int id) { return room(String.valueOf(id)); }

    public Folder folder(String idOrUuid) {
        for (Folder f : db.folders) if (!f.deleted && (String.valueOf(f.id).equals(idOrUuid) || f.uuid.equals(idOrUuid))) return f;
        return null;
    }
    public Folder folder(int id) { return folder(String.valueOf(id)); }

    public List<Folder> children(Folder parent) {
        List<Folder> l = new ArrayList<>();
        for (Folder f : db.folders) if (!f.deleted && parent.id == (f.parentId == null ? -1 : f.parentId)) l.add(f);
        return l;
    }

    public String path(Folder f) {
        if (f.parentId == null) return "/";
        String p = path(folder(f.parentId));
        return (p.equals("/") ? "" : p) + "/" + f.name;
    }

    public Folder folderByPath(Room r, String path) {
        Folder f = folder(r.rootFolder);
        if (path == null) return f;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            Folder next = null;
            for (Folder c : children(f)) if (c.name.equals(part)) next = c;
            if (next == null) return null;
            f = next;
        }
        return f;
    }

    /** The folder and every folder above it. */
    public List<Folder> ancestors(Folder f) {
        List<Folder> l = new ArrayList<>();
        for (; f != null; f = f.parentId == null ? null : folder(f.parentId)) l.add(f);
        return l;
    }

    public Doc doc(String guid) {
        for (Doc d : db.docs) if (d.deleted == null && (d.guid.equals(guid) || String.valueOf(d.id).equals(guid))) return d;
        return null;
    }

    public Version current(Doc d) {
        for (Version v : d.versions) if (v.uuid.equals(d.current)) return v;
        return d.versions.isEmpty() ? null : d.versions.get(d.versions.size() - 1);
    }

    public Room createRoom(String name, String description, String creator, boolean personal) {
        Room r = new Room();
        r.id = id(); r.uuid = uuid(); r.name = name; r.description = description; r.creator = creator;
        r.personal = personal; r.created = new Date();
        Folder root = new Folder();
        root.id = id(); root.uuid = uuid(); root.roomId = r.id; root.name = name; root.updated = r.created;
        r.rootFolder = root.id;
        db.rooms.add(r); db.folders.add(root);
        Member m = new Member(); m.roomId = r.id; m.entity = creator; m.role = "ADMIN";
        db.members.add(m);
        return r;
    }

    public Folder createFolder(Folder parent, String name) {
        Folder f = new Folder();
        f.id = id(); f.uuid = uuid(); f.roomId = parent.roomId; f.parentId = parent.id; f.name = name; f.updated = new Date();
        db.folders.add(f);
        return f;
    }

    /** A new document holding the bytes of blob contentGuid as its first version. */
    public Doc createDoc(int roomId, int folderId, String name, String creator, String contentGuid) throws IOException {
        Doc d = new Doc();
        d.id = id(); d.guid = uuid(); d.roomId = roomId; d.folderId = folderId; d.name = name; d.creator = creator;
        d.created = d.modified = new Date(); d.contentType = contentType(name);
        db.docs.add(d);
        addVersion(d, contentGuid, creator, name);
        return d;
    }

    public Version addVersion(Doc d, String contentGuid, String creator, String filename) throws IOException {
        Version v = new Version();
        v.uuid = uuid(); v.contentGuid = contentGuid; v.creator = creator; v.filename = filename; v.date = new Date();
        v.size = blob(contentGuid).length;
        v.contentKey = Sealing.newContentKey();
        d.versions.add(v); d.current = v.uuid; d.modified = v.date;
        return v;
    }

    static String contentType(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".m4v")) return "video/x-m4v";
        if (n.endsWith(".docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        return "application/octet-stream";
    }
}
