/*
 * Holds an organization subdomain's customization settings, made up of link and URL strings, a
 * product name and Boolean show and choice flags, each with a getter and setter that store and
 * return the value unchanged. Every field starts null, and no method checks a URL's format or
 * links a show flag to the string of matching name, so a flag can be true while its link is null.
 * The sendWelcomeEmail field sits after its own accessors, which changes nothing in Java, since
 * methods can use fields declared anywhere in the class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Extends BaseJson without overriding any of its methods.
 */
public class OrganizationSubdomainCustomizationJson extends BaseJson {
    /**
     * These strings are kept exactly as set; fields named Url and fields named Link are handled
     * the same way, with no trimming or parsing.
     */
    private String privacyPolicyUrl;
    private String termsAndConditionsUrl;
    private String supportUrl;
    private String helpUrl;
    private String gettingStartedLink;
    private String userGuideLink;
    private String contactUsUrl;
    private String aboutUsLink;
    private String productName;
    private String logoUrl;
    private String quickStartGuideLink;
    private Boolean showQuickStartGuideLink;
    /**
     * Stored apart from logoUrl, so both can be set at once; choosing between them is left to the
     * code that reads them.
     */
    private Boolean useDefaultLogo;

    /**
     * The Windows and Mac plugin URLs each have their own show flag further down; setting a URL
     * does not set its flag.
     */
    private String downloadPluginWindowsUrl;
    private String downloadPluginMacUrl;

    /**
     * Show flags are Booleans with no initializer, so an unset flag reads as null rather than
     * false.
     */
    private Boolean showGettingStartedLink;
    private Boolean showHelpLink;
    private Boolean showSupportLink;
    private Boolean showUserGuideLink;
    private Boolean showContactUsLink;
    private Boolean showAboutUsLink;

    private Boolean showDownloadPluginMacLink;
    private Boolean showDownloadPluginWindowsLink;

    /**
     * A separate field from supportUrl and contactUsUrl; setting one of the three never changes
     * another.
     */
    private String contactSupportLink;
    private Boolean showContactSupportLink;


    public Boolean getShowQuickStartGuideLink() {
        return showQuickStartGuideLink;
    }

    public void setShowQuickStartGuideLink(Boolean showQuickStartGuideLink) {
        this.showQuickStartGuideLink = showQuickStartGuideLink;
    }

    public String getContactUsUrl() {
        return contactUsUrl;
    }

    public void setContactUsUrl(String contactUsUrl) {
        this.contactUsUrl = contactUsUrl;
    }

    public String getAboutUsLink() {
        return aboutUsLink;
    }

    public void setAboutUsLink(String aboutUsLink) {
        this.aboutUsLink = aboutUsLink;
    }

    public Boolean getShowHelpLink() {
        return showHelpLink;
    }

    public void setShowHelpLink(Boolean showHelpLink) {
        this.showHelpLink = showHelpLink;
    }

    public Boolean getShowUserGuideLink() {
        return showUserGuideLink;
    }

    public void setShowUserGuideLink(Boolean showUserGuideLink) {
        this.showUserGuideLink = showUserGuideLink;
    }

    public Boolean getShowAboutUsLink() {
        return showAboutUsLink;
    }

    public void setShowAboutUsLink(Boolean showAboutUsLink) {
        this.showAboutUsLink = showAboutUsLink;
    }

    public String getDownloadPluginWindowsUrl() {
        return downloadPluginWindowsUrl;
    }

    public void setDownloadPluginWindowsUrl(String downloadPluginWindowsUrl) {
        this.downloadPluginWindowsUrl = downloadPluginWindowsUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public Boolean getShowDownloadPluginMacLink() {
        return showDownloadPluginMacLink;
    }

    public void setShowDownloadPluginMacLink(Boolean showDownloadPluginMacLink) {
        this.showDownloadPluginMacLink = showDownloadPluginMacLink;
    }

    public Boolean getShowDownloadPluginWindowsLink() {
        return showDownloadPluginWindowsLink;
    }

    public void setShowDownloadPluginWindowsLink(Boolean showDownloadPluginWindowsLink) {
        this.showDownloadPluginWindowsLink = showDownloadPluginWindowsLink;
    }

    /**
     * Reads sendWelcomeEmail, declared just below, and returns null until the setter runs.
     */
    public Boolean getSendWelcomeEmail() {
        return sendWelcomeEmail;
    }

    public void setSendWelcomeEmail(Boolean sendWelcomeEmail) {
        this.sendWelcomeEmail = sendWelcomeEmail;
    }

    /**
     * Tied to no link or URL field; it is the one Boolean here whose name starts with neither show
     * nor use.
     */
    private Boolean sendWelcomeEmail;

    public String getUserGuideLink() {
        return userGuideLink;
    }

    public void setUserGuideLink(String userGuideLink) {
        this.userGuideLink = userGuideLink;
    }

    public Boolean getShowSupportLink() {
        return showSupportLink;
    }

    public void setShowSupportLink(Boolean showSupportLink) {
        this.showSupportLink = showSupportLink;
    }

    public Boolean getShowContactUsLink() {
        return showContactUsLink;
    }

    public void setShowContactUsLink(Boolean showContactUsLink) {
        this.showContactUsLink = showContactUsLink;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getGettingStartedLink() {
        return gettingStartedLink;
    }

    public void setGettingStartedLink(String gettingStartedLink) {
        this.gettingStartedLink = gettingStartedLink;
    }

    public Boolean getShowGettingStartedLink() {
        return showGettingStartedLink;
    }

    public void setShowGettingStartedLink(Boolean showGettingStartedLink) {
        this.showGettingStartedLink = showGettingStartedLink;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Accepts any string, including null or empty, and does not change useDefaultLogo.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDownloadPluginMacUrl() {
        return downloadPluginMacUrl;
    }

    public void setDownloadPluginMacUrl(String downloadPluginMacUrl) {
        this.downloadPluginMacUrl = downloadPluginMacUrl;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public Boolean getUseDefaultLogo() {
        return useDefaultLogo;
    }

    public void setUseDefaultLogo(Boolean useDefaultLogo) {
        this.useDefaultLogo = useDefaultLogo;
    }

    public String getQuickStartGuideLink() {
        return quickStartGuideLink;
    }

    public void setQuickStartGuideLink(String quickStartGuideLink) {
        this.quickStartGuideLink = quickStartGuideLink;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Stores the name as given; no length or content check applies.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getContactSupportLink() {
        return contactSupportLink;
    }

    public void setContactSupportLink(String contactSupportLink) {
        this.contactSupportLink = contactSupportLink;
    }

    public Boolean getShowContactSupportLink() {
        return showContactSupportLink;
    }

    /**
     * Like the other show setters, this one accepts null and leaves contactSupportLink untouched.
     */
    public void setShowContactSupportLink(Boolean showContactSupportLink) {
        this.showContactSupportLink = showContactSupportLink;
    }
}
