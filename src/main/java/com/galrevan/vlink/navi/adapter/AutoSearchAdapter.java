/*
 * Feeds an AdapterView with AMap input tips, drawing each row either as a history entry or as a
 * place result. getView reuses row views through a ViewHolder stored in the row's tag and picks
 * the icon and visibility from whether the tip has a POI id. It then highlights the first
 * occurrence of the current search word in the name and wires the go area to pass the tip's point,
 * name and address to the AutoGohereCallbak. setSearchWord only stores the word, so the highlight
 * changes only when the rows are drawn again.
 */
package com.galrevan.vlink.navi.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.help.Tip;
import com.galrevan.vlink.R;
import com.galrevan.vlink.navi.interf.AutoGohereCallbak;

import java.util.List;

public class AutoSearchAdapter extends BaseAdapter {
    private List<Tip> list;
    private Context context;
    private AutoGohereCallbak callbak;
    /**
     * Word to highlight in each name; null or empty turns highlighting off.
     */
    private String searchWord;
    /**
     * Only the value 1 shows the go area on place rows, and any other value hides it; the
     * constructor always replaces the -1 default.
     */
    private int type = -1;// 值为1时显示前往按钮

    public AutoSearchAdapter(List<Tip> list, Context context, AutoGohereCallbak callbak, int type) {
        super();
        this.list = list;
        this.context = context;
        this.callbak = callbak;
        this.type = type;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public int getCount() {
        // The caller's list is read directly with no copy, so each redraw reflects its current
        // contents.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag, so only new rows are inflated
        // and bound.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_autosearch, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Because rows are recycled, both branches set the icon and the visibility of every view
        // they touch, so no state from a previously shown tip survives.
        if (TextUtils.isEmpty(list.get(position).getPoiID())) {
            // 说明这是历史搜索记录
            viewHolder.iv.setBackgroundResource(R.mipmap.icon_search_inputbox);
            // INVISIBLE rather than GONE keeps the go area's space in history rows.
            viewHolder.goLinear.setVisibility(View.INVISIBLE);
            viewHolder.addressTV.setVisibility(View.GONE);
        } else {
            viewHolder.iv.setBackgroundResource(R.mipmap.icon_guide_search);
            if (type == 1) {
                viewHolder.goLinear.setVisibility(View.VISIBLE);
            } else {
                viewHolder.goLinear.setVisibility(View.GONE);
            }
            viewHolder.addressTV.setVisibility(View.VISIBLE);

        }
        viewHolder.nameTV.setText(list.get(position).getName());
        viewHolder.addressTV.setText(list.get(position).getAddress());
        if (!TextUtils.isEmpty(searchWord)) {
            // 使输入框的文字转红
            int bstart = list.get(position).getName().indexOf(searchWord);
            if (bstart != -1) {
                int bend = bstart + searchWord.length();
                SpannableStringBuilder style = new SpannableStringBuilder(
                        list.get(position).getName());
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colored span from spreading over text
                // inserted at its edges.
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                        bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.nameTV.setText(style);
            }
        }
        // A new listener is attached on every bind, so the position captured here always matches
        // the row currently shown.
        viewHolder.goLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callbak.getclickPoint(list.get(position).getPoint(),list.get(position).getName(),list.get(position).getAddress());
            }
        });
        return convertView;
    }

    /**
     * Caches the five child views of one row; the constructor binds them through ButterKnife, and
     * the holder lives in the row view's tag.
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
        @BindView(R.id.ll_item)
        LinearLayout llItem;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
