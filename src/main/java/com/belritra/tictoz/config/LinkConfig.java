package com.belritra.tictoz.config;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.tictoz.R;
import com.belritra.tictoz.entity.BannerEntity;
import com.belritra.tictoz.entity.OriginDownloadData;
import com.belritra.tictoz.entity.SearchResultEntity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON texts of the download events (20005 one file, 20007 a batch) and of the ads.
 */
public class LinkConfig {

    /**
     * One file to download (event 20005, or an item of a batch, whose media is found by parsing
     * url). Field names match SearchResultEntity's, so batch items are written from the rows.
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
        public String param;
        public String meta;
    }

    /**
     * Event 20007: source pages to parse, with the kind ("music"/"video") and quality wanted.
     */
    public static class BatchInfo {
        public String kind;
        public String quality;
        public String location;
        public List<DownloadInfo> items;
    }

    public static String getBatchDownloadJson(Context context, List<SearchResultEntity> entities, String kind, String quality) {
        JsonObject batch = new JsonObject();
        batch.addProperty("kind", kind);
        batch.addProperty("quality", quality);
        batch.addProperty("location", LocalFolderUpgrade.Instance().getLocalDir() + context.getString(R.string.app_name));
        batch.add("items", new Gson().toJsonTree(entities));
        return batch.toString();
    }

    /**
     * A parsed video; title, when not empty, replaces the info's title.
     */
    public static String getDownloadJson(String sourceUrl, OriginDownloadData.DataBean.InfoBean info, String title, Object format, String location, String param, Object meta) {
        DownloadInfo d = new DownloadInfo();
        d.url = sourceUrl;
        d.title = TextUtils.isEmpty(title) ? info.getTitle() : title;
        d.thumbnail = info.getThumbnail();
        d.duration = info.getDuration();
        d.meta = meta == null ? "" : GsonUtils.jsonToString(meta);
        return toJson(d, format, location, param);
    }

    /**
     * A result row that was not parsed.
     */
    public static String getDownloadJson(String url, String fileName, String duration, String thumbnail, Object format, String location, String param) {
        DownloadInfo d = new DownloadInfo();
        d.url = url;
        d.title = fileName;
        d.thumbnail = thumbnail;
        d.duration = duration;
        d.meta = "";
        return toJson(d, format, location, param);
    }

    /**
     * The banners of an ad reply's data text; empty when it cannot be read.
     */
    public static List<BannerEntity> getBannerData(String json) {
        try {
            List<BannerEntity> list = new Gson().fromJson(json, new TypeToken<List<BannerEntity>>() {
            }.getType());
            return list == null ? new ArrayList<BannerEntity>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The first banner on the bar that has broadcasts, from an AdvPresenter reply; null if none.
     */
    public static BannerEntity getBanner(Object result, String bar) {
        ResponseBean response = (ResponseBean) result;
        if (response == null || response.getCode() == null || !"00000".equals(response.getCode().getError()) || !(response.getData() instanceof String)) {
            return null;
        }
        for (BannerEntity banner : getBannerData((String) response.getData())) {
            if (banner.getBroadcastRect() != null && bar.equals(banner.getBroadcastRect().getBar()) && banner.getBroadcasts() != null && !banner.getBroadcasts().isEmpty()) {
                return banner;
            }
        }
        return null;
    }

    private static String toJson(DownloadInfo d, Object format, String location, String param) {
        if (format instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) format;
            d.mediaUrl = bean.getUrl();
            d.quality = bean.getFormatNote();
            d.kind = "video";
        } else if (format instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) format;
            d.mediaUrl = bean.getUrl();
            d.quality = bean.getFormatNote();
            d.kind = "music";
        } else {
            d.mediaUrl = d.url;
            d.quality = "";
            d.kind = "video";
        }
        d.downloadLocation = location;
        d.param = param;
        return GsonUtils.jsonToString(d);
    }
}
