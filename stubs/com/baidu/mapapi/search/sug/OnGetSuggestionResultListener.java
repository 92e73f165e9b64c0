// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search, not served here): receives suggestions.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
