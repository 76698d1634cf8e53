/*
 * Binds a list of strings to grid cells, one string per cell, reusing cells and setting each
 * cell's text to its string.
 */
package com.norrofen.lantingxu.jizi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrofen.lantingxu.R;

import java.util.List;

/**
 * Grid cells of a couplet's text, one character (or the "|" between the two lines) a cell.
 */
public class JiziShiwenAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> itemList;

    public JiziShiwenAdapter(Context context, List<String> itemList) {
        inflater = LayoutInflater.from(context);
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is cast to TextView below, so griditem_jizi_shiwen must have a
            // TextView as its root.
            convertView = inflater.inflate(R.layout.griditem_jizi_shiwen, parent, false);
        }
        ((TextView) convertView).setText(itemList.get(position));
        return convertView;
    }
}
