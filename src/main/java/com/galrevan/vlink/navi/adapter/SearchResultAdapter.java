/*
 * Binds AMap PoiItem results to rows showing index, title, snippet and distance. setItem only
 * records which index to highlight; the colour shows once the list is drawn again, because setItem
 * does not notify the adapter.
 */
package com.galrevan.vlink.navi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.galrevan.vlink.R;

import java.util.List;

/**
 * Lists a page of search results as numbered rows (1 to 10, as the map's markers); the chosen row
 * (setItem) is marked blue, the others red.
 */
public class SearchResultAdapter extends BaseAdapter {
    private List<PoiItem> list;
    private Context context;
    /**
     * -1 matches no position, so no row is highlighted until setItem is called.
     */
    private int item = -1;

    public SearchResultAdapter(List<PoiItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setItem(int position) {
        item = position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_result, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PoiItem poi = list.get(position);
        // Positions are shown one-based: position 0 reads 1.
        viewHolder.numberTV.setText(String.valueOf(position + 1));
        // Checked on every bind, so a recycled view takes the colour of its new position instead
        // of keeping the old one.
        viewHolder.numberTV.setBackgroundResource(position == item ? R.color.blue : R.color.red);
        viewHolder.nameTV.setText(poi.getTitle());
        viewHolder.addressTV.setText(poi.getSnippet());
        // A negative distance gives empty text; below 1000 it shows metres, otherwise kilometres
        // rounded to one decimal: 1234 gives 12.34, rounds to 12, shown as 1.2公里, and 1950 gives
        // 19.5, rounds to 20, shown as 2.0公里.
        int distance = poi.getDistance();
        viewHolder.distanceTV.setText(distance < 0 ? "" : distance < 1000 ? distance + "米"
                : Math.round(distance / 100.0) / 10.0 + "公里");
        return convertView;
    }

    static class ViewHolder {
        TextView numberTV;
        TextView nameTV;
        TextView addressTV;
        TextView distanceTV;

        ViewHolder(View view) {
            numberTV = view.findViewById(R.id.numberTV);
            nameTV = view.findViewById(R.id.nameTV);
            addressTV = view.findViewById(R.id.addressTV);
            distanceTV = view.findViewById(R.id.distanceTV);
        }
    }
}
