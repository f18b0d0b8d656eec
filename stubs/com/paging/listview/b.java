/*
 * Stand-in for PagingListView's PagingBaseAdapter (obfuscated as b): a BaseAdapter over the list a.
 */
package com.paging.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class b<T> extends BaseAdapter {
    protected List<T> a;

    public b() {
        a = new ArrayList<>();
    }

    /* removeAllItems */
    public void a() {
        a.clear();
        notifyDataSetChanged();
    }

    /* addMoreItems */
    public void a(List<T> newItems) {
        a.addAll(newItems);
        notifyDataSetChanged();
    }
}
