/*
 * A Gson model of one list-search page: its rows, an optional channel or playlist header, and
 * paging data kept as the reply gives it. audioExists and videoExists describe the whole page,
 * while each row carries its own audioExist and videoExist flags.
 */
package com.belritra.tictoz.entity;

import java.util.List;

/**
 * One page of a list search (the `data` of a search reply that is not a single video).
 */
public class SearchResults {
    private List<SearchResultEntity> items;
    private HeaderBean header;
    private List<FitBean> fit;
    private String nextPage;
    private String nextPageToken;
    private boolean is_next_page;
    private boolean audioExists;
    private boolean videoExists;

    public List<SearchResultEntity> getItems() {
        return items;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public List<FitBean> getFit() {
        return fit;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * The getter name follows the JSON key is_next_page, which the field keeps so that Gson can
     * bind it.
     */
    public boolean isIs_next_page() {
        return is_next_page;
    }

    public boolean audioExists() {
        return audioExists;
    }

    public boolean videoExists() {
        return videoExists;
    }

    /**
     * Has no fields, so Gson reads each fit entry as an empty object and only the count of entries
     * is kept.
     */
    public static class FitBean {
    }

    /**
     * The channel or playlist a page belongs to.
     */
    public static class HeaderBean {
        private String title;
        /**
         * Kept as text as given, not as a number.
         */
        private String videoCount;
        private String creator;
        /**
         * Each cover holds just a URL.
         */
        private List<CoverBean> cover;

        public String getTitle() {
            return title;
        }

        public String getVideoCount() {
            return videoCount;
        }

        public String getCreator() {
            return creator;
        }

        public List<CoverBean> getCover() {
            return cover;
        }

        public static class CoverBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
