/*
 * Holds one set of document sharing permissions and turns it into request bodies: capability
 * flags, expiry settings and a viewer-scope code. It is filled either from a
 * PermissionTemplatePayloadJson or through setters. getPermissionJsonSend and
 * getPermissionJsonAddPermission build JSON text by string concatenation, and both resolve the
 * expiry through getExpDate. getJson copies the fields into a PermissionFromUserJson object
 * instead. Every Boolean flag starts as false, so it is null only if a setter or the template
 * supplies null.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PermissionsToUser extends BaseModel implements Serializable {

	private static final long serialVersionUID = -5537436462811656270L;

	/**
	 * Default for whoCanView when no scope is chosen; getWhoCanViewString treats it like any code
	 * outside 0 to 2 and returns RECEIPIENTS_ONLY.
	 */
	public static final int INVALID = -1;
	
	/**
	 * One day in milliseconds, 86,400,000; getExpDate casts it to long before multiplying by a day
	 * count.
	 */
	private static final int DAY_IN_MILIS = 24 * 60 * 60 * 1000;

	private Date expirationDate;

	private Date minExpirationDate;

	private Boolean pinRequired = false;

	private Date latestChangeDate;

	private Boolean edit = false;

	private Boolean download = false;

	private Consts.AccessLevel accessLevel;

	private Boolean print = false;

	private Boolean watermark = false;

	private Boolean comment = false;
	
	private Boolean readConfirmation = false;

	/**
	 * Days from now used for the expiry only when expirationDate is null; null means no default
	 * expiry.
	 */
	private Integer defaultExpirationDays;

	private Boolean neverExpires = false;

	private Boolean spotlight = false;

	private Boolean progAccess = false;

	private Boolean copy = false;

	private Boolean downloadOriginal = false;

	/**
	 * Raw scope code in which 0, 1 and 2 have meaning; see getWhoCanViewString.
	 */
	private int whoCanView = INVALID;

	public Boolean getNeverExpires() {
		return this.neverExpires;
	}

	public void setNeverExpires(Boolean neverExpires) {
		this.neverExpires = neverExpires;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public PermissionsToUser() {
		super();
	}

	/**
	 * Copies the template's flags and dates; pinRequired, readConfirmation, accessLevel,
	 * whoCanView, minExpirationDate and latestChangeDate keep their defaults.
	 */
	public PermissionsToUser(PermissionTemplatePayloadJson permissionTemplatePayloadJson) {
		super();
		this.expirationDate = permissionTemplatePayloadJson.getExpirationDate();
		this.edit = permissionTemplatePayloadJson.isCanEdit();
		this.download = permissionTemplatePayloadJson.isCanDownloadProtected();
		this.print = permissionTemplatePayloadJson.isCanPrint();
		this.watermark = permissionTemplatePayloadJson.isWatermark();
		this.defaultExpirationDays = permissionTemplatePayloadJson.getDefaultExpirationDays();
		// True only when the template gives neither a date nor a day count; for example, a null
		// date with 30 default days gives false.
		this.neverExpires = ((permissionTemplatePayloadJson.getExpirationDate() == null) && (permissionTemplatePayloadJson
                .getDefaultExpirationDays() == null));
		this.spotlight = permissionTemplatePayloadJson.isSpotlight();
		this.progAccess = permissionTemplatePayloadJson.isProgrammaticAccess();
		this.copy = permissionTemplatePayloadJson.isCanCopy();
		this.downloadOriginal = permissionTemplatePayloadJson.isCanDownloadOriginal();
		this.comment = permissionTemplatePayloadJson.isComment();
	}

	public Boolean getPinRequired() {
		return this.pinRequired;
	}

	public void setPinRequired(Boolean pinRequired) {
		this.pinRequired = pinRequired;
	}

	public void setEdit(Boolean edit) {
		this.edit = edit;
	}

	public void setDownload(Boolean download) {
		this.download = download;
	}

	public void setPrint(Boolean print) {
		this.print = print;
	}

	public void setWatermark(Boolean watermark) {
		this.watermark = watermark;
	}

	public void setComment(Boolean comment) {
		this.comment = comment;
	}
	
	public void setReadConfirmation(Boolean readConfirmation){
	    this.readConfirmation = readConfirmation;
	}

	public void setSpotlight(Boolean spotlight) {
		this.spotlight = spotlight;
	}

	public void setProgAccess(Boolean progAccess) {
		this.progAccess = progAccess;
	}

	public void setCopy(Boolean copy) {
		this.copy = copy;
	}

	public void setDownloadOriginal(Boolean downloadOriginal) {
		this.downloadOriginal = downloadOriginal;
	}

	public void setMinExpirationDate(Date minExpirationDate) {
		this.minExpirationDate = minExpirationDate;
	}

	public void setLatestChangeDate(Date latestChangeDate) {
		this.latestChangeDate = latestChangeDate;
	}

	public void setAccessLevel(Consts.AccessLevel accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setDefaultExpirationDays(Integer defaultExpirationDays) {
		this.defaultExpirationDays = defaultExpirationDays;
	}

	public Date getMinExpirationDate() {
		return this.minExpirationDate;
	}

	public Date getExpirationDate() {
		return this.expirationDate;
	}

	public Boolean isPinRequired() {
		return this.pinRequired;
	}

	public Date getLatestChangeDate() {
		return this.latestChangeDate;
	}

	public Boolean isEdit() {
		return this.edit;
	}

	public Boolean isDownload() {
		return this.download;
	}

	public Consts.AccessLevel getAccessLevel() {
		return this.accessLevel;
	}

	public Boolean isPrint() {
		return this.print;
	}

	public Boolean isWatermark() {
		return this.watermark;
	}

	public Boolean isComment() {
		return this.comment;
	}
	
	public Boolean isReadConfirmation() {
        return readConfirmation;
    }

	public Integer getDefaultExpirationDays() {
		return this.defaultExpirationDays;
	}

	public Boolean isNeverExpires() {
		return this.neverExpires;
	}

	public Boolean isSpotlight() {
		return this.spotlight;
	}

	public Boolean isProgAccess() {
		return this.progAccess;
	}

	public Boolean isCopy() {
		return this.copy;
	}

	public Boolean isDownloadOriginal() {
		return this.downloadOriginal;
	}

	/**
	 * Writes the flags as raw booleans, so a null flag prints as the bare word null. "comment" is
	 * left out when null and "expirationDate" when getExpDate returns null. defaultExpirationDays
	 * is always written, so with no day count the body ends ,"neverExpires":
	 * false,"defaultExpirationDays": null}.
	 */
	public String getPermissionJsonSend() {
		String permSettings;

		String expDate = getExpDate();

		permSettings = "{\"downloadOriginal\":" + isDownloadOriginal() + ",\"download\":" + isDownload() + ",\"copy\": "
				+ isCopy() + ",\"print\": " + isPrint() + ",\"edit\": " + isEdit() + ",\"spotlight\": " + isSpotlight()
				+ ",\"watermark\": " + isWatermark() + (isComment() != null ? ",\"comment\": " + isComment() : "")
				+ ",\"progAccess\": " + isProgAccess()
				+ (expDate != null ? ",\"expirationDate\":" + "\"" + expDate + "\"" : "") + ",\"neverExpires\": "
				+ isNeverExpires() + ",\"defaultExpirationDays\": " + getDefaultExpirationDays() + "}";
		return permSettings;
	}

	/**
	 * Sends the same flags as "YES"/"NO" strings under the keys downloadControlled and
	 * programmaticAccess. It has no neverExpires or defaultExpirationDays keys, so a day count
	 * reaches the server only as the computed expirationDate.
	 */
	public String getPermissionJsonAddPermission() {
		String permSettings;

		String expDate = getExpDate();
		permSettings = "{\"downloadOriginal\":" + getYesNoDefaultFromBoolean(isDownloadOriginal()) + ",\"downloadControlled\":"
				+ getYesNoDefaultFromBoolean(isDownload()) + ",\"copy\": " + getYesNoDefaultFromBoolean(isCopy()) + ",\"print\": "
				+ getYesNoDefaultFromBoolean(isPrint()) + ",\"edit\": " + getYesNoDefaultFromBoolean(isEdit())
				+ ",\"spotlight\": " + getYesNoDefaultFromBoolean(isSpotlight()) + ",\"watermark\": "
				+ getYesNoDefaultFromBoolean(isWatermark()) + (isComment() != null ? ",\"comment\": " + getYesNoDefaultFromBoolean(isComment()) : "")
				+ ",\"programmaticAccess\": " + getYesNoDefaultFromBoolean(isProgAccess()) + (expDate != null ? ",\"expirationDate\":" + "\""
				+ expDate + "\"" : "") + "}";
		return permSettings;
	}

	/**
	 * Returns the quoted JSON text "YES" or "NO", or Java null, which the callers' concatenation
	 * prints as the bare word null.
	 */
	public static String getYesNoDefaultFromBoolean(Boolean value) {
		return value == null ? null : (value.booleanValue() ? "\"YES\"" : "\"NO\"");
	}

	/**
	 * An explicit expirationDate takes priority, and otherwise defaultExpirationDays is added to
	 * the current time. With neither it returns null, which both JSON builders take as a sign to
	 * omit the key.
	 */
	private String getExpDate() {
		Integer defaultExpirationDays = getDefaultExpirationDays();
		Date expirationDate = getExpirationDate();

		// A new formatter on each call means no two calls share one SimpleDateFormat, which is not
		// thread-safe. Locale.US keeps the digits ASCII, and Z appends the default time zone's
		// offset, such as +0000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		String expDate = null;
		if (expirationDate == null) {
			if (defaultExpirationDays == null) {
				return expDate;
			} else {
				Date now = new Date();
				// The long cast matters: 30 days × 86,400,000 = 2,592,000,000, which is above the
				// int maximum of 2,147,483,647 and would overflow in int arithmetic.
				expDate = sdf.format(new Date((now.getTime() + (defaultExpirationDays * (long) DAY_IN_MILIS))));
			}

		} else {
			expDate = sdf.format(expirationDate);

		}

		return expDate;
	}

	public int getWhoCanView() {
		return whoCanView;
	}

	public void setWhoCanView(int whoCanView) {
		this.whoCanView = whoCanView;
	}

	/**
	 * Passes expirationDate through unresolved, so a day count alone leaves the date null here.
	 * The object also gets none of pinRequired, readConfirmation, accessLevel, whoCanView,
	 * minExpirationDate or latestChangeDate.
	 */
	public PermissionFromUserJson getJson() {

		PermissionFromUserJson permissionFromUserJson = new PermissionFromUserJson();
		permissionFromUserJson.setDefaultExpirationDays(getDefaultExpirationDays());
		permissionFromUserJson.setDownload(isDownload());
		permissionFromUserJson.setCopy(isCopy());
		permissionFromUserJson.setDownloadOriginal(isDownloadOriginal());
		permissionFromUserJson.setEdit(isEdit());
		permissionFromUserJson.setExpirationDate(getExpirationDate());
		permissionFromUserJson.setNeverExpires(isNeverExpires());
		permissionFromUserJson.setPrint(isPrint());
		permissionFromUserJson.setProgAccess(isProgAccess());
		permissionFromUserJson.setSpotlight(spotlight);
		permissionFromUserJson.setWatermark(isWatermark());
		permissionFromUserJson.setComment(isComment());

		return permissionFromUserJson;
	}

	/**
	 * Maps 0, 1 and 2 to the three scopes; INVALID and every other value fall back to
	 * RECEIPIENTS_ONLY, so the narrowest scope is the default.
	 */
	public WhoCanView getWhoCanViewString() {
		switch (whoCanView) {
		case 0:
			return WhoCanView.RECEIPIENTS_ONLY;
		case 1:
			return WhoCanView.ANYONE_WITH_RECEIPIENTS_DOMAIN;
		case 2:
			return WhoCanView.EVERYONE;
		default:
			return WhoCanView.RECEIPIENTS_ONLY;
		}
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
