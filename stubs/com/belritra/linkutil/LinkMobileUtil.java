/*
 * Every search or parse call takes the next id from a counter that starts after 1000 and returns
 * it at once; 100 ms later on the main looper, locate() classifies the URL, answer() builds the
 * reply, and each listener of that kind gets it, with status 0 only for error "0000". Keyword,
 * list and channel results are cut into pages of four, chosen by a page or token parameter, and
 * nextPage is rebuilt from the URL with that parameter replaced.
 */
package com.belritra.linkutil;

import android.os.Handler;
import android.os.Looper;

import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.tictoz.LinkApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the maker's link engine, which reads video sites. This one reads the catalog
 * linkutil/catalog.json on the class path and answers from the URL it is given: a keyword search,
 * a link to one entry, a channel or account tab, a playlist or hashtag. Each reply is posted a
 * little later on the main looper to every listener set (each keeps to its own ids), in the JSON
 * the search screen reads. Media URLs point at the web API stand-in.
 */
public class LinkMobileUtil {
    private static final int PAGE_SIZE = 4;
    private static final long DELAY = 100;
    private static final List<String> TABS = Arrays.asList("videos", "shorts", "streams", "like", "favorites");
    private static final List<String> ENTRY_PATHS = Arrays.asList("video", "shorts", "p");
    private static LinkMobileUtil mInstance;
    private final AtomicInteger mIds = new AtomicInteger(1000);
    private final JsonObject mCatalog;
    private final List<OnSearchListener> mSearchListeners = new ArrayList<>();
    private final List<OnParseRemoteUrlListener> mParseListeners = new ArrayList<>();

    private LinkMobileUtil() {
        mCatalog = JsonParser.parseReader(new InputStreamReader(LinkMobileUtil.class.getClassLoader()
                .getResourceAsStream("linkutil/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static synchronized LinkMobileUtil get() {
        if (mInstance == null) {
            mInstance = new LinkMobileUtil();
        }
        return mInstance;
    }

    public void setSearchListener(OnSearchListener listener) {
        if (!mSearchListeners.contains(listener)) {
            mSearchListeners.add(listener);
        }
    }

    public void setParseListener(OnParseRemoteUrlListener listener) {
        if (!mParseListeners.contains(listener)) {
            mParseListeners.add(listener);
        }
    }

    public int search(String url, String cookies) {
        return post(url, cookies, false);
    }

    public int parseRemoteUrl(String url, String cookies) {
        return post(url, cookies, true);
    }

    private int post(final String url, final String cookies, final boolean parse) {
        final int id = mIds.incrementAndGet();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject reply = answer(url, cookies, parse);
                int status = "0000".equals(reply.getAsJsonObject("code").get("error").getAsString()) ? 0 : 1;
                if (parse) {
                    for (OnParseRemoteUrlListener listener : new ArrayList<>(mParseListeners)) {
                        listener.onParseRemoteResponse(id, status, reply.toString());
                    }
                } else {
                    for (OnSearchListener listener : new ArrayList<>(mSearchListeners)) {
                        listener.onSearchResponse(id, status, reply.toString());
                    }
                }
            }
        }, DELAY);
        return id;
    }

    public boolean isSearchlistUrl(String url) {
        String[] at = locate(url);
        return at != null && ("ch".equals(at[1]) || "pl".equals(at[1]));
    }

    /**
     * Reads a URL as {site, kind, key, tab, page}: kind "k" keyword, "e" entry, "pl" playlist or
     * hashtag, "ch" channel or account. Null when no site of the catalog has the host.
     */
    private String[] locate(String url) {
        String[] parts = url.trim().split("[?&#]");
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            params.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        List<String> segs = new ArrayList<>();
        for (String seg : parts[0].replaceFirst("^[a-zA-Z]+://", "").split("/")) {
            if (!seg.isEmpty()) {
                segs.add(seg);
            }
        }
        String host = segs.isEmpty() ? "" : segs.remove(0).toLowerCase();
        String site = null;
        for (Map.Entry<String, JsonElement> s : mCatalog.getAsJsonObject("sites").entrySet()) {
            for (JsonElement h : s.getValue().getAsJsonObject().getAsJsonArray("h")) {
                if (host.equals(h.getAsString()) || host.endsWith("." + h.getAsString())) {
                    site = s.getKey();
                }
            }
        }
        if (site == null) {
            return null;
        }
        String page = params.containsKey("page") ? params.get("page") : params.get("token");
        String last = segs.isEmpty() ? "" : segs.get(segs.size() - 1);
        String tab = TABS.contains(last) ? last : "videos";
        String query = params.containsKey("q") ? params.get("q") : params.get("query");
        if (query != null) {
            return new String[]{site, "k", query, tab, page};
        }
        if (params.containsKey("list") && params.containsKey("BelriTraList")) {
            return new String[]{site, "pl", params.get("list"), tab, page};
        }
        if (params.containsKey("v")) {
            return new String[]{site, "e", params.get("v"), tab, page};
        }
        if (host.equals("youtu.be") && !segs.isEmpty()) {
            return new String[]{site, "e", segs.get(0), tab, page};
        }
        for (int i = 0; i < segs.size() - 1; i++) {
            if (ENTRY_PATHS.contains(segs.get(i))) {
                return new String[]{site, "e", segs.get(i + 1), tab, page};
            }
        }
        if (site.equals("sc") && segs.size() == 2 && !TABS.contains(last)) {
            return new String[]{site, "e", last, tab, page};
        }
        if (params.containsKey("list")) {
            return new String[]{site, "pl", params.get("list"), tab, page};
        }
        for (int i = 0; i < segs.size() - 1; i++) {
            if (segs.get(i).equals("playlist")) {
                return new String[]{site, "pl", segs.get(i + 1), tab, page};
            } else if (segs.get(i).equals("tag")) {
                return new String[]{site, "pl", "#" + segs.get(i + 1), tab, page};
            } else if (segs.get(i).equals("channel")) {
                return new String[]{site, "ch", segs.get(i + 1), tab, page};
            }
        }
        for (String seg : segs) {
            if (seg.startsWith("@")) {
                return new String[]{site, "ch", seg, tab, page};
            }
        }
        return new String[]{site, "e", "", tab, page};
    }

    /**
     * The whole reply to a search (parse false) or a parse (parse true) of the URL.
     */
    private JsonObject answer(String url, String cookies, boolean parse) {
        String[] at = locate(url);
        if (at == null) {
            return code("20002", "No script for this site");
        }
        JsonObject site = mCatalog.getAsJsonObject("sites").getAsJsonObject(at[0]);
        String ext = site.has("vi") ? "mp4" : "mp3";
        int page = at[4] != null && at[4].matches("\\d+") ? Integer.parseInt(at[4]) : 0;
        JsonArray rows = new JsonArray();
        JsonObject header = null;
        if (at[1].equals("k")) {
            if (parse) {
                return code("10002", "No data");
            }
            String keyword = decode(at[2]).toLowerCase();
            for (JsonElement el : mCatalog.getAsJsonArray("e")) {
                JsonObject e = el.getAsJsonObject();
                boolean match = at[0].equals(e.get("s").getAsString());
                for (String word : keyword.trim().split("\\s+")) {
                    match = match && e.get("t").getAsString().toLowerCase().contains(word);
                }
                if (match) {
                    rows.add(row(e.get("t").getAsString(), e.get("th").getAsString(), pageUrl(e), ext, e.get("d").getAsString()));
                }
            }
        } else {
            JsonObject item = null;
            for (JsonElement el : mCatalog.getAsJsonArray(at[1])) {
                JsonObject o = el.getAsJsonObject();
                if (at[0].equals(o.get("s").getAsString()) && (at[2].equals(o.get("id").getAsString())
                        || (o.has("uc") && at[2].equals(o.get("uc").getAsString())))) {
                    item = o;
                }
            }
            if (item == null) {
                return code("10002", "No data");
            }
            if (item.has("priv")) {
                return code("10005", "This content is private");
            }
            if ((item.has("lg") || site.has("ck")) && (cookies == null || cookies.isEmpty())) {
                JsonObject reply = code("10003", "Login required");
                reply.getAsJsonObject("code").addProperty("redirect_url",
                        String.format(site.get("lg").getAsString(), URLEncoder.encode(url.trim(), StandardCharsets.UTF_8)));
                return reply;
            }
            if (item.has("lim")) {
                return code("10006", item.get("lim").getAsString());
            }
            if (has(item, "hide", at[3])) {
                return code(at[3].equals("like") ? "30007" : "30005", "This tab is private");
            }
            if (at[1].equals("e") && !item.has("ph")) {
                JsonObject reply = code("0000", "");
                reply.getAsJsonObject("code").addProperty("source_url", pageUrl(item));
                reply.add("data", info(item, site));
                return reply;
            }
            if (parse) {
                return code("10002", "No data");
            }
            if (at[1].equals("e")) {
                // a post of photos: one photo row (bit 4) per picture
                JsonArray files = item.getAsJsonArray("ph");
                for (int i = 0; i < files.size(); i++) {
                    String file = files.get(i).getAsString();
                    JsonObject row = row(item.get("t").getAsString() + " " + (i + 1), file, media(file),
                            file.substring(file.lastIndexOf('.') + 1), "");
                    row.addProperty("bit", 4);
                    rows.add(row);
                }
            } else {
                String id = item.get("id").getAsString();
                for (JsonElement el : mCatalog.getAsJsonArray("e")) {
                    JsonObject e = el.getAsJsonObject();
                    boolean match;
                    if (at[1].equals("pl")) {
                        match = has(e, "pl", id);
                    } else if (at[3].equals("like")) {
                        match = has(e, "lk", id);
                    } else if (at[3].equals("favorites")) {
                        match = has(e, "fv", id);
                    } else {
                        match = id.equals(e.get("c").getAsString())
                                && at[3].equals(e.has("k") ? e.get("k").getAsString() : "videos");
                    }
                    if (match) {
                        rows.add(row(e.get("t").getAsString(), e.get("th").getAsString(), pageUrl(e), ext, e.get("d").getAsString()));
                    }
                }
                header = new JsonObject();
                header.addProperty("title", item.get("t").getAsString());
                header.addProperty("videoCount", String.valueOf(rows.size()));
                header.addProperty("creator", item.has("by") ? item.get("by").getAsString() : item.get("t").getAsString());
                JsonObject cover = new JsonObject();
                cover.addProperty("url", media(item.get("th").getAsString()));
                JsonArray covers = new JsonArray();
                covers.add(cover);
                header.add("cover", covers);
            }
        }
        if (rows.size() <= page * PAGE_SIZE) {
            return code("10002", "No data");
        }
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(rows.size(), (page + 1) * PAGE_SIZE); i++) {
            items.add(rows.get(i));
        }
        boolean more = rows.size() > (page + 1) * PAGE_SIZE;
        String key = at[0].equals("yt") && at[1].equals("k") ? "token" : "page";
        String base = url.trim().replaceAll("[?&](page|token)=[^&#]*", "");
        JsonObject data = new JsonObject();
        data.add("items", items);
        if (header != null) {
            data.add("header", header);
        }
        data.add("fit", new JsonArray());
        data.addProperty("nextPage", more ? base + (base.contains("?") ? "&" : "?") + key + "=" + (page + 1) : "");
        data.addProperty("nextPageToken", more ? String.valueOf(page + 1) : "");
        data.addProperty("is_next_page", more);
        data.addProperty("audioExists", site.has("au"));
        data.addProperty("videoExists", site.has("vi"));
        JsonObject reply = code("0000", "");
        reply.getAsJsonObject("code").addProperty("cate_id", site.has("cate") ? site.get("cate").getAsInt() : 1);
        reply.add("data", data);
        return reply;
    }

    private JsonObject row(String title, String thumbnail, String url, String ext, String duration) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("thumbnail", media(thumbnail));
        row.addProperty("url", url);
        row.addProperty("duration", duration);
        row.addProperty("ext", ext);
        row.addProperty("fileName", title + "." + ext);
        return row;
    }

    /**
     * data of one entry: info, its video and audio formats (files on the web API's media path) and meta.
     */
    private JsonObject info(JsonObject e, JsonObject site) {
        JsonObject info = new JsonObject();
        info.addProperty("title", e.get("t").getAsString());
        info.addProperty("thumbnail", media(e.get("th").getAsString()));
        info.addProperty("description", "By " + e.get("c").getAsString());
        info.addProperty("duration", e.get("d").getAsString());
        info.addProperty("view_count", e.get("v").getAsString());
        info.addProperty("publishedAt", e.get("at").getAsString());
        JsonObject meta = new JsonObject();
        meta.addProperty("id", e.get("id").getAsString());
        JsonObject data = new JsonObject();
        data.add("info", info);
        data.add("videos", formats(site.has("vi") ? site.get("vi").getAsString() : null, "vf"));
        data.add("audios", formats(site.get("au").getAsString(), "af"));
        data.add("meta", meta);
        return data;
    }

    private JsonArray formats(String file, String notes) {
        JsonArray list = new JsonArray();
        if (file != null) {
            for (JsonElement note : mCatalog.getAsJsonArray(notes)) {
                JsonObject format = new JsonObject();
                format.addProperty("url", media(file));
                format.addProperty("formatNote", note.getAsString());
                list.add(format);
            }
        }
        return list;
    }

    private JsonObject code(String error, String msg) {
        JsonObject code = new JsonObject();
        code.addProperty("error", error);
        code.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("code", code);
        return reply;
    }

    private boolean has(JsonObject e, String field, String id) {
        return e.has(field) && e.getAsJsonArray(field).contains(new JsonPrimitive(id));
    }

    private String pageUrl(JsonObject e) {
        return String.format(mCatalog.getAsJsonObject("sites").getAsJsonObject(e.get("s").getAsString()).get("u").getAsString(),
                e.get("id").getAsString(), e.get("c").getAsString());
    }

    /**
     * A media file's URL on the web API stand-in, from the host setting at reply time.
     */
    private String media(String file) {
        return LinkApplication.getApplication().getHost() + "media/" + file;
    }

    private String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
