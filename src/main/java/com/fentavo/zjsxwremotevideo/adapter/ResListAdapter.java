/*
 * Lists integer video size codes in a BaseListAdapter. Each row shows the text from
 * WHVideoSize.getWHVideoSizeDes and shows a select icon only on the stored index. setSelect clamps
 * the index, stores it, redraws and returns the code at that index. reset replaces the list
 * contents and then selects an index through setSelect.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavo.zjsxwremotevideo.R;
import com.wh2007.include.WHVideoSize;

import java.util.List;

public class ResListAdapter extends BaseListAdapter<Integer> {

    /**
     * Index of the row that shows the icon. It starts at 0 and becomes -1 when setSelect runs on
     * an empty list, in which case no row matches.
     */
    private int select = 0;

    public ResListAdapter(Context context, List<Integer> dataList) {
        super(context, dataList);
    }

    /**
     * Clamps the index into 0..size-1 and returns the code there. For example, 7 on a 3-item list
     * selects index 2. On an empty list the index ends at -1, nothing is selected and -1 is returned.
     */
    public int setSelect(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= mList.size()) {
            index = mList.size() - 1;
        }
        select = index;
        notifyDataSetChanged();
        if (index < 0) {
            return -1;
        }
        Integer integer = mList.get(index);
        return integer;
    }


    /**
     * defSize is treated as a list index, not a size code, and setSelect clamps it. For example, 5
     * on a two-item list selects index 1. The code that setSelect returns is discarded here.
     */
    public void reset(List<Integer> dataList, int defSize) {
        mList.clear();
        mList.addAll(dataList);
        setSelect(defSize);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row only when no recycled view is given. The holder is stored as the view's
        // tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resolution_list, null);
            holder = new ViewHolder();
            holder.tvSize = convertView.findViewById(R.id.tv_size);
            holder.ivSelect = convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Integer item = mList.get(position);
        // A null entry is passed to the description lookup as -1.
        if (item == null) {
            item = -1;
        }
        holder.tvSize.setText(WHVideoSize.getWHVideoSizeDes(item));
        // Both branches set the icon's visibility, so a recycled view never keeps the icon state
        // of its previous row.
        if (select == position) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tvSize;
        ImageView ivSelect;
    }

}
