package com.galrevan.vlink.navi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrevan.vlink.BaseFragment;
import com.galrevan.vlink.R;
import com.galrevan.vlink.navi.bean.HistoryBean;
import com.galrevan.vlink.navi.fragment.SearchFragment;

import java.util.List;

/**
 * Lists saved search history entries using the same row layout as the auto-search list. getView
 * reuses a ViewHolder kept in the row's tag and picks one of two row looks from each entry's
 * latitude. An entry whose latitude is exactly 0 is drawn as a name with the search icon only. Any
 * other latitude gives a place row with the history icon, a visible go area and an optional
 * address line.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private List<HistoryBean> list;
    private Context context;
    private BaseFragment fragment;
    private SearchFragment searchFragment;
    private int style;

    public SearchHistoryAdapter(List<HistoryBean> list, Context context, int style) {
        super();
        this.list = list;
        this.context = context;
        this.style = style;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setSearchFragment(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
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
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_autosearch, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name is always set, but the address text is written only when shown, so a hidden
        // addressTV may still hold text from a recycled row.
        viewHolder.nameTV.setText(list.get(position).getName());
        // E.g. an entry saved with latitude 0 gets the search icon with the address and go area
        // both GONE, while latitude 31.2 gets the history icon and a visible go area.
        if (list.get(position).getLatitude() == 0) {
            viewHolder.addressTV.setVisibility(View.GONE);
            viewHolder.iv.setBackgroundResource(R.mipmap.icon_search);
            viewHolder.goLinear.setVisibility(View.GONE);
        } else {
            // A null or empty address hides the line instead of leaving a blank gap under the
            // name.
            if (TextUtils.isEmpty(list.get(position).getAddress())) {
                viewHolder.addressTV.setVisibility(View.GONE);
            } else {
                viewHolder.addressTV.setText(list.get(position).getAddress());
                viewHolder.addressTV.setVisibility(View.VISIBLE);
            }
            viewHolder.iv.setBackgroundResource(R.mipmap.history_list_icon);
            viewHolder.goLinear.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the four child views of a row, bound through ButterKnife in the constructor and kept
     * as the row view's tag for reuse.
     */
    static class ViewHolder {
        @BindView(R.id.iv)
        ImageView iv;
        @BindView(R.id.nameTV)
        TextView nameTV;
        @BindView(R.id.addressTV)
        TextView addressTV;
        @BindView(R.id.goLinear)
        LinearLayout goLinear;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
