/*
 * One search row: fields Gson fills from the reply, plus transient fields the search screen sets,
 * namely the parser callback id and the download data. getDownloadInfo builds download data from
 * the row itself and keeps it in the same downloadData slot that setDownloadData fills after a
 * parse. setDownloadData always replaces the slot, while getDownloadInfo never replaces an
 * existing value.
 */
package com.belritra.tictoz.entity;

import android.content.Context;

/**
 * A row of a search result: one video, song or photo of a site. Gson fills it from an item of
 * SearchResults.items; the rest is set by the search screen.
 */
public class SearchResultEntity extends BaseMultiEntity {
    private String title;
    private String thumbnail;
    private String url;
    private String duration;
    private int bit;
    /**
     * Becomes the format note of every format that getFackDownloadData builds from this row.
     */
    private String ext;
    private String fileName;
    private String description;
    private String viewCount;
    private String publishedAt;
    /**
     * Written only through setDownloadLocation; no getter returns this folder.
     */
    private String downloadLocation;
    private int fileId;
    private boolean audioExist;
    private boolean videoExist;
    private boolean specialSearch;
    /**
     * transient, so Gson neither fills nor writes it; -1 means no parse is tied to this row.
     */
    private transient int callbackId = -1;
    /**
     * Null until setDownloadData or getDownloadInfo fills it.
     */
    private transient OriginDownloadData downloadData;

    public SearchResultEntity() {
    }

    /**
     * A row built by hand keeps both flags false and ext null, so getDownloadInfo gives empty
     * format lists unless the flags are set first.
     */
    public SearchResultEntity(String title, String thumbnail, String url, String duration) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
        this.duration = duration;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public OriginDownloadData getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(OriginDownloadData downloadData) {
        this.downloadData = downloadData;
    }

    /**
     * The download data of a row that is offered without parsing: built from the row itself the
     * first time and kept as its download data.
     */
    public OriginDownloadData getDownloadInfo() {
        // The data is built once from the fields as they are at that moment; later setTitle or
        // setUrl calls do not change it.
        if (downloadData == null) {
            downloadData = OriginDownloadData.getFackDownloadData(this);
        }
        return downloadData;
    }

    /**
     * The download data kept on this row (see getDownloadInfo); the folder is set apart with
     * setDownloadLocation(String).
     */
    public OriginDownloadData getDownloadLocation(Context context) {
        // Returns the same object as getDownloadData, which is null until set.
        return downloadData;
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public int getBit() {
        return bit;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getExt() {
        return ext;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    /**
     * These two flags decide which lists of the download data built from this row get an entry.
     */
    public boolean isAudioExist() {
        return audioExist;
    }

    public void setAudioExist(boolean audioExist) {
        this.audioExist = audioExist;
    }

    public boolean isVideoExist() {
        return videoExist;
    }

    public void setVideoExist(boolean videoExist) {
        this.videoExist = videoExist;
    }

    public boolean isSpecialSearch() {
        return specialSearch;
    }

    public void setSpecialSearch(boolean specialSearch) {
        this.specialSearch = specialSearch;
    }
}
