/*
 * Holds image references: a current item, one local id and one server id, plus lists of local ids
 * and urls. Local ids are normalized as they are added so each stored entry carries a URI scheme.
 * Urls added one at a time are kept free of duplicates.
 */
package com.youdao.jssdk.model;

import android.net.Uri;

import java.util.ArrayList;

import base.BaseModel;

public class ImageInfo extends BaseModel {

    private String current;
    private String localId;
    private String serverId;
    private ArrayList<String> localIds = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();

    public void addLocalId(String localId) {
        Uri uri = Uri.parse(localId);
        if (uri.getScheme() == null) {
            localId = "file://" + localId;
        }
        this.localIds.add(localId);
    }

    public void addLocalIds(ArrayList<String> localIds) {
        // Null or empty input leaves the list untouched.
        if (localIds == null || localIds.size() == 0) return;
        for (String localId : localIds) {
            this.addLocalId(localId);
        }
    }

    public void addUrl(String url) {
        if (!this.urls.contains(url)) {
            this.urls.add(url);
        }
    }

    public String getCurrent() {
        return current;
    }

    public String getLocalId() {
        return localId;
    }

    public ArrayList<String> getLocalIds() {
        return localIds;
    }

    public String getServerId() {
        return serverId;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Replaces the list as given, so its entries are not deduplicated, and later addUrl calls work
     * on this same list.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }
}
