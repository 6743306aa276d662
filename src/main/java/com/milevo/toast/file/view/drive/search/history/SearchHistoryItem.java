/*
 * Holds two strings that are set only in the constructor and read back through the getters; key
 * holds the name, not the enum itself.
 */
package com.milevo.toast.file.view.drive.search.history;

/**
 * One past search: the keyword and the name of its ObjectApiQueryBuilder.QueryKey. Stored as JSON.
 */
public class SearchHistoryItem {
    private String keyword;
    private String key;

    public SearchHistoryItem(String keyword, String key) {
        this.keyword = keyword;
        this.key = key;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getKey() {
        return key;
    }
}
