// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search, not served here): place suggestions while typing.
// It answers from the run's table of places (core.Places): those whose name or address holds
// the keyword, the ones in the option's city first. The answer comes later on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword;
        if (destroyed || keyword == null || keyword.isEmpty()) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<>();
        List<SuggestionResult.SuggestionInfo> elsewhere = new ArrayList<>();
        for (Places.Place place : Places.all()) {
            if (contains(place.name, keyword) || contains(place.address, keyword)) {
                SuggestionResult.SuggestionInfo info =
                        new SuggestionResult.SuggestionInfo(place.name, place.city, place.address, place.location);
                (option.city != null && option.city.equals(place.city) ? inCity : elsewhere).add(info);
            }
        }
        inCity.addAll(elsewhere);
        final SuggestionResult result = new SuggestionResult(inCity.isEmpty() ? null : inCity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    public void destroy() {
        destroyed = true;
    }
}
