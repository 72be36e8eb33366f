package com.belritra.tictoz.entity;

import com.belritra.tictoz.LinkApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed link: its info and the video and audio formats it can be downloaded in. Gson fills it
 * from the whole parse reply; sourceUrl is the link it was parsed from.
 */
public class OriginDownloadData {
    private CodeBean code;
    private DataBean data;
    private String sourceUrl;

    /**
     * A stand-in built from a row that has not been parsed: its info, and the row's own link as
     * the format of each kind the row has.
     */
    public static OriginDownloadData getFackDownloadData(SearchResultEntity entity) {
        OriginDownloadData downloadData = new OriginDownloadData();
        downloadData.sourceUrl = entity.getUrl();
        DataBean dataBean = new DataBean();
        dataBean.info = new DataBean.InfoBean();
        dataBean.info.title = entity.getTitle();
        dataBean.info.thumbnail = entity.getThumbnail();
        dataBean.info.duration = entity.getDuration();
        dataBean.videos = new ArrayList<>();
        dataBean.audios = new ArrayList<>();
        if (entity.isVideoExist()) {
            DataBean.VideosBean video = new DataBean.VideosBean();
            video.url = entity.getUrl();
            video.formatNote = entity.getExt();
            dataBean.videos.add(video);
        }
        if (entity.isAudioExist()) {
            DataBean.AudiosBean audio = new DataBean.AudiosBean();
            audio.url = entity.getUrl();
            audio.formatNote = entity.getExt();
            dataBean.audios.add(audio);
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

        /**
         * The video in the user's default quality, else the first one; null when there is none.
         */
        public void setDefaultVideo() {
            defaultVideo = videos == null || videos.isEmpty() ? null : videos.get(0);
            if (videos != null) {
                for (VideosBean video : videos) {
                    if (isDefaultQuality(video.formatNote)) {
                        defaultVideo = video;
                        break;
                    }
                }
            }
        }

        /**
         * The audio in the user's default quality, else the first one; null when there is none.
         */
        public void setDefaultAudio() {
            defaultAudio = audios == null || audios.isEmpty() ? null : audios.get(0);
            if (audios != null) {
                for (AudiosBean audio : audios) {
                    if (isDefaultQuality(audio.formatNote)) {
                        defaultAudio = audio;
                        break;
                    }
                }
            }
        }

        private static boolean isDefaultQuality(String formatNote) {
            String quality = LinkApplication.getApplication().getDefaultQuality();
            return quality.length() > 0 && quality.equalsIgnoreCase(formatNote);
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

        public static class VideosBean {
            private String url;
            private String formatNote;

            public String getUrl() {
                return url;
            }

            public String getFormatNote() {
                return formatNote;
            }
        }

        public static class AudiosBean {
            private String url;
            private String formatNote;

            public String getUrl() {
                return url;
            }

            public String getFormatNote() {
                return formatNote;
            }
        }
    }
}
