package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap's place search server, answering from Places: places of the query's city
 * whose name or type words hold the keyword (and type), within the bound's radius of its centre,
 * nearest first with their distance; pages of the query's size numbered from 1 (0 reads as 1).
 * Answers on the main thread, code 1000.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        /**
         * This stub has no search by id, so this is never called; the SDK calls it after
         * searchPOIIdAsyn.
         */
        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 10;
        private int pageNum;
        private boolean distanceSort = true;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored and no request leaves the device; results come only from the Places
     * table.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(search(), 1000));
    }

    private PoiResult search() {
        List<PoiItem> found = new ArrayList<>();
        for (String[] place : Places.ALL) {
            LatLonPoint point = Places.point(place);
            int distance = bound == null ? -1 : (int) Math.round(Places.distance(bound.center, point));
            if ((place[0].contains(query.keyword) || place[1].contains(query.keyword)) && place[1].contains(query.type)
                    && place[3].contains(query.city) && (bound == null || distance <= bound.radius)) {
                found.add(new PoiItem(place[0], place[2], point, distance));
            }
        }
        if (bound != null && query.distanceSort) {
            found.sort(Comparator.comparingInt(PoiItem::getDistance));
        }
        int size = Math.max(1, query.pageSize);
        int from = Math.min((Math.max(1, query.pageNum) - 1) * size, found.size());
        return new PoiResult(new ArrayList<>(found.subList(from, Math.min(from + size, found.size()))),
                (found.size() + size - 1) / size);
    }
}
