/*
 * A mutable link with its title, duration and thumbnail, all kept as text. Unlike
 * OriginDownloadData it has setters, so code can build one by hand, and it carries no formats.
 */
package com.belritra.tictoz.entity;

/**
 * A link with its title, duration and cover, as handed to the "add to playlist" dialog.
 */
public class OriginParseData {
    private String url;
    private InfoBean info;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * A separate InfoBean from OriginDownloadData's, holding only these three fields; duration is
     * text, not a number.
     */
    public static class InfoBean {
        private String title;
        private String duration;
        private String thumbnail;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
