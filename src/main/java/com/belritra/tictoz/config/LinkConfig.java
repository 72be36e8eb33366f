/*
 * Builds the JSON strings passed to the download flow and reads banner ads out of server replies.
 * A single download becomes a DownloadInfo written by GsonUtils. A batch is a JSON object whose
 * items are the SearchResultEntity list written as is. Banner lookup unpacks a ResponseBean whose
 * data is itself a JSON array string.
 */
package com.belritra.tictoz.config;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.OriginDownloadData;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.utils.gson.GsonUtils;

import java.util.List;

/**
 * The JSON texts of the download events (20005 one file, 20007 a batch) and of the ads.
 */
public class LinkConfig {

    /**
     * One file to download; field names match SearchResultEntity's, so batch rows read as these.
     */
    public static class DownloadInfo {
        public String url;
        public String title;
        public String thumbnail;
        public String duration;
        public String downloadLocation;
        public String mediaUrl;
        public String quality;
        public String kind;
    }

    /**
     * Event 20007: source pages to parse, with the kind ("music"/"video") and quality wanted.
     */
    public static class BatchInfo {
        public String kind;
        public String quality;
        public List<DownloadInfo> items;
    }

    public static String getBatchDownloadJson(Context context, List<SearchResultEntity> entities, String kind, String quality) {
        JsonObject batch = new JsonObject();
        batch.addProperty("kind", kind);
        batch.addProperty("quality", quality);
        // Entities go through Gson's field reflection, so each item's keys are
        // SearchResultEntity's field names.
        batch.add("items", new Gson().toJsonTree(entities));
        return batch.toString();
    }

    /**
     * A parsed video; title, when not empty, replaces the info's title.
     */
    public static String getDownloadJson(String sourceUrl, OriginDownloadData.DataBean.InfoBean info, String title, Object format, String location, String param, Object meta) {
        // Duration and thumbnail always come from info; only the title can be replaced.
        return getDownloadJson(sourceUrl, TextUtils.isEmpty(title) ? info.getTitle() : title, info.getDuration(), info.getThumbnail(), format, location, param);
    }

    /**
     * format is the chosen VideosBean or AudiosBean.
     */
    public static String getDownloadJson(String url, String fileName, String duration, String thumbnail, Object format, String location, String param) {
        // Turning format into a JSON tree lets url and formatNote be read without knowing whether
        // it is a video or an audio bean. Both fields must be present, or the get calls below
        // return null and getAsString throws.
        JsonObject media = new Gson().toJsonTree(format).getAsJsonObject();
        DownloadInfo d = new DownloadInfo();
        d.url = url;
        d.title = fileName;
        d.thumbnail = thumbnail;
        d.duration = duration;
        d.downloadLocation = location;
        d.mediaUrl = media.get("url").getAsString();
        d.quality = media.get("formatNote").getAsString();
        // Any format that is not a VideosBean, an AudiosBean included, is marked music.
        d.kind = format instanceof OriginDownloadData.DataBean.VideosBean ? "video" : "music";
        return GsonUtils.jsonToString(d);
    }

    /**
     * The banners of an ad reply's data text.
     */
    public static List<BannerEntity> getBannerData(String json) {
        // The anonymous TypeToken subclass keeps the List<BannerEntity> element type available to
        // Gson at run time.
        return new Gson().fromJson(json, new TypeToken<List<BannerEntity>>() {
        }.getType());
    }

    /**
     * The banner on the bar in an AdvPresenter reply; null if none.
     */
    public static BannerEntity getBanner(Object result, String bar) {
        ResponseBean response = (ResponseBean) result;
        // Only a reply with error code "00000" and string data is searched; a null result or any
        // other reply gives null.
        if (response != null && "00000".equals(response.getCode().getError()) && response.getData() instanceof String) {
            for (BannerEntity banner : getBannerData((String) response.getData())) {
                // The first banner whose broadcast rect bar equals bar is returned, and later
                // matches are ignored.
                if (bar.equals(banner.getBroadcastRect().getBar())) {
                    return banner;
                }
            }
        }
        return null;
    }
}
