/*
 * Holds the nested "data" object of the configuration as plain strings that Gson fills by matching
 * JSON keys to field names. The strings cover colors, icon references, URLs, welcome and licensee
 * text, and domain lists. Nothing here parses or checks a value, so a color or URL stays whatever
 * text the JSON carried. A key missing from the JSON leaves its field null.
 */
package com.bralevo.installer.app.json;

public class Data {

    /**
     * Each field name is also its JSON key, so renaming a field changes which key Gson reads.
     */
    private String crefferer;
    private String hsWidgetIcon;
    /**
     * Kept as raw text, so a value like "#1A2B3C" reaches the caller unparsed.
     */
    private String lobbyBGColor;
    private String hsWidgetName;
    private String installerTextColor;
    private String welcomeScreenText;
    private String defaultSupportURL;
    private String lobbytextColor;
    private String lobbyLogoURL;
    private String installerBGColor;
    private String installerWidgetIcon;
    private String installerIcon;
    private String licenseeName;
    /**
     * domainsList and domainList are separate keys. A JSON document may fill either one, both or
     * neither, and nothing here merges them.
     */
    private String domainsList;
    private String domainList;

    /**
     * Each getter returns the stored reference unchanged, which is null when the key was absent.
     */
    public String getCrefferer() {
        return crefferer;
    }

    public void setCrefferer(String mCrefferer) {
        this.crefferer = mCrefferer;
    }

    public String getHsWidgetIcon() {
        return hsWidgetIcon;
    }

    public void setHsWidgetIcon(String mHsWidgetIcon) {
        this.hsWidgetIcon = mHsWidgetIcon;
    }

    public String getLobbyBGColor() {
        return lobbyBGColor;
    }

    public void setLobbyBGColor(String mLobbyBGColor) {
        this.lobbyBGColor = mLobbyBGColor;
    }

    public String getHsWidgetName() {
        return hsWidgetName;
    }

    public void setHsWidgetName(String mHsWidgetName) {
        this.hsWidgetName = mHsWidgetName;
    }

    public String getInstallerTextColor() {
        return installerTextColor;
    }

    public void setInstallerTextColor(String mInstallerTextColor) {
        this.installerTextColor = mInstallerTextColor;
    }

    public String getWelcomeScreenText() {
        return welcomeScreenText;
    }

    public void setWelcomeScreenText(String mWelcomeScreenText) {
        this.welcomeScreenText = mWelcomeScreenText;
    }

    public String getDefaultSupportURL() {
        return defaultSupportURL;
    }

    public void setDefaultSupportURL(String mDefaultSupportURL) {
        this.defaultSupportURL = mDefaultSupportURL;
    }

    public String getLobbytextColor() {
        return lobbytextColor;
    }

    public void setLobbytextColor(String mLobbytextColor) {
        this.lobbytextColor = mLobbytextColor;
    }

    public String getLobbyLogoURL() {
        return lobbyLogoURL;
    }

    public void setLobbyLogoURL(String mLobbyLogoURL) {
        this.lobbyLogoURL = mLobbyLogoURL;
    }

    public String getInstallerBGColor() {
        return installerBGColor;
    }

    public void setInstallerBGColor(String mInstallerBGColor) {
        this.installerBGColor = mInstallerBGColor;
    }

    /**
     * The text begins with ClassPojo and covers the ten fields from crefferer through
     * installerBGColor.
     */
    @Override
    public String toString() {
        return "ClassPojo [crefferer = " + crefferer + ", hsWidgetIcon = " + hsWidgetIcon + ", lobbyBGColor = "
                + lobbyBGColor + ", hsWidgetName = " + hsWidgetName + ", installerTextColor = " + installerTextColor
                + ", welcomeScreenText = " + welcomeScreenText + ", defaultSupportURL = " + defaultSupportURL
                + ", lobbytextColor = " + lobbytextColor + ", lobbyLogoURL = " + lobbyLogoURL
                + ", installerBGColor = " + installerBGColor + "]";
    }

    /**
     * installerWidgetIcon, installerIcon and licenseeName have getters only, so their values come
     * solely from deserialization.
     */
    public String getInstallerWidgetIcon() {
        return installerWidgetIcon;
    }

    public String getInstallerIcon() {
        return installerIcon;
    }

    public String getLicenseeName() {
        return licenseeName;
    }

    public String getDomainsList() {
        return domainsList;
    }

    public void setDomainsList(String domainsList) {
        this.domainsList = domainsList;
    }

    public String getDomainList() {
        return domainList;
    }

    public void setDomainList(String domainList) {
        this.domainList = domainList;
    }
}
