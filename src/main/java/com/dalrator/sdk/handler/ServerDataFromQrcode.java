/*
 * Mutable bean for server details read from a QR code: an AppInfo object plus string fields for
 * the server's name, version, country, description, store and REST URLs, modify time and a secret
 * key. Every value, including disabled, is kept as a raw String with no parsing or checks. Each
 * getter returns exactly what its setter last stored, or null if it was never set.
 */
package com.dalrator.sdk.handler;

import com.dalrator.myapp.appinfo.AppInfo;

public class ServerDataFromQrcode {
    /**
     * Held by reference; setAppUpdate stores the passed instance itself.
     */
    private AppInfo appUpdate;
    
    /**
     * Kept as text rather than a boolean, so callers must interpret its value themselves.
     */
    private String disabled;
    private String exportcmdId;
    private String app_id;
    private String server_name;
    /**
     * Stored as text, so any version comparison is left to the caller.
     */
    private String version;
    private String country;
    private String description;
    private String google_play_url;
    private String store_url;
    private String rest_url;
    private String modify_time;
    /**
     * Stored like the other fields; this class has no toString, so it is not printed here.
     */
    private String secretKey;
    public AppInfo getAppUpdate() {
        return appUpdate;
    }
    public void setAppUpdate(AppInfo appUpdate) {
        this.appUpdate = appUpdate;
    }
    public String getDisabled() {
        return disabled;
    }
    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getGoogle_play_url() {
        return google_play_url;
    }
    public void setGoogle_play_url(String google_play_url) {
        this.google_play_url = google_play_url;
    }
    public String getApp_id() {
        return app_id;
    }
    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
    public String getModify_time() {
        return modify_time;
    }
    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }
    public String getRest_url() {
        return rest_url;
    }
    public void setRest_url(String rest_url) {
        this.rest_url = rest_url;
    }
    public String getSecretKey() {
        return secretKey;
    }
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
    public String getExportcmdId() {
        return exportcmdId;
    }
    public void setExportcmdId(String exportcmdId) {
        this.exportcmdId = exportcmdId;
    }
    public String getServer_name() {
        return server_name;
    }
    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getStore_url() {
        return store_url;
    }
    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }
    
    
}
