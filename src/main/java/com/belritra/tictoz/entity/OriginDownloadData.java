/*
 * A Gson model of a parse reply: code carries an error, and data carries the info plus the video
 * and audio format lists. sourceUrl is set by code through getFackDownloadData or setSourceUrl.
 * getFackDownloadData builds the same shape from an unparsed search row, so the format dialog
 * treats both alike. DataBean picks transient default formats from the app's default quality;
 * setDefaultVideo and setDefaultAudio must run before the default getters return anything.
 */
package com.belritra.tictoz.entity;

import com.belritra.tictoz.LinkApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed link (the whole parse reply): its info and the video and audio formats it offers.
 */
public class OriginDownloadData {
    private CodeBean code;
    private DataBean data;
    private String sourceUrl;

    /**
     * Built from a row that was not parsed: its info, and its own link as the format of each kind it has.
     */
    public static OriginDownloadData getFackDownloadData(SearchResultEntity entity) {
        OriginDownloadData downloadData = new OriginDownloadData();
        downloadData.sourceUrl = entity.getUrl();
        DataBean dataBean = new DataBean();
        dataBean.info = new DataBean.InfoBean();
        dataBean.info.title = entity.getTitle();
        dataBean.info.thumbnail = entity.getThumbnail();
        dataBean.info.duration = entity.getDuration();
        // Both lists are always created, so callers can copy them without null checks; a row with
        // neither flag gives two empty lists.
        dataBean.videos = new ArrayList<>();
        dataBean.audios = new ArrayList<>();
        if (entity.isVideoExist()) {
            // The format's url is the row's own link and its note is the row's ext, so a row with
            // ext "mp4" shows "mp4" in the list.
            dataBean.videos.add(DataBean.FormatBean.of(new DataBean.VideosBean(), entity));
        }
        if (entity.isAudioExist()) {
            dataBean.audios.add(DataBean.FormatBean.of(new DataBean.AudiosBean(), entity));
        }
        downloadData.data = dataBean;
        return downloadData;
    }

    public CodeBean getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public static class CodeBean {
        private String error;

        public String getError() {
            return error;
        }
    }

    public static class DataBean {
        private InfoBean info;
        private List<VideosBean> videos;
        private List<AudiosBean> audios;
        private Object meta;
        /**
         * transient keeps Gson from reading or writing these fields; they stay null until the
         * setters run.
         */
        private transient VideosBean defaultVideo;
        private transient AudiosBean defaultAudio;

        public InfoBean getInfo() {
            return info;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public List<AudiosBean> getAudios() {
            return audios;
        }

        public Object getMeta() {
            return meta;
        }

        public void setDefaultVideo() {
            defaultVideo = pickDefault(videos);
        }

        public void setDefaultAudio() {
            defaultAudio = pickDefault(audios);
        }

        /**
         * The format in the user's default quality, else the first one; null when there is none.
         */
        private static <T extends FormatBean> T pickDefault(List<T> formats) {
            if (formats == null || formats.isEmpty()) {
                return null;
            }
            // The default quality must be non-null. The match ignores case, so "720P" matches a
            // note of "720p", and a null note never matches.
            String quality = LinkApplication.getApplication().getDefaultQuality();
            for (T format : formats) {
                if (quality.equalsIgnoreCase(format.getFormatNote())) {
                    return format;
                }
            }
            // With no match the first format wins: notes "1080p" and "720p" with default "480p"
            // give the 1080p entry.
            return formats.get(0);
        }

        public VideosBean getDefaultVideo() {
            return defaultVideo;
        }

        public AudiosBean getDefaultAudio() {
            return defaultAudio;
        }

        public static class InfoBean {
            private String title;
            private String thumbnail;
            private String description;
            private String duration;
            /**
             * Named as the reply's JSON key, since Gson matches field names as written.
             */
            private String view_count;
            private String publishedAt;

            public String getTitle() {
                return title;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getDescription() {
                return description;
            }

            public String getDuration() {
                return duration;
            }

            public String getView_count() {
                return view_count;
            }

            public String getPublishedAt() {
                return publishedAt;
            }
        }

        /**
         * Shared by both kinds; the two subclasses let lists and the dialog tell video from audio
         * by type.
         */
        public static class FormatBean {
            private String url;
            private String formatNote;

            static <T extends FormatBean> T of(T format, SearchResultEntity entity) {
                // The argument is assigned through a FormatBean variable because private fields
                // cannot be reached through a type variable. The typed argument is returned so
                // callers keep the subtype.
                FormatBean bean = format;
                bean.url = entity.getUrl();
                bean.formatNote = entity.getExt();
                return format;
            }

            public String getUrl() {
                return url;
            }

            public String getFormatNote() {
                return formatNote;
            }
        }

        public static class VideosBean extends FormatBean {
        }

        public static class AudiosBean extends FormatBean {
        }
    }
}
