/*
 * Owns its item list. getList exposes that list directly, so changes made through it are not
 * redrawn until notifyDataSetChanged is called. Item ids are positions, so they shift when items
 * are added or removed before them.
 */
package com.dormetro.reader.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of T: a row view is made once by createConvertView and bound to its item
 * by freshConvertView. Every change to the list redraws the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final ArrayList<T> list = new ArrayList<T>();

    /** The context is kept by the subclasses that need it. */
    public BaseListAdapter(Context context) {
    }

    protected abstract View createConvertView(int position, ViewGroup parent);

    protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row skips createConvertView, so freshConvertView must set everything it shows
        // or the previous item's content stays.
        if (convertView == null) {
            convertView = createConvertView(position, parent);
        }
        freshConvertView(position, convertView, parent);
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void appendData(List<T> data) {
        // A null data throws NullPointerException from addAll.
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void appendData(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    /** Inserts data before the item now at index. */
    public void appendData(int index, List<T> data) {
        // index must be from 0 to the list size, or addAll throws IndexOutOfBoundsException.
        list.addAll(index, data);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first item equal to item by equals; an absent item still triggers a redraw.
        list.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
}
