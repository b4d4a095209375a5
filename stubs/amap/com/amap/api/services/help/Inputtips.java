package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for AMap's input tips server, answering from Places: a tip for each place of the
 * query's city whose name holds the text (nearest the query's location first), then a
 * keyword-only tip for each type word that holds it. Answers on the main thread, code 1000.
 */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetInputtips(tips(), 1000));
    }

    private List<Tip> tips() {
        List<Tip> tips = new ArrayList<>();
        Set<String> words = new LinkedHashSet<>();
        for (int i = 0; i < Places.ALL.length; i++) {
            String[] place = Places.ALL[i];
            if (!place[3].contains(query.city)) {
                continue;
            }
            if (place[0].contains(query.keyword)) {
                tips.add(new Tip("P" + i, place[0], place[2], Places.point(place)));
            }
            for (String word : place[1].split(" ")) {
                if (word.contains(query.keyword)) {
                    words.add(word);
                }
            }
        }
        LatLonPoint at = query.location;
        if (at != null) {
            tips.sort(Comparator.comparingDouble(tip -> Places.distance(at, tip.getPoint())));
        }
        for (String word : words) {
            tips.add(new Tip("", word, "", null));
        }
        return tips;
    }
}
