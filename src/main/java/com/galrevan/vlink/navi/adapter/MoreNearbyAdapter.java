/*
 * Renders one row per entry of the bean's name array, reading the picture array and the keyword
 * list at the same index, so both must be at least as long as the names or getView throws. The
 * keyword cells are built again on every getView call rather than kept in the holder, and each
 * cell carries its own click closure.
 */
package com.galrevan.vlink.navi.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.vlink.R;
import com.galrevan.vlink.bean.MoreNearbyBean;
import com.galrevan.vlink.navi.interf.NearbyCallback;

/**
 * Lists the nearby categories, each its picture, name and keywords; a tapped keyword goes to
 * NearbyCallback.nearbySearch.
 */
public class MoreNearbyAdapter extends BaseAdapter {
    private Context context;
    private MoreNearbyBean bean;
    private NearbyCallback callback;

    public MoreNearbyAdapter(Context context, MoreNearbyBean bean, NearbyCallback callback) {
        this.context = context;
        this.bean = bean;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // The row count comes from the names alone, while getItem returns that row's keyword list
        // rather than its name.
        return bean.getNameListStr().length;
    }

    @Override
    public Object getItem(int position) {
        return bean.getListContentStr().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_more_nearby, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The entries of getPic are used directly as drawable resource ids.
        viewHolder.iv.setImageResource(bean.getPic()[position]);
        viewHolder.nameTV.setText(bean.getNameListStr()[position]);
        // A recycled row keeps the keywords of another category, so they are made again.
        viewHolder.keywords.removeAllViews();
        for (final String keyword : bean.getListContentStr().get(position)) {
            TextView tv = new TextView(context);
            tv.setText(keyword);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 16, 8, 16);
            // The lambda captures this cell's keyword, so each cell reports its own text to the
            // callback.
            tv.setOnClickListener(v -> callback.nearbySearch(keyword));
            // Undefined row and column let the GridLayout place cells in order; the column weight
            // 1f together with a width of 0 below makes the cells share each row's width evenly
            // instead of sizing to their text.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            viewHolder.keywords.addView(tv, params);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView nameTV;
        GridLayout keywords;

        ViewHolder(View view) {
            iv = view.findViewById(R.id.iv);
            nameTV = view.findViewById(R.id.nameTV);
            keywords = view.findViewById(R.id.gl_keywords);
        }
    }
}
